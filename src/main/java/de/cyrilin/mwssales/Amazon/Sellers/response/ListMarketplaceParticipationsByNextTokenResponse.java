/*
 * Builds a response for the next-token participation listing, either from a ready result and
 * metadata or by parsing a response XML string. The XML constructor creates one SellerXMLTools
 * helper over the string and reads NextToken and RequestId by absolute XPath under the
 * ListMarketplaceParticipationsByNextTokenResponse root. It takes the participation and
 * marketplace lists from the helper's own list readers. It then wraps the token and both lists in
 * a ListMarketplaceParticipationsByNextTokenResult and the request id in a ResponseMetadata. Each
 * part can later be replaced by a setter or a chaining with-method.
 */
package de.cyrilin.mwssales.Amazon.Sellers.response;

import de.cyrilin.mwssales.Amazon.Sellers.model.ListMarketplaceParticipationsByNextTokenResult;
import de.cyrilin.mwssales.Amazon.Sellers.model.ListMarketplaces;
import de.cyrilin.mwssales.Amazon.Sellers.model.ListParticipations;
import de.cyrilin.mwssales.Amazon.Sellers.model.ResponseMetadata;
import de.cyrilin.mwssales.Amazon.Sellers.xml.SellerXMLTools;

/**
 * 
 *         --XML-Template--
 *         <ListMarketplaceParticipationsByNextTokenResponse xmlns="https://mws.amazonservices.com/Sellers/2011-07-01">
 *				<ListMarketplaceParticipationsByNextTokenResult>
 *					<!--Optional:-->
 *					<NextToken>string</NextToken>
 *					<ListParticipations>
 *						<!--1 or more repetitions:-->
 *						<Participation>
 *		               		<!--Optional:-->
 *		               		<MarketplaceId>string</MarketplaceId>
 *		               		<!--Optional:-->
 *		               		<SellerId>string</SellerId>
 *		       	       		<!--Optional:-->
 *		           	   		<HasSellerSuspendedListings>Yes</HasSellerSuspendedListings>
 *		        	   	</Participation>
 *					</ListParticipations>
 *		       		<ListMarketplaces>
 *						<!--1 or more repetitions:-->
 *		           		<Marketplace>
 *		           			<!--Optional:-->
 *		           			<MarketplaceId>string</MarketplaceId>
 *		               		<!--Optional:-->
 *		               		<Name>string</Name>
 *		               		<!--Optional:-->
 *		           			<DefaultLanguageCode>string</DefaultLanguageCode>
 *		               		<!--Optional:-->
 *		           			<DefaultCountryCode>string</DefaultCountryCode>
 *		               		<!--Optional:-->
 *		                		<DefaultCurrencyCode>string</DefaultCurrencyCode>
 *		               		<!--Optional:-->
 *		               		<DomainName>string</DomainName>
 *		           		</Marketplace>
 *					</ListMarketplaces>
 *				</ListMarketplaceParticipationsByNextTokenResult>
 *				<ResponseMetadata>
 *					<RequestId>string</RequestId>
 *				</ResponseMetadata>
 *		</ListMarketplaceParticipationsByNextTokenResponse>
 * 
 * 
 *
 */
public class ListMarketplaceParticipationsByNextTokenResponse {

	/**
	 * Holds the token and both lists. It is null after the no-argument constructor or when the XML
	 * constructor gets null.
	 */
	protected ListMarketplaceParticipationsByNextTokenResult listMarketplaceParticipationsByNextTokenResult;
    /**
     * Holds only the request id read from ResponseMetadata/RequestId.
     */
    protected ResponseMetadata responseMetadata;
    
    public ListMarketplaceParticipationsByNextTokenResponse(){}
    /**
     * Null input skips all parsing and leaves both fields null. For a document built from the
     * class's XML template, nextToken is the NextToken text and requestId is the RequestId text,
     * each read from a path that starts at the ListMarketplaceParticipationsByNextTokenResponse
     * element.
     */
    public ListMarketplaceParticipationsByNextTokenResponse(String xmlStr){
    	if(xmlStr!=null){
    		SellerXMLTools xmlHelp= new SellerXMLTools(xmlStr); //Object for reading parts of the XML-Document
    		String nextToken;
    		String requestId;
    		//use the XMLHelper to get the information in the document
    		nextToken =xmlHelp.getStringWithXPath("//ListMarketplaceParticipationsByNextTokenResponse/ListMarketplaceParticipationsByNextTokenResult/NextToken/text()");
    		requestId=xmlHelp.getStringWithXPath("//ListMarketplaceParticipationsByNextTokenResponse/ResponseMetadata/RequestId/text()");
    		// This class gives neither list reader a path, so SellerXMLTools decides which
    		// elements they read. Both run on the same helper after the two string reads.
    		ListParticipations participationsList=xmlHelp.getListParticipations();
			ListMarketplaces marketplacesList=xmlHelp.getListMarketplaces();
    		//create the Response-Object
    		this.listMarketplaceParticipationsByNextTokenResult = new ListMarketplaceParticipationsByNextTokenResult(nextToken,participationsList,marketplacesList);
    		this.responseMetadata = new ResponseMetadata(requestId);
    		}
    }
    /**
     * Stores both parts as given, with no copy and no null check.
     */
    public ListMarketplaceParticipationsByNextTokenResponse(ListMarketplaceParticipationsByNextTokenResult listMarketplaceParticipationsByNextTokenResult,ResponseMetadata responseMetadata){
    	this.listMarketplaceParticipationsByNextTokenResult=listMarketplaceParticipationsByNextTokenResult;
    	this.responseMetadata=responseMetadata;
    }
    /**
     * Returns the stored result object itself, so changes made to it are seen through this
     * response.
     */
    public ListMarketplaceParticipationsByNextTokenResult getListMarketplaceParticipationsByNextTokenResult() {
        return listMarketplaceParticipationsByNextTokenResult;
    }
    /**
     * Replaces the result; passing null makes isSetListMarketplaceParticipationsByNextTokenResult
     * return false.
     */
    public void setListMarketplaceParticipationsByNextTokenResult(ListMarketplaceParticipationsByNextTokenResult value) {
    this.listMarketplaceParticipationsByNextTokenResult = value;
    }
    public boolean isSetListMarketplaceParticipationsByNextTokenResult() {
        return (this.listMarketplaceParticipationsByNextTokenResult!= null);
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
     * Sets the result and returns this, so a response can be assembled as new
     * ListMarketplaceParticipationsByNextTokenResponse().withListMarketplaceParticipationsByNextTokenResult(r).withResponseMetadata(m).
     */
    public ListMarketplaceParticipationsByNextTokenResponse withListMarketplaceParticipationsByNextTokenResult(ListMarketplaceParticipationsByNextTokenResult value) {
        setListMarketplaceParticipationsByNextTokenResult(value);
        return this;
    }
    /**
     * Follows the same chaining pattern for the metadata. The two with-methods set separate
     * fields, so they can be called in either order.
     */
    public ListMarketplaceParticipationsByNextTokenResponse withResponseMetadata(ResponseMetadata value) {
        setResponseMetadata(value);
        return this;
    }
    /**
     * Returns a fixed sample document with a NextToken, one Participation, one Marketplace and a
     * RequestId, laid out with newlines and two-space indents.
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
