package de.cyrilin.mwssales.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the tab-separated flat-file reports line by line. Quotes have no special meaning, so
 * titles containing quotes stay intact.
 */
public class CSVReader {

	private final BufferedReader reader;

	public CSVReader(Reader reader) {
		this.reader = new BufferedReader(reader);
	}

	/**
	 * The fields of the next line (empty fields kept), or null at the end of the file.
	 */
	public String[] readNext() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		return line.split("\t", -1);
	}

	public void close() throws IOException {
		reader.close();
	}
}
