/*
 * Holds one lazily created DatatypeFactory shared by all callers; synchronization makes concurrent
 * first calls create only one, and a creation failure is rethrown as MwsException.
 */
package de.cyrilin.mwssales.Amazon.Client;

import it.tidalwave.android.javax.xml.datatype.DatatypeFactory;

/** Shared helpers of the MWS client. */
public class MwsUtl {

	private static DatatypeFactory dtf;

	public static synchronized DatatypeFactory getDTF() {
		if (dtf == null) {
			try {
				dtf = DatatypeFactory.newInstance();
			} catch (Exception e) {
				throw new MwsException(e);
			}
		}
		return dtf;
	}
}
