// Replacement for the tidalwave port of javax.xml.datatype (not served by any registry), written from the
// callers: an XML Schema date/time handing on to the JDK's javax.xml.datatype.XMLGregorianCalendar.
// Serializable, since orders holding it are Java-serialized.
package it.tidalwave.android.javax.xml.datatype;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class XMLGregorianCalendar implements Serializable {
	private static final long serialVersionUID = 1L;

	private final javax.xml.datatype.XMLGregorianCalendar cal;

	XMLGregorianCalendar(javax.xml.datatype.XMLGregorianCalendar cal) {
		this.cal = cal;
	}

	public GregorianCalendar toGregorianCalendar() {
		return cal.toGregorianCalendar();
	}

	public int getYear() {
		return cal.getYear();
	}

	public int getMonth() {
		return cal.getMonth();
	}

	public int getDay() {
		return cal.getDay();
	}

	public void setHour(int hour) {
		cal.setHour(hour);
	}

	public void setMinute(int minute) {
		cal.setMinute(minute);
	}

	public void setSecond(int second) {
		cal.setSecond(second);
	}

	public void setMillisecond(int millisecond) {
		cal.setMillisecond(millisecond);
	}

	/** The XML Schema lexical form, e.g. 2014-03-01T10:15:00.000+01:00. */
	public String toXMLFormat() {
		return cal.toXMLFormat();
	}

	@Override
	public String toString() {
		return cal.toXMLFormat();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XMLGregorianCalendar && cal.equals(((XMLGregorianCalendar) o).cal);
	}

	@Override
	public int hashCode() {
		return cal.hashCode();
	}
}
