package de.cyrilin.mwssales.Amazon.Client;

/**
 * A locale and text pair. Either field may be null, and the isSet checks report null as unset.
 */
public class Message  {

    /**
     * Leaves both fields null until set.
     */
    public Message() {}

    public Message(String locale, String text) {
        this.locale = locale;
        this.text = text;
    }

    protected String locale;

    protected String text;

    /**
     * Gets the value of the locale property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the value of the locale property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLocale(String value) {
        this.locale = value;
    }

    /**
     * Checks if locale is set.
     *
     * @return true if locale is set.
     */
    public boolean isSetLocale() {
        return this.locale != null;
    }

    /**
     * Gets the value of the text property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Checks if text is set.
     *
     * @return true if text is set.
     */
    public boolean isSetText() {
        return this.text != null;
    }

    /**
     * Sets the new value of locale and returns this object for easy chaining of setters
     *
     * @return this object for easy chaining of setters
     */
    public Message withLocale(String value) {
        // Goes through setLocale, so a subclass that overrides the setter also changes chained
        // calls.
        setLocale(value);
        return this;
    }

    /**
     * Sets the new value of text and returns this object for easy chaining of setters
     *
     * @return this object for easy chaining of setters
     */
    public Message withText(String value) {
        // Goes through setText for the same reason as withLocale.
        setText(value);
        return this;
    }

}
