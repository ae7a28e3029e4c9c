/*
 * Imports inventory report files into the local inventory database, choosing a parser from the
 * report type in the given ReportInfo. Each parser opens the database, skips the header row and
 * reads ISO-8859-1 rows with CSVReader. It calls update() on every read and writes each row
 * through InventoryDataSource, then closes the streams and the database. The cancel flag is
 * checked after each row, so an import stops after the current row and still returns true; reset()
 * clears the flag for the next run.
 */
package de.cyrilin.mwssales.Inventory.Helper;

import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Common.CSVReader;
import de.cyrilin.mwssales.Database.Inventory.InventoryDataSource;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Mit dieser Factory wird anhand von verschiedenen Paramtern entsprechende CVS
 * Dateien geparsed und in die Datenbank geschrieben
 * 
 */
public class CVSFileFactory extends AbstractCVSFileUpdater {
	public static Boolean busy = false;
	/**
	 * Handler für die Datenbankzugriffe
	 */
	private InventoryDataSource dbhelper = null;
	/**
	 * Mit der Variable wird das Einlesen der Datei abgebrochen
	 */
	private boolean cancel = false;
	/**
	 * Set by writeCVSToDB and read only by parseMerchantListings, which deletes the whole
	 * inventory before importing when it is true.
	 */
	private boolean deleteTable = false;

	@Override
	public void update() {
	}

	public static CVSFileFactory getInstance() {
		// Returns a new object on every call, so cancel flags are never shared between callers.
		return new CVSFileFactory();
	}

	/**
	 * Mit dieser Methode wird das Einlesen der Datei abgebrochen
	 */
	public void cancel() {
		cancel = true;
	}

	/**
	 * Mit dieser Methode wird der Abbruch zurückgesetzt
	 */
	public void reset() {
		cancel = false;
	}

	/**
	 * Mit dieser Methode wird eine Datei von dem als Parameter übergebenen File
	 * Pfad parsed und in die Datenbank geschrieben
	 * 
	 * @param filename
	 *            - Pfad zur CVS Datei
	 * @param info
	 *            - ReportInfo für Querychecks
	 * @param deleteSQLTable
	 *            - vorhandenes Inventar vor dem Einlesen löschen?
	 * @return Bool für Erfolg oder nicht
	 * @throws Exception
	 */
	public Boolean writeCVSToDB(String filename, ReportInfo info,
			boolean deleteSQLTable) throws Exception {
		dbhelper = MWSSalesApplication.getSharedInstance()
				.getInventoryDataSource();
		this.deleteTable = deleteSQLTable;
		// The report type match ignores case; any other type imports nothing and returns false,
		// though dbhelper has already been fetched.
		if (info.getReportType().equalsIgnoreCase(
				"_GET_MERCHANT_LISTINGS_DATA_"))
			return parseMerchantListings(filename);
		else if (info.getReportType().equalsIgnoreCase(
				"_GET_FLAT_FILE_OPEN_LISTINGS_DATA_"))
			return parseFlatFileOpenListingsData(filename);
		else if (info.getReportType().equalsIgnoreCase(
				"_GET_AFN_INVENTORY_DATA_"))
			return parseAFNInventoryData(filename);

		return false;
	}

	/**
	 * Mit dieser Methode wird die Anzahl der Zeilen in einer Datei gezählt
	 * 
	 * @param filename
	 *            - Pfad zur CVS Datei
	 * @return Anzahl Zeilen der Datei als int
	 * @throws IOException
	 */
	public int count(String filename) throws IOException {
		FileInputStream fileStream = new FileInputStream(filename);
		InputStream is = new BufferedInputStream(new FileInputStream(filename));
		try {
			byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			// Counts newline bytes in 1024-byte chunks, so a last line without a trailing newline
			// is not counted.
			while ((readChars = is.read(c)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n') {
						++count;
					}
				}
			}
			// A non-empty file without any newline counts as one line and an empty file as zero;
			// "a\nb" gives 1, "a\nb\n" gives 2.
			return (count == 0 && !empty) ? 1 : count;
		} catch (Exception e) {
			// Read errors yield 0, but a failure opening the file happens before the try and
			// propagates.
			return 0;
		} finally {
			is.close();
			fileStream.close();
		}
	}

	/**
	 * Mit dieser Methode werden alle Einträge des Inventars gelöscht
	 */
	private void clean() {
		dbhelper.deleteInventory();
	}

	/**
	 * Mit dieser Methode wird eine Datei von diesem File Pfad geparsed. Es
	 * werden hierbei die AFN Bestände der Produkte aktualisiert
	 * 
	 * @param _filename
	 *            - Pfad zur CVS Datei
	 * @return Bool für Erfolg
	 * @throws Exception
	 */
	private Boolean parseAFNInventoryData(String _filename) throws Exception {

		InputStream is = null;
		InputStreamReader isr = null;
		CSVReader reader = null;
		// Opened before the try, so an open failure propagates; after that, errors return false
		// and the finally block always closes the database.
		dbhelper.openDatabase();
		try {
			is = new FileInputStream(_filename);
			isr = new InputStreamReader(is, "ISO-8859-1");
			reader = new CSVReader(isr);
			String[] nextLine;
			// Skip header
			reader.readNext();

			// update() runs before the end check, so it fires once more than there are data rows.
			while (true) {
				nextLine = reader.readNext();
				update();
				if (nextLine == null)
					break;
				String localASIN = null, localSKU = null, localQuantity = null, localWarehouseCondition = null;

				// Uses column 0 as SKU, 2 as ASIN, 4 as warehouse condition and 5 as quantity; a
				// row with fewer than six fields throws, ending the import with false after
				// earlier rows are written.
				localSKU = nextLine[0];
				localASIN = nextLine[2];
				localWarehouseCondition = nextLine[4];
				localQuantity = nextLine[5];

				/*
				 * Nur verkaufsfähige Bestände übernehmen.
				 */

				if (localWarehouseCondition != null
						&& localWarehouseCondition
								.equalsIgnoreCase("SELLABLE"))
					dbhelper.updateProductAFN(localSKU, localASIN,
							localQuantity);

				// Checked after the row is written, so a cancel still keeps the current row.
				if (cancel)
					break;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {

			if (reader != null) {
				reader.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (is != null) {
				is.close();
			}
			dbhelper.closeDatabase();

		}
	}

	/**
	 * Mit dieser Methode wird eine Datei von diesem File Pfad geparsed. Es
	 * werden hierbei die Produkte mit ASIN, Preis und Menge aktualisiert
	 * 
	 * @param filename
	 *            - Pfad zur CVS Datei
	 * @return Bool für Erfolg
	 * @throws Exception
	 */
	private Boolean parseFlatFileOpenListingsData(String filename)
			throws Exception {

		InputStream is = null;
		InputStreamReader isr = null;
		CSVReader reader = null;
		dbhelper.openDatabase();
		try {
			is = new FileInputStream(filename);
			isr = new InputStreamReader(is, "ISO-8859-1");
			reader = new CSVReader(isr);
			String[] nextLine;
			String seller_sku = null, asin = null;
			String price = null, quantity = null;
			// Skip header
			reader.readNext();

			while (true) {
				nextLine = reader.readNext();
				update();
				if (nextLine == null)
					break;

				// Uses the first four columns in order; a shorter row throws and the import
				// returns false with earlier rows kept.
				seller_sku = nextLine[0];
				asin = nextLine[1];
				price = nextLine[2];
				quantity = nextLine[3];
				dbhelper.updateProductWithAsin(seller_sku, asin, price,
						quantity);
				if (cancel)
					break;
			}

			return true;
		} catch (Exception e) {
			return false;
		} finally {

			if (reader != null) {
				reader.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (is != null) {
				is.close();
			}
			dbhelper.closeDatabase();

		}
	}

	/**
	 * Mit dieser Methode wird eine Datei von diesem File Pfad geparsed. Jede
	 * Zeile wird als Inventareintrag angelegt
	 * 
	 * @param filename
	 *            - Pfad zur CVS Datei
	 * @return Bool für Erfolg
	 * @throws Exception
	 */
	private Boolean parseMerchantListings(String filename) throws Exception {

		InputStream is = null;
		InputStreamReader isr = null;
		CSVReader reader = null;
		try {
			// Opening happens inside the try here, so a failure returns false. With deleteTable
			// set, the inventory is deleted only once the file is open, so a missing file leaves
			// the table as it was.
			dbhelper.openDatabase();
			is = new FileInputStream(filename);
			if (deleteTable)
				clean();

			isr = new InputStreamReader(is, "ISO-8859-1");
			reader = new CSVReader(isr);
			String[] nextLine;
			// Skip header
			reader.readNext();
			while (true) {
				nextLine = reader.readNext();
				update();
				if (nextLine == null)
					break;
				// The whole row array is passed unchanged to createInventory.
				dbhelper.createInventory(nextLine);
				if (cancel)
					break;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {

			if (reader != null) {
				reader.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (is != null) {
				is.close();
			}
			dbhelper.closeDatabase();

		}
	}

}
