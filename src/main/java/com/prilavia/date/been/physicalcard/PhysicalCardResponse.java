package com.prilavia.date.been.physicalcard;

/**
 * Response of binding a physical membership card: the server code (0 = bound) and its message.
 */
public class PhysicalCardResponse {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
