/*
 * Reads payment details from an XML reply: expireDate, type and state as text, and payment as a
 * Boolean. Every getter rewinds the shared parser to the start of the stored string and returns
 * the first start tag with the wanted name, compared in any case and at any depth. Defaults
 * differ: getExpireDate falls back to "none", the other text getters to null and isPayment to
 * false. Parse errors are logged before the fallback is returned.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServicePaymentResponse {
	
	private String xml;
	private XmlPullParser xpp;
	
	public MobileSellerServicePaymentResponse(String xml) throws XmlPullParserException{
		this.xml = xml;
		this.xpp = Xml.newPullParser();
	}
	
	// get respones value for "expireDate"
	public String getExpireDate(){
		// "none" is returned unchanged when no expireDate tag exists or parsing fails, so callers
		// see a string instead of null.
		String expireDate = "none";
		
		try{				
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){
					
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){
					
					if(this.xpp.getName().equalsIgnoreCase("expireDate")){					
						expireDate = this.xpp.nextText();
						return expireDate;
					}
				}
				
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServicePaymentResponse", e.getMessage());
		}
		
		return expireDate;
	}
	
	// get response value for "type"
	public String getType(){
		String type = null;
		
		try{				
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){
					
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){
					
					// Matches any element named type, so a type tag nested earlier in the document
					// is taken first.
					if(this.xpp.getName().equalsIgnoreCase("type")){					
						type = this.xpp.nextText();
						return type;
					}
				}
				
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServicePaymentResponse", e.getMessage());
		}
		
		return type;
	}
	
	// get response value for "state"
	public String getState(){
		String state = null;
		
		try{				
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){
					
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){
					
					if(this.xpp.getName().equalsIgnoreCase("state")){					
						state = this.xpp.nextText();
						return state;
					}
				}
				
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServicePaymentResponse", e.getMessage());
		}
		
		// Still null here, because state is only assigned when the tag is found, and that path
		// returns directly.
		return state;
	}
	
	// get response value for "payment"
	public Boolean isPayment(){
		
		try{
			this.xpp.setInput( new StringReader ( this.xml ));		
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("payment")){
						
								// Only "true" in any case gives true.
								return Boolean.valueOf(this.xpp.nextText());
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServicePaymentResponse", e.getMessage());
		}

		return false;
	}

	
}
