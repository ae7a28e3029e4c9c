package de.cyrilin.mwssales.Session;

import java.io.Serializable;

/**
 * A confirmed payment as sent to the backend; Serializable, as it is kept in a file until sent.
 */
public class Payment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createdTime;
	private String id;
	private String intent;
	private String state;
	private String username;

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntent() {
		return intent;
	}

	public void setIntent(String intent) {
		this.intent = intent;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
