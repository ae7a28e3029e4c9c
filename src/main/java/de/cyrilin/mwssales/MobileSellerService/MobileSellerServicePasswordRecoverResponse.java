/*
 * Extracts the text of the first message element, matched in any case, from a password-recovery
 * reply in XML. The parser is rewound to the stored text on each call. A missing tag or a logged
 * parse error returns null.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServicePasswordRecoverResponse {

	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServicePasswordRecoverResponse(String xml) throws XmlPullParserException{
		this.xpp = Xml.newPullParser();
		this.xml = xml;
	}
	
	// get value for response value "message"
	public String getMessage(){
		
		try{				
			
			this.xpp.setInput( new StringReader ( this.xml ));
			
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){
					
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){
					
					if(this.xpp.getName().equalsIgnoreCase("message")){					
							// nextText gives "" for an empty message element, and that empty
							// string is returned instead of null.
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
	   
}
