/*
 * Carries a seller id and a paging token for a next-token request for marketplace participations.
 * Either value can come from the two-argument constructor, from its setter, or from a with-method
 * that returns this so calls chain. The no-argument constructor leaves both null, and each isSet
 * method tells whether its own field is non-null. The two fields are independent; setting one
 * never changes the other.
 */
package de.cyrilin.mwssales.Amazon.Sellers.request;

/**
 * 
 *         --XML-Template--
 * 		<ListMarketplaceParticipationsByNextTokenRequest xmlns="https://mws.amazonservices.com/Sellers/2011-07-01">
 *			<SellerId>string</SellerId>
 *			<NextToken>string</NextToken>
 *		</ListMarketplaceParticipationsByNextTokenRequest>
 * 
 *
 */
public class ListMarketplaceParticipationsByNextTokenRequest {
	protected String sellerId;
	protected String nextToken;
	
	public ListMarketplaceParticipationsByNextTokenRequest(){};
	public ListMarketplaceParticipationsByNextTokenRequest(String sellerId,String nextToken){
		this.sellerId=sellerId;
		this.nextToken=nextToken;
	}
	
	public String getSellerId() {
        return sellerId;
    }
    
    public void setSellerId(String value) {
        this.sellerId = value;
    }
    
    public boolean isSetSellerId() {
        return (this.sellerId!= null);
    }
    public String getNextToken() {
        return nextToken;
    }
    
    public void setNextToken(String value) {
        this.nextToken = value;
    }
    
    public boolean isSetNextToken() {
        return (this.nextToken!= null);
    }
    public ListMarketplaceParticipationsByNextTokenRequest withSellerId(String value) {
        setSellerId(value);
        return this;
    }
    /**
     * Returns this so both with-methods can be chained in one expression, for example new
     * ListMarketplaceParticipationsByNextTokenRequest().withSellerId(s).withNextToken(t).
     */
    public ListMarketplaceParticipationsByNextTokenRequest withNextToken(String value) {
        setNextToken(value);
        return this;
    }

}
