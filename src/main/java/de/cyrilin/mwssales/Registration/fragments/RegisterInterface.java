package de.cyrilin.mwssales.Registration.fragments;

/**
 * All fragments for the registration process must be implement this interface!
 *
 */
public interface RegisterInterface {
	/**
	 * Validate all relevant informations within the fragment. All data must be
	 * correct otherwise leave the method after showing the user a feedback that his
	 * values not correct
	 * @return true if the values are valid
	 */
	public Boolean validate();
}
