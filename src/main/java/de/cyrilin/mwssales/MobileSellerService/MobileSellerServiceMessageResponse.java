/*
 * Reads one flag from an XML reply. contact rewinds the parser to the stored text, finds the first
 * contact start tag in any case and converts its text with Boolean.valueOf. A missing tag or a
 * parse error gives false, so false cannot be told apart from a failed read.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Xml;

import de.cyrilin.mwssales.Common.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServiceMessageResponse {

	private XmlPullParser xpp;
	private String xml;
	
	public MobileSellerServiceMessageResponse(String xml) throws XmlPullParserException{
		this.xpp = Xml.newPullParser();
		this.xml = xml;
	}
	
	// get value for response value "contact"
	public Boolean contact(){
		
		try{
			this.xpp.setInput( new StringReader ( this.xml ));		
			while(this.xpp.getEventType() != XmlPullParser.END_DOCUMENT){					
				
				if(this.xpp.getEventType() == XmlPullParser.START_TAG){					
						if(this.xpp.getName().equalsIgnoreCase("contact")){
							
								// Only "true" in any case yields true; "1" or an empty element
								// give false.
								return Boolean.valueOf(this.xpp.nextText());
						}				
				}							
				this.xpp.next();
			}
		
		}catch(Throwable e){
			Log.d("MobileSellerServiceMessageResponse", e.getMessage());
		}

		return false;
	}
}
