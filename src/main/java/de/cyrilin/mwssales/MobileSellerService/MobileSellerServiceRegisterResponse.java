/*
 * Reads the register flag from a registration reply in XML. The parser is rewound to the stored
 * text, the first register start tag in any case is found, and its text is converted with
 * Boolean.valueOf. A missing tag, text other than "true", or a logged parse error all yield false.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServiceRegisterResponse {
	
	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServiceRegisterResponse(String xml) throws XmlPullParserException{
		this.xpp = Xml.newPullParser();
		this.xml = xml;
	}
	
	// get response value for "register"
	public Boolean register(){
		
		try{
			
			this.xpp.setInput( new StringReader ( this.xml ));		
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("register")){
						
								// nextText leaves the parser on the closing register tag, and
								// returning here ends the scan.
								return Boolean.valueOf(this.xpp.nextText());
						}				
				}							
				this.xpp.next();
			}
		}catch(Throwable e){
			Log.d("MobileSellerServiceRegisterResponse", e.getMessage());
		}

		return false;
	}
}
