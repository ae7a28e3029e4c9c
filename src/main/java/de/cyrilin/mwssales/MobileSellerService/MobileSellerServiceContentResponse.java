/*
 * Turns an XML string into a list of Container objects. Each container element starts a new
 * Container, its type, value, key and parent_id child elements fill it, and its closing tag
 * appends it to the result. Parsing runs on each getContainers call by rewinding the shared pull
 * parser to the stored text. A parse or number error stops the scan and is logged, and the
 * containers finished before it are returned.
 */
package de.cyrilin.mwssales.MobileSellerService;

import android.util.Log;
import android.util.Xml;

import de.cyrilin.mwssales.Content.Model.Container;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MobileSellerServiceContentResponse {

		private XmlPullParser xpp;
		private String xml;
		
		public MobileSellerServiceContentResponse (String xml) throws XmlPullParserException {
			this.xpp = Xml.newPullParser();
			this.xml = xml;
		}
		
		public List <Container>getContainers(){
			List<Container> myContainerList = new ArrayList<Container>();
			// Holds the container being filled between its start and end tags. It is null outside
			// one, so child tags found outside any container are ignored.
			Container cont = null;
			try 
			{
				
				xpp.setInput( new StringReader ( xml ) );
				int eventType = xpp.getEventType();
		    
				
				
				while ( eventType != XmlPullParser.END_DOCUMENT )
				{
					switch( eventType )
					{
						case XmlPullParser.START_DOCUMENT:
							break;
		
						case XmlPullParser.START_TAG:
							String name = xpp.getName();
		
							if( name.equalsIgnoreCase("container") )
							{
								
								// A second container start before the first one ends replaces the
								// unfinished one, which is then never added.
								cont = new Container();
							}
							else
							{
								if ( cont != null )
								{
									if ( name.equalsIgnoreCase( "type" ) )
									{
										cont.setType( xpp.nextText());
									}
									else
									{
										if ( name.equalsIgnoreCase( "value" ) )
										{
											cont.setValue( xpp.nextText() );
										}
										else
										{
											if ( name.equalsIgnoreCase( "key" ) )
											{
												cont.setKey(xpp.nextText());
											}
											else
											{
												if ( name.equalsIgnoreCase( "parent_id" ) )
												{
													// nextText moves the parser to the closing tag.
													// Non-numeric text such as "12a" throws
													// NumberFormatException, which ends the whole loop
													// through the catch below.
													int id = Integer.valueOf(xpp.nextText()).intValue();
													
													
													cont.setParent_id(id);
													
												}
		
											}
		
		
										}
		
		
								}
		
							}
		
						}
		
						break;
		
						case XmlPullParser.END_TAG:
							String endTagName = xpp.getName();
		
							if ( endTagName.equalsIgnoreCase( "container" ) )
							{		
								
								if ( cont != null )
								{
									
									myContainerList.add(cont);
									// Resetting here means a stray extra closing container tag
									// cannot add the same object twice.
									cont = null;
								}
		
							}
		
				}
		
				eventType = xpp.next();
		
		
		}
		
		}
		
		catch( Throwable t )
		{
				// Appending "" makes a null message log as "null".
				Log.e("MobileSellerServiceContentResponse", t.getMessage() + "");
		}
		
		return myContainerList; 

		
		}

	}
