/*
 * Reads expiry data from an XML reply. getExpireDate returns the text of the first expireDate
 * element, and isExpired converts the first expired element to a Boolean. Each call rewinds the
 * shared parser to the start of the stored text, so the order of calls does not matter. Errors are
 * logged and give null or false.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServiceExpireResponse {
	
	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServiceExpireResponse(String xml) throws XmlPullParserException{		
		this.xpp = Xml.newPullParser();
		this.xml = xml;
	}
	
	// get value for respnse value "expireDate"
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
			Log.d("MobileSellerServiceExpireDate", e.getMessage());
		}
		
		// null covers both a missing tag and a parse error.
		return null;	
	}
	
	// get value for respnse value "expired"
	public Boolean isExpired(){
		
		try{
			this.xpp.setInput( new StringReader ( this.xml ));		
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("expired")){
						
								// Only "true" in any case yields true; for example "1" gives
								// false.
								return Boolean.valueOf(this.xpp.nextText());
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServiceExpireDate", e.getMessage());
		}

		return false;
	}
}
