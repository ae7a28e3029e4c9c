package de.cyrilin.mwssales.Amazon.Reports.model;

/** One error of an ErrorResponse; the detail is not read. */
public class Error {

	private String type;
	private String code;
	private String message;
	private Object detail;

	public Error(String type, String code, String message, Object detail) {
		this.type = type;
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
