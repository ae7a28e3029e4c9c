/*
 * Holds one shipping address as plain strings plus a local numeric id. Values arrive through the
 * eleven-argument constructor, through setters, or from a reply via readFragmentFrom, which maps
 * each element name to the field of the same name. Neither the constructor nor the reader assigns
 * the id, so it stays 0 until setId is called.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** A shipping address. */
public class Address extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only through setId; a new Address holds 0.
	 */
	private long id;
	private String name;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String city;
	private String county;
	private String district;
	private String stateOrRegion;
	private String postalCode;
	private String countryCode;
	private String phone;

	/**
	 * Leaves every text field null and the id at 0 until they are set or read.
	 */
	public Address() {
	}

	/**
	 * All eleven parameters are Strings, so swapping two of them still compiles and silently
	 * stores values in the wrong fields; id is left at 0.
	 */
	public Address(String name, String addressLine1, String addressLine2, String addressLine3, String city, String county, String district, String stateOrRegion, String postalCode, String countryCode, String phone) {
		this.name = name;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.addressLine3 = addressLine3;
		this.city = city;
		this.county = county;
		this.district = district;
		this.stateOrRegion = stateOrRegion;
		this.postalCode = postalCode;
		this.countryCode = countryCode;
		this.phone = phone;
	}

	public long getId() {
		return id;
	}

	public void setId(long value) {
		id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String value) {
		addressLine1 = value;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String value) {
		addressLine2 = value;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public void setAddressLine3(String value) {
		addressLine3 = value;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String value) {
		city = value;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String value) {
		county = value;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String value) {
		district = value;
	}

	public String getStateOrRegion() {
		return stateOrRegion;
	}

	public void setStateOrRegion(String value) {
		stateOrRegion = value;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String value) {
		postalCode = value;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String value) {
		countryCode = value;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String value) {
		phone = value;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		name = r.read("Name", String.class);
		addressLine1 = r.read("AddressLine1", String.class);
		addressLine2 = r.read("AddressLine2", String.class);
		addressLine3 = r.read("AddressLine3", String.class);
		city = r.read("City", String.class);
		county = r.read("County", String.class);
		district = r.read("District", String.class);
		stateOrRegion = r.read("StateOrRegion", String.class);
		postalCode = r.read("PostalCode", String.class);
		countryCode = r.read("CountryCode", String.class);
		phone = r.read("Phone", String.class);
	}
}
