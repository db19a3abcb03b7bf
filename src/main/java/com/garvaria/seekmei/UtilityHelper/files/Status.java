package com.garvaria.seekmei.UtilityHelper.files;

/**
 * HTTP status codes that the server answers with.
 */
public enum Status {
	OK(200, "OK"),
	BAD_REQUEST(400, "Bad Request"),
	NOT_FOUND(404, "Not Found");

	public final int code;
	public final String description;

	Status(int code, String description) {
		this.code = code;
		this.description = description;
	}
}
