/*
 * Stores short history lists per tag as Java-serialized files in a "history" folder under the
 * app's default folder. One shared instance serves callers. getHistory reads a tag's file back,
 * isContent searches it, and saveHistory overwrites it with a list capped near MAX_ENTRIES. The
 * three read and write methods are synchronized on that instance, so reads and writes from
 * different threads do not overlap.
 */
package de.cyrilin.mwssales.Common.History;

import android.os.Environment;

import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryInstance {

    /**
     * Tag values become part of the file name. For example, this tag maps to
     * "history_SHIPMENT_HISTORY.data".
     */
    public static final String SHIPPMENT_HISTORY        = "SHIPMENT_HISTORY";
    public static final String INVENTORY_HISTORY        = "INVENTORY_HISTORY";
    public static final String SEARCH_AND_SELL_HISTORY  = "SEARCH_HISTORY";

    /**
     * saveHistory compares the list size against this limit before writing.
     */
    private static final int MAX_ENTRIES = 20;

    // Singleton
    private static HistoryInstance _instance = null;

    public static HistoryInstance getInstance() {
        if(_instance == null) {
            _instance = new HistoryInstance();
        }
        return _instance;
    }

    /**
     * get history by tag
     */
    public synchronized List<HistoryModel> getHistory( String tag ) {
        // Starts as an empty list, so a missing, empty or unreadable file returns no entries
        // rather than null.
        List<HistoryModel> listHistory = new ArrayList< HistoryModel >();
        ObjectInput input      = null;
        InputStream file       = null;
        InputStream buffer     = null;
        try {
            file = new FileInputStream(getFullFilePath(tag));
            buffer = new BufferedInputStream(file);
            input  = new ObjectInputStream(buffer) {
                @Override
                protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
                    // Only ArrayList, HistoryModel and Date may be resolved while reading. Any
                    // other class aborts the read with InvalidClassException, which the generic
                    // catch logs, and the empty list is returned.
                    String name = desc.getName();
                    if ( !ArrayList.class.getName().equals(name)
                            && !HistoryModel.class.getName().equals(name)
                            && !Date.class.getName().equals(name) ) {
                        throw new InvalidClassException( name, "unexpected class in history file" );
                    }
                    return super.resolveClass(desc);
                }
            };
            // The EOFException branch covers a file that exists but has no object in it, which
            // also yields the empty list.
            listHistory = (List<HistoryModel>)input.readObject();
        } catch ( EOFException ignored ) {
        } catch ( Exception ex ) {
            Log.e("HistoryInstance", ""+ex.getMessage());
        } finally {
            try {
                if ( input != null ) {
                    input.close();
                }
                if ( buffer != null ) {
                    buffer.close();
                }
                if ( file != null ) {
                    file.close();
                }
            } catch( Exception ex ) {
                Log.e("HistoryInstance", ""+ex.getMessage());
            }
        }
        return listHistory;
    }

    /**
     * get filename with tag
     */
    private String getFilenameWithTag( String tag ) {
        return "history_" + tag + ".data";
    }

    /**
     * get fullfilepath
     */
    private String getFullFilePath( String tag ) {
        return getTempFolder() + File.separator + getFilenameWithTag(tag);
    }

    /**
     * get temoporary path
     */
    private String getTempFolder() {
        // Returns the path even when the folder could not be created. A later write to it then
        // fails and is logged by saveHistory.
        String filepath = MWSSalesApplication.getSharedInstance().getDefaultFolder();
        // Unterverzeichniss history
        filepath += File.separator + "history";
        File root = new File( filepath );
        boolean mainfolderexist = root.exists();
        if (!mainfolderexist) {
            try {
                // The folder is only created when external storage is writable.
                if( Environment.getExternalStorageDirectory().canWrite()) {
                    root.mkdirs();
                }
            } catch( Exception ex ) {
                ex.printStackTrace();
            }
        }
        return filepath;
    }

    public synchronized Boolean isContent( String tag, String content ) {

        // Reads the file again on every call. Matching ignores letter case, so "abc" matches a
        // stored "ABC".
        List<HistoryModel> history = getHistory(tag);
        for ( HistoryModel entry : history ) {
            if( content.equalsIgnoreCase(entry.getContent())) {
                return true;
            }
        }
        return false;
    }

    public synchronized void saveHistory( String tag, List<HistoryModel> list ) {
        if( list != null ) {
            ObjectOutput output    = null;
            OutputStream file      = null;
            OutputStream buffer    = null;
            try {
                int count = list.size();
                // Drops only the entry at index 0, and only once. For example, 21 entries are
                // written as 20, with the first one removed. The caller's list is changed too.
                if( count > MAX_ENTRIES )
                    list.remove(0); // erase first entry
                file   = new FileOutputStream( getFullFilePath(tag) );
                buffer = new BufferedOutputStream(file);
                output = new ObjectOutputStream(buffer);
                output.writeObject( list );
            } catch( IOException ex ) {
                Log.e("HistoryInstance", ex.getMessage() );
            } finally {
                try {
                    if ( output != null ) {
                        // Flushes before closing so the buffered bytes reach the file.
                        output.flush();
                        output.close();
                    }
                    if ( buffer != null ) {
                        buffer.flush();
                        buffer.close();
                    }
                    if ( file != null ) {
                        file.close();
                    }
                } catch( Exception ex ) {
                    Log.e("HistoryInstance", ""+ex.getMessage());
                }
            }
        }
    }

}
