/*
 * Builds a service status response either from ready result and metadata objects or by parsing a
 * response XML string. The XML constructor first reads RequestId, Status, Timestamp and MessageId
 * by absolute XPath through a SellerXMLTools helper and converts the timestamp with TimeTools. It
 * then selects the Message elements through the helper's ap field and collects them into a
 * MessageList. Finally it wraps status, timestamp, message id and messages in a
 * GetServiceStatusResult and the request id in a ResponseMetadata. Setters and chaining
 * with-methods can replace either part afterwards.
 */
package de.cyrilin.mwssales.Amazon.Sellers.response;

import de.cyrilin.mwssales.Amazon.Client.Message;
import de.cyrilin.mwssales.Amazon.Client.MessageList;
import de.cyrilin.mwssales.Amazon.Sellers.model.GetServiceStatusResult;
import de.cyrilin.mwssales.Amazon.Sellers.model.ResponseMetadata;
import de.cyrilin.mwssales.Amazon.Sellers.model.ServiceStatusEnum;
import de.cyrilin.mwssales.Amazon.Sellers.xml.SellerXMLTools;
import de.cyrilin.mwssales.Common.Time.TimeTools;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

/**
 * 
 *         --XML-Template--
 *         <GetServiceStatusResponse xmlns="https://mws.amazonservices.com/Sellers/2011-07-01">
 *			<GetServiceStatusResult>
 *				<!--Optional:-->
 *				<Status>string</Status>
 *				<!--Optional:-->
 *				<Timestamp>dateTime</Timestamp>
 *				<!--Optional:-->
 *				<MessageId>string</MessageId>
 *				<!--Optional:-->
 *				<Messages>
 *					<!--1 or more repetitions:-->
 *					<Message>
 *					<!--Optional:-->
 *					<Locale>string</Locale>
 *					<!--Optional:-->
 *					<Text>string</Text>
 *				</Message>
 *				</Messages>
 *			</GetServiceStatusResult>
 *			<ResponseMetadata>
 *			<RequestId>string</RequestId>
 *			</ResponseMetadata>
 *		</GetServiceStatusResponse>
 */

public class GetServiceStatusResponse {

	/**
	 * Stays null after the no-argument constructor or when the XML constructor gets null;
	 * isSetGetServiceStatusResult tests exactly that.
	 */
	protected GetServiceStatusResult getServiceStatusResult;
    protected ResponseMetadata responseMetadata;
    
    public GetServiceStatusResponse(){}
	/**
	 * Null input skips all parsing and leaves both fields null, as the no-argument constructor
	 * does. For the document in testResponse, the result gets status YELLOW, the timestamp
	 * 2007-10-26T06:36:28, message id MID12342233 and one message with Locale DE and Text "Hello,
	 * World !", and the metadata gets RequestId RID12342343.
	 */
	public GetServiceStatusResponse(String xml){
		if(xml!=null){
			SellerXMLTools xmlHelp= new SellerXMLTools(xml); //XML Helper Class
			String Status;
			String Timestamp;
			XMLGregorianCalendar timeStampDate;
			String MessageId;
			MessageList listOfMessages=null;
			//Start reading the values
			String RequestId=xmlHelp.getStringWithXPath("//GetServiceStatusResponse/ResponseMetadata/RequestId/text()");
			Status=xmlHelp.getStringWithXPath("//GetServiceStatusResponse/GetServiceStatusResult/Status/text()");
			Timestamp=xmlHelp.getStringWithXPath("//GetServiceStatusResponse/GetServiceStatusResult/Timestamp/text()");
			// The result stores only this converted calendar value, not the raw Timestamp string.
			timeStampDate=TimeTools.stringToXMLGregorianCalendarRaw(Timestamp);
			MessageId=xmlHelp.getStringWithXPath("//GetServiceStatusResponse/GetServiceStatusResult/MessageId/text()");
			
			// Messages are read with or without a MessageId; without any Message, listOfMessages
			// stays null, not empty. Locale and Text come from the same Message, and a missing one
			// is null.
			try{
				xmlHelp.ap.selectXPath("//GetServiceStatusResponse/GetServiceStatusResult/Messages/Message");
				// The loop body runs once for each match and stops as soon as evalXPath returns
				// -1.
				while (xmlHelp.ap.evalXPath() != -1){
					// The list is created on the first match only; each later match appends to
					// that same list.
					if(listOfMessages==null) listOfMessages = new MessageList();
					Message msg = new Message(xmlHelp.getFirstChild("Locale"),xmlHelp.getFirstChild("Text"));
					listOfMessages.withMessage(msg);
				}
			}catch (Exception e){}
			// Runs after the try block in both cases, after a normal end of the loop and after an
			// exception.
			xmlHelp.ap.resetXPath();
			getServiceStatusResult = new GetServiceStatusResult(ServiceStatusEnum.fromValue(Status),timeStampDate,MessageId,listOfMessages);
			responseMetadata = new ResponseMetadata(RequestId);
			
		}
	}
	/**
	 * Stores both parts as given, with no copy and no null check.
	 */
	public GetServiceStatusResponse(GetServiceStatusResult getServiceStatusResult,ResponseMetadata responseMetadata){
		this.getServiceStatusResult=getServiceStatusResult;
		this.responseMetadata=responseMetadata;
	}
	 public GetServiceStatusResult getGetServiceStatusResult() {
	        return getServiceStatusResult;
	    }
	 public void setGetServiceStatusResult(GetServiceStatusResult value) {
	        this.getServiceStatusResult = value;
	    }
	 public boolean isSetGetServiceStatusResult() {
	        return (this.getServiceStatusResult!= null);
	    }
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
	    public boolean isSetResponseMetadata() {
	        return (this.responseMetadata!= null);
	    }
	    public GetServiceStatusResponse withGetServiceStatusResult(GetServiceStatusResult value) {
	        setGetServiceStatusResult(value);
	        return this;
	    }
	    public GetServiceStatusResponse withResponseMetadata(ResponseMetadata value) {
	        setResponseMetadata(value);
	        return this;
	    }
	    /**
	     * Returns a fixed sample document shaped like the class's XML template, with one Message,
	     * which can serve as input to the XML constructor.
	     */
	    private String testResponse(){
	    	return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
	    			+"\n<GetServiceStatusResponse xmlns=\"https://mws.amazonservices.com/Sellers/2011-07-01\">"
	    			+"\n  <GetServiceStatusResult>"
	    			+"\n    <!--Optional:-->"
	    			+"\n    <Status>YELLOW</Status>"
	    			+"\n    <!--Optional:-->"
	    			+"\n    <Timestamp>2007-10-26T06:36:28</Timestamp>"
	    			+"\n    <!--Optional:-->"
	    			+"\n    <MessageId>MID12342233</MessageId>"
	    			+"\n    <!--Optional:-->"
	    			+"\n    <Messages>"
	    			+"\n      <!--1 or more repetitions:-->"
	    			+"\n      <Message>"
	    			+"\n        <!--Optional:-->"
	    			+"\n        <Locale>DE</Locale>"
	    			+"\n        <!--Optional:-->"
	    			+"\n        <Text>Hello, World !</Text>"
	    			+"\n      </Message>"
	    			+"\n    </Messages>"
	    			+"\n  </GetServiceStatusResult>"
	    			+"\n  <ResponseMetadata>"
	    			+"\n    <RequestId>RID12342343</RequestId>"
	    			+"\n  </ResponseMetadata>"
	    			+"\n</GetServiceStatusResponse>";
	    }
}
