// Replacement for the tidalwave port of javax.xml.datatype (not served by any registry), written from the
// callers (Common/Time/TimeTools, the MWS model): hands on to the JDK's javax.xml.datatype.DatatypeFactory.
package it.tidalwave.android.javax.xml.datatype;

import java.util.GregorianCalendar;

public class DatatypeFactory {
	private final javax.xml.datatype.DatatypeFactory factory;

	protected DatatypeFactory(javax.xml.datatype.DatatypeFactory factory) {
		this.factory = factory;
	}

	public static DatatypeFactory newInstance() throws DatatypeConfigurationException {
		try {
			return new DatatypeFactory(javax.xml.datatype.DatatypeFactory.newInstance());
		} catch (javax.xml.datatype.DatatypeConfigurationException e) {
			throw new DatatypeConfigurationException(e.getMessage(), e);
		}
	}

	/** Parses the XML Schema lexical form; throws IllegalArgumentException on bad input, NullPointerException on null. */
	public XMLGregorianCalendar newXMLGregorianCalendar(String lexicalRepresentation) {
		return new XMLGregorianCalendar(factory.newXMLGregorianCalendar(lexicalRepresentation));
	}

	public XMLGregorianCalendar newXMLGregorianCalendar(GregorianCalendar cal) {
		return new XMLGregorianCalendar(factory.newXMLGregorianCalendar(cal));
	}
}
