/*
 * Reads two fields from a country-change reply held as XML text. Each method rewinds the shared
 * parser to the start of the stored text, walks events until the first start tag with the wanted
 * name in any case, and returns its text. A parse error is logged and treated as not found.
 * Because every call rewinds, the methods can be called in any order or repeatedly, but not at the
 * same time on one instance.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServiceCountryChangeResponse {
	
	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServiceCountryChangeResponse(String xml) throws XmlPullParserException{
		this.xpp = Xml.newPullParser();
		this.xml = xml;
	}

	// get value for resposne value "countryChanged"
	public Boolean changedCountry(){
		
		try{
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("countryChanged")){	
							// Boolean.valueOf yields true only for "true" in any case, so "yes" or
							// an empty element give false.
							return Boolean.valueOf(this.xpp.nextText());
						}				
				}							
				this.xpp.next();
			}		
		}catch(Throwable e){
			Log.d("MobileSellerServiceCountryChangeResponse", e.getMessage());
		}
		
		return false;		
	}

	// get value for response value "newCountry"
	public String getNewCountry(){
		
		try{
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("newCountry")){	
							return this.xpp.nextText();
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServiceCountryChangeResponse", e.getMessage());
		}
		
		// null means either no newCountry tag or a parse failure.
		return null;	
	}

}
