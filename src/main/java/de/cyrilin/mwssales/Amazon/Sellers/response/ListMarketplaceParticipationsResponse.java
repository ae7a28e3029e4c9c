/*
 * Builds a response for the marketplace participation listing, either from a ready result and
 * metadata or by parsing a response XML string. The XML constructor creates one SellerXMLTools
 * helper and reads NextToken and RequestId by absolute XPath under the
 * ListMarketplaceParticipationsResponse root. It takes the participation and marketplace lists
 * from the helper's list readers and wraps everything in a ListMarketplaceParticipationsResult
 * plus a ResponseMetadata. It follows the next-token response class step for step; only the root
 * and result element names and the result type differ.
 */
package de.cyrilin.mwssales.Amazon.Sellers.response;

import de.cyrilin.mwssales.Amazon.Sellers.model.ListMarketplaceParticipationsResult;
import de.cyrilin.mwssales.Amazon.Sellers.model.ListMarketplaces;
import de.cyrilin.mwssales.Amazon.Sellers.model.ListParticipations;
import de.cyrilin.mwssales.Amazon.Sellers.model.ResponseMetadata;
import de.cyrilin.mwssales.Amazon.Sellers.xml.SellerXMLTools;

/**
 * 
 *                      --XML-Template--
 *			<ListMarketplaceParticipationsResponse xmlns="https://mws.amazonservices.com/Sellers/2011-07-01">
 *    			<ListMarketplaceParticipationsResult>
 *        			<!--Optional:-->
 *        				<NextToken>string</NextToken>
 *        			<ListParticipations>
 *           				<!--1 or more repetitions:-->
 *           					<Participation>
 *                    				<!--Optional:-->
 *                    			<MarketplaceId>string</MarketplaceId>
 *                    			<!--Optional:-->
 *                    			<SellerId>string</SellerId>
 *       		             	<!--Optional:-->
 *                                <HasSellerSuspendedListings>Yes</HasSellerSuspendedListings>
 *                   		 	</Participation>
 *          			 </ListParticipations>
 *        			 <ListMarketplaces>
 *           		 	<!--1 or more repetitions:-->
 *           		 		<Marketplace>
 *           		 			<!--Optional:-->
 *								<MarketplaceId>string</MarketplaceId>
 *								<!--Optional:-->
 *								<Name>string</Name>
 *								<!--Optional:-->
 *								<DefaultLanguageCode>string</DefaultLanguageCode>
 *								<!--Optional:-->
 *								<DefaultCountryCode>string</DefaultCountryCode>
 *								<!--Optional:-->
 *								<DefaultCurrencyCode>string</DefaultCurrencyCode>
 *								<!--Optional:-->
 *								<DomainName>string</DomainName>
 *							</Marketplace>
 *        			</ListMarketplaces>
 *    			</ListMarketplaceParticipationsResult>
 *    			<ResponseMetadata>
 *        			<RequestId>string</RequestId>
 *    			</ResponseMetadata>
 *		</ListMarketplaceParticipationsResponse>
 * 
 *
 */
public class ListMarketplaceParticipationsResponse {

	/**
	 * Holds the token and both lists. It is null after the no-argument constructor or when the XML
	 * constructor gets null.
	 */
	protected ListMarketplaceParticipationsResult listMarketplaceParticipationsResult;
    protected ResponseMetadata responseMetadata;
    
    public ListMarketplaceParticipationsResponse(){}
    /**
     * Null input leaves both fields null. For the document in testRespone, nextToken becomes
     * TokenASJSDJDJHDJDJ and requestId becomes RID12223333, and the lists hold whatever the
     * helper's readers return for its single Participation and single Marketplace.
     */
    public ListMarketplaceParticipationsResponse(String xmlStr){
    	if(xmlStr!=null){
    		SellerXMLTools xmlHelp= new SellerXMLTools(xmlStr); //Object for reading parts of the XML-Document
    		String nextToken;
    		String requestId;
    		ListParticipations participationsList;
			ListMarketplaces marketplacesList;
    		//use the XMLHelper to get the information in the document
    		nextToken =xmlHelp.getStringWithXPath("//ListMarketplaceParticipationsResponse/ListMarketplaceParticipationsResult/NextToken/text()");
    		requestId=xmlHelp.getStringWithXPath("//ListMarketplaceParticipationsResponse/ResponseMetadata/RequestId/text()");
    		// The list readers take no path argument, so SellerXMLTools fixes the elements they
    		// select. They run after the string reads, on the same helper.
    		participationsList=xmlHelp.getListParticipations();
			marketplacesList=xmlHelp.getListMarketplaces();
    		//create the Response-Object
    		this.listMarketplaceParticipationsResult = new ListMarketplaceParticipationsResult(nextToken,participationsList,marketplacesList);
    		this.responseMetadata = new ResponseMetadata(requestId);
    		}
    }
    /**
     * Stores both parts as given, with no copy and no null check.
     */
    public ListMarketplaceParticipationsResponse(ListMarketplaceParticipationsResult listMarketplaceParticipationsResult,ResponseMetadata responseMetadata){
    	this.listMarketplaceParticipationsResult=listMarketplaceParticipationsResult;
    	this.responseMetadata=responseMetadata;
    }
    /**
     * Returns the stored result object itself, not a copy.
     */
    public ListMarketplaceParticipationsResult getListMarketplaceParticipationsResult() {
        return listMarketplaceParticipationsResult;
    }
    /**
     * Replaces the result; null makes isSetListMarketplaceParticipationsResult return false.
     */
    public void setListMarketplaceParticipationsResult(ListMarketplaceParticipationsResult value) {
    this.listMarketplaceParticipationsResult = value;
    }
    public boolean isSetListMarketplaceParticipationsResult() {
        return (this.listMarketplaceParticipationsResult!= null);
    }
    /**
     * Gets the value of the responseMetadata property.
     * 
     * @return
     *     possible object is
     *     {@link ResponseMetadata }
     *     
     */
    public ResponseMetadata getResponseMetadata() {
        return responseMetadata;
    }

    /**
     * Sets the value of the responseMetadata property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResponseMetadata }
     *     
     */
    public void setResponseMetadata(ResponseMetadata value) {
        this.responseMetadata = value;
    }

    /**
     * Gibt zurück, ob die Eigenschaft responseMetadata festgelegt wurde. 
     * 
     */
    public boolean isSetResponseMetadata() {
        return (this.responseMetadata!= null);
    }
    /**
     * Sets the result and returns this, so it chains with withResponseMetadata. The two methods
     * touch separate fields, so their order does not matter.
     */
    public ListMarketplaceParticipationsResponse withListMarketplaceParticipationsResult(ListMarketplaceParticipationsResult value) {
        setListMarketplaceParticipationsResult(value);
        return this;
    }
    /**
     * Sets the metadata and returns this for chaining.
     */
    public ListMarketplaceParticipationsResponse withResponseMetadata(ResponseMetadata value) {
        setResponseMetadata(value);
        return this;
    }
    /**
     * Returns a fixed sample document that matches the XPath paths of the XML constructor, with
     * one Participation whose HasSellerSuspendedListings is No and one Marketplace.
     */
    private String testRespone(){
    	return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
    			+"\n<ListMarketplaceParticipationsResponse xmlns=\"https://mws.amazonservices.com/Sellers/2011-07-01\">"
    			+"\n  <ListMarketplaceParticipationsResult>"
    			+"\n    <!--Optional:-->"
    			+"\n    <NextToken>TokenASJSDJDJHDJDJ</NextToken>"
    			+"\n    <ListParticipations>"
    			+"\n      <!--1 or more repetitions:-->"
    			+"\n      <Participation>"
    			+"\n        <!--Optional:-->"
    			+"\n        <MarketplaceId>MarketplaceStr1239879234</MarketplaceId>"
    			+"\n        <!--Optional:-->"
    			+"\n        <SellerId>SellerId8923798729847</SellerId>"
    			+"\n        <!--Optional:-->"
    			+"\n        <HasSellerSuspendedListings>No</HasSellerSuspendedListings>"
    			+"\n      </Participation>"
    			+"\n    </ListParticipations>"
    			+"\n    <ListMarketplaces>"
    			+"\n      <!--1 or more repetitions:-->"
    			+"\n      <Marketplace>"
    			+"\n        <!--Optional:-->"
    			+"\n        <MarketplaceId>MarketplaceStr99999999</MarketplaceId>"
    			+"\n        <!--Optional:-->"
    			+"\n        <Name>SampleMarketName</Name>"
    			+"\n        <!--Optional:-->"
    			+"\n        <DefaultLanguageCode>DefaultLanguageCode_DE</DefaultLanguageCode>"
    			+"\n        <!--Optional:-->"
    			+"\n        <DefaultCountryCode>DefaultCountryCode_DE</DefaultCountryCode>"
    			+"\n        <!--Optional:-->"
    			+"\n        <DefaultCurrencyCode>DefaultCurrencyCode_EUR</DefaultCurrencyCode>"
    			+"\n        <!--Optional:-->"
    			+"\n        <DomainName>amazon.de</DomainName>"
    			+"\n      </Marketplace>"
    			+"\n    </ListMarketplaces>"
    			+"\n  </ListMarketplaceParticipationsResult>"
    			+"\n  <ResponseMetadata>"
    			+"\n    <RequestId>RID12223333</RequestId>"
    			+"\n  </ResponseMetadata>"
    			+"\n</ListMarketplaceParticipationsResponse>";
    }
}
