/*
 * Pulls the login outcome and account fields out of a login reply in XML. Each of the four getters
 * rewinds the one parser to the start of the stored text and returns the text of the first start
 * tag whose name matches in any case. login and expired convert that text with Boolean.valueOf. A
 * missing tag or a parse error, which is only logged, gives false for the Boolean getters and null
 * for the String ones, so callers cannot tell the two apart.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServiceLoginResponse {

	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServiceLoginResponse(String xml) throws XmlPullParserException{
		this.xpp = Xml.newPullParser();
		this.xml = xml;
	}
	
	// get value for response value "login"
	public Boolean login(){
		
		try{				
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){
					
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){
					
					// Matches the first login element anywhere in the document, at any depth.
					if(this.xpp.getName().equalsIgnoreCase("login")){					
							// Returning from inside the loop leaves the parser mid-document; the
							// next call's setInput restarts it.
							return Boolean.valueOf(this.xpp.nextText());					
					}
				}
				
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServiceLoginResponse", e.getMessage());
		}
			
		return false;
	}
	
	// get value for response value "country"
	public String getCountry(){
		
		try{		
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("country")){	
							return this.xpp.nextText();
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServiceLoginResponse", e.getMessage());
		}
		
		// null when no country element exists or parsing failed.
		return null;	
	}
	
	// get value for response value "expireDate"
	public String getExpireDate(){
		
		try{		
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("expireDate")){	
							return this.xpp.nextText();
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServiceLoginResponse", e.getMessage());
		}
		
		return null;	
	}
	
	// get value for response value "expired"
	public Boolean isExpired(){
		
		try{		
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("expired")){	
							// Text other than "true" in any case, including an empty element,
							// gives false.
							return Boolean.valueOf(this.xpp.nextText());
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServiceLoginResponse", e.getMessage());
		}
		
		return false;	
	}
}
