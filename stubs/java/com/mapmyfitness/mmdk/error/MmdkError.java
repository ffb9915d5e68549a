/*
 * Stand-in for the MapMyFitness SDK's error (not served): what failed and why.
 */
package com.mapmyfitness.mmdk.error;

public class MmdkError {
	private final String mErrorType;
	private final Exception mException;

	public MmdkError(String errorType, Exception exception) {
		mErrorType = errorType;
		mException = exception;
	}

	public String getErrorType() {
		return mErrorType;
	}

	public Exception getException() {
		return mException;
	}
}
