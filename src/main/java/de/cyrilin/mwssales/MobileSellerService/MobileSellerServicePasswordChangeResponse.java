/*
 * Reads the passwordChanged flag from an XML reply. The parser is rewound to the stored text on
 * each call, the first matching start tag in any case is found, and its text is converted with
 * Boolean.valueOf. A missing tag or a logged parse error returns false, the same as a reported
 * false.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServicePasswordChangeResponse {

	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServicePasswordChangeResponse(String xml) throws XmlPullParserException{
		this.xpp = Xml.newPullParser();
		this.xml = xml;
	}
	
	// get value for response value "passwordChanged"
	public Boolean changedPassword(){
		
		try{
			this.xpp.setInput( new StringReader ( this.xml ));		
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("passwordChanged")){
							
								// For example "TRUE" gives true, while "1" gives false.
								return Boolean.valueOf(this.xpp.nextText());
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServicePasswordChangeResponse", e.getMessage());
		}

		return false;
	}

}
