/*
 * Mutable bean with a getter and setter per field and no logic; the cached form is the default
 * Java serialization of its four fields.
 */
package de.cyrilin.mwssales.Content.Model;

import java.io.Serializable;

/**
 * One advertising content entry; Serializable, as the list is cached in a file.
 */
public class Container implements Serializable {

	/**
	 * Kept fixed so that cached files still deserialize after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String value;
	private String key;
	/**
	 * 0 when never set.
	 */
	private int parent_id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
}
