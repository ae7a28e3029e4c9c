/*
 * Declares a callback hook invoked for each line read from a file.
 */
package de.cyrilin.mwssales.Inventory.Helper;

public abstract class AbstractCVSFileUpdater {

	/**
	 * Wird beim Einlesen einer Datei für jede gelesene Zeile aufgerufen
	 */
	public abstract void update();
}
