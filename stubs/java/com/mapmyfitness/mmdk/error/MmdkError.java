/*
 * Stand-in for the MapMyFitness SDK's error (not served): what went wrong with a call.
 */
package com.mapmyfitness.mmdk.error;

public class MmdkError {
	public enum MmdkErrorType { NOT_FOUND }

	private final MmdkErrorType mType;
	private final Exception mException;

	public MmdkError(MmdkErrorType type, Exception exception) {
		mType = type;
		mException = exception;
	}

	public MmdkErrorType getErrorType() {
		return mType;
	}

	public Exception getException() {
		return mException;
	}
}
