/*
 * Holds one history entry: a log text, a content string, and the time the entry was created. It is
 * serializable so HistoryInstance can store lists of these entries in files.
 */
package de.cyrilin.mwssales.Common.History;

import de.cyrilin.mwssales.Common.Time.TimeTools;

import java.io.Serializable;
import java.util.Date;

public class HistoryModel implements Serializable {

    private String log = null;
    private String content = null;
    /**
     * Set when the object is built and kept through serialization, so it records when the entry
     * was first made.
     */
    private Date date = new Date();

    /**
     * Konstruktor
     */
    public HistoryModel( String log, String content ) {
        this.log = log;
        this.content = content;
    }

    /**
     * Get Log
     */
    public String getLog() {
        return this.log;
    }

    /**
     * Get Content
     */
    public String getContent() {
        return this.content;
    }

    /**
     * Get Date
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * Get Date to String
     */
    public String getDateToString() {
        return TimeTools.dateAndTimeFormat(this.date);
    }

}
