/*
 * Callback through which a finished task hands back its result array.
 */
package de.cyrilin.mwssales.Preferences.AccountManager.Tasks;

public interface ResponseInterface {
    public void onResponseReceived(Object[] result);
}
