// Replacement for the tidalwave port of javax.xml.datatype (not served by any registry), written from the
// callers: thrown when no datatype factory can be made.
package it.tidalwave.android.javax.xml.datatype;

public class DatatypeConfigurationException extends Exception {

	public DatatypeConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
