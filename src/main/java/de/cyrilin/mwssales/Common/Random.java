/*
 * Returns a random version 4 UUID as a hyphenated 36-character string.
 */
package de.cyrilin.mwssales.Common;

import java.util.UUID;

public class Random
{
	public static String UUID()
	{
		return UUID.randomUUID().toString();
	}
}
