/*
 * Checked exception with a detail message and, in the second constructor, the underlying cause,
 * which the SIN client classes attach when wrapping parsing and network failures.
 */
package com.calvimex.sdk.sin;

/**
 * Base exception for SIN service client.
 *
 */
public class SinServiceException extends Exception {  //NOPMD

	private static final long serialVersionUID = 1825086377561413885L;

	public SinServiceException(String detailMessage) {
		super(detailMessage);
	}

	public SinServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
    
}
