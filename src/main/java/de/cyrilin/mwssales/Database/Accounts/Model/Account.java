/*
 * Holds one seller account as a mutable bean: name and ids, marketplace defaults, the two key
 * strings, a time zone and two flags. Each field is read and written through its own getter and
 * setter, with no checks, so any value, including null for the strings, is stored as given.
 */
package de.cyrilin.mwssales.Database.Accounts.Model;

/**
 * One marketplace seller account (a row of the accounts table). The flags start as false, as
 * updateAccount unboxes them.
 */
public class Account {

	/**
	 * Row id; a primitive, so it is 0 until setId is called and has no unset state apart from 0.
	 */
	private long id;
	private String accountname;
	private String name;
	private String sellerid;
	private String marketplaceid;
	private String accesskey;
	private String secretkey;
	private String defaultcountrycode;
	private String defaultcurrencycode;
	private String defaultlanguagecode;
	private String domainname;
	private String timezone;
	/**
	 * Boxed, but the setters take a primitive boolean, so starting from false these two fields
	 * never become null through this class.
	 */
	private Boolean active = false;
	private Boolean hassellersuspendedlistings = false;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSellerid() {
		return sellerid;
	}

	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	public String getMarketplaceid() {
		return marketplaceid;
	}

	public void setMarketplaceid(String marketplaceid) {
		this.marketplaceid = marketplaceid;
	}

	public String getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

	public String getDefaultcountrycode() {
		return defaultcountrycode;
	}

	public void setDefaultcountrycode(String defaultcountrycode) {
		this.defaultcountrycode = defaultcountrycode;
	}

	public String getDefaultcurrencycode() {
		return defaultcurrencycode;
	}

	public void setDefaultcurrencycode(String defaultcurrencycode) {
		this.defaultcurrencycode = defaultcurrencycode;
	}

	public String getDefaultlanguagecode() {
		return defaultlanguagecode;
	}

	public void setDefaultlanguagecode(String defaultlanguagecode) {
		this.defaultlanguagecode = defaultlanguagecode;
	}

	public String getDomainname() {
		return domainname;
	}

	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public Boolean getActive() {
		return active;
	}

	/**
	 * Takes a primitive, so passing a null Boolean here throws NullPointerException when it is
	 * unboxed at the call site.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public Boolean getHassellersuspendedlistings() {
		return hassellersuspendedlistings;
	}

	public void setHassellersuspendedlistings(boolean hassellersuspendedlistings) {
		this.hassellersuspendedlistings = hassellersuspendedlistings;
	}
}
