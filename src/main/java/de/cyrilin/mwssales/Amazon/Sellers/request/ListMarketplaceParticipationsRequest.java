/*
 * Carries the seller id for a marketplace participations list request. The one-argument
 * constructor, setSellerId and the chaining withSellerId all store the same field, which stays
 * null after the no-argument constructor; isSetSellerId reports whether it is non-null.
 */
package de.cyrilin.mwssales.Amazon.Sellers.request;

/**
 * 
 *         --XML-Template--
 * 		   <ListMarketplaceParticipationsRequest xmlns="https://mws.amazonservices.com/Sellers/2011-07-01">
 *			<SellerId>string</SellerId>
 *		   </ListMarketplaceParticipationsRequest>
 * 
 *
 */
public class ListMarketplaceParticipationsRequest {
	protected String sellerId;
	
	public ListMarketplaceParticipationsRequest(){};
	public ListMarketplaceParticipationsRequest(String sellerId){
		this.sellerId=sellerId;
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
	
	public ListMarketplaceParticipationsRequest withSellerId(String value) {
        setSellerId(value);
        return this;
    }

}
