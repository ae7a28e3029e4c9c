/*
 * Holds an image URL, a title and an ASIN, set once in the constructor and read through getters;
 * any of them may be null.
 */
package de.cyrilin.mwssales.Order.Model;

public class ImageObject {

    private String url = null;
    private String titel = null;
    private String asin = null;

    public ImageObject(String _url, String _titel, String _asin) {
        url = _url;
        titel = _titel;
        asin = _asin;
    }

    public String getTitel() {
        return titel;
    }

    public String getImageURL() {
        return url;
    }

    public String getAsin() {return asin;}

}
