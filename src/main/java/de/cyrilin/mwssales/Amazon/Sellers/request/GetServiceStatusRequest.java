/*
 * Carries the seller id for a service status request, set by the one-argument constructor, by
 * setSellerId or by the chaining withSellerId; the no-argument constructor leaves it null, and
 * isSetSellerId reports whether it is non-null.
 */
package de.cyrilin.mwssales.Amazon.Sellers.request;

/**
 * 
 *         XML-Template
 *         <GetServiceStatusRequest xmlns="https://mws.amazonservices.com/Sellers/2011-07-01">
 * 			<!--Optional:-->
 *			<SellerId>string</SellerId>
 *		</GetServiceStatusRequest>
 */

public class GetServiceStatusRequest {
	protected String sellerId;
	public GetServiceStatusRequest(){}
	public GetServiceStatusRequest(String sellerId){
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
	public GetServiceStatusRequest withSellerId(String value){
		setSellerId(value);
		return this;
	}

}
