package de.cyrilin.mwssales.Cvs;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GenerateCsv {
	/**
	 * Overwrites the file with content. The writer is returned already closed, and it is null if it
	 * could not be opened. Callers can only test it for null, not write to it.
	 */
	public static FileWriter generateCsvFile(File file, String content) {
        FileWriter fw = null;
        try {
        	fw = new FileWriter(file);
        	fw.append(content);
        	
        	fw.flush();
        } catch (IOException e) {
        	Log.e("GenerateCsv", "" + e.getMessage());
        } finally {
        	// close stream
        	if (fw != null) {
        		try {
        			fw.close();
        		} catch (IOException e){
        			Log.e("GenerateCsv", ""+e.getMessage());
        		}
        	}
        }
        return fw;
    }
}
