/*
 * Checked exception for store failures, carrying a message and optionally the underlying cause.
 */
package com.calvimex.sdk.analytics;

public class StoreException extends Exception {
	private static final long serialVersionUID = -5070122758634298118L;

	public StoreException(String message) {
		super(message);
	}

	public StoreException(String message, Throwable reason) {
		super(message, reason);
	}
}
