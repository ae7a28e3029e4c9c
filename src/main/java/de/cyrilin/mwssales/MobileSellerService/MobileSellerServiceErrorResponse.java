/*
 * Detects an error reply and extracts its message from XML text. isErrorResponse scans from the
 * start for an errorResponse tag in any case. errorMessage relies on it to leave the shared parser
 * at that tag, then searches onward for a message element, so a message appearing before
 * errorResponse is not found. Failures are logged and yield false or null.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServiceErrorResponse {
	
	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServiceErrorResponse(String xml) throws XmlPullParserException{
		this.xml = xml;
		this.xpp = Xml.newPullParser();
	}
	
	// get status for the error response
	public Boolean isErrorResponse(){
		
		try{
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){
					
						if(this.xpp.getName().equalsIgnoreCase("errorResponse")){						
							// Only the tag's presence counts; its content is not read.
							return true;
						}
				
				}
				
				this.xpp.next();
			}
			
		}catch(Throwable e){
			Log.d("MobileSellerServiceErrorResponse", e.getMessage());
		}
		
		return false;
	}
	
	// get error message for respones value "message"
	public String errorMessage(){
		
		try{
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			// isErrorResponse rewinds the parser itself and, when it returns true, leaves it on
			// the errorResponse start tag, so the search below starts there.
			if(isErrorResponse()){
			
				while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){				
					
					if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
							if(this.xpp.getName().equalsIgnoreCase("message")){	
								return this.xpp.nextText();
							}				
					}							
					this.xpp.next();				
				}	
			}
			
		}catch(Throwable e){
			Log.d("MobileSellerServiceErrorResponse", e.getMessage());
		}	
		
		return null;
	}
	

}
