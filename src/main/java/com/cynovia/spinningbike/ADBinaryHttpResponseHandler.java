/*
 * Adapts AsyncHttpResponseHandler for binary downloads. sendResponseMessage can reject a response
 * whose Content-Type header is not in an allowed list. The four-argument callbacks then forward to
 * the simpler onSuccess and onFailure overloads, which subclasses override.
 */
package com.cynovia.spinningbike;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class ADBinaryHttpResponseHandler extends
		AsyncHttpResponseHandler {
	    /**
	     * Null when built with the no-argument constructor, which lets every content type through.
	     */
	    private String[] mAllowedContentTypes = null;

	    public ADBinaryHttpResponseHandler() {
	    }

	    /** Answers of another content type are failures. */
	    public ADBinaryHttpResponseHandler(String[] allowedContentTypes) {
	        mAllowedContentTypes = allowedContentTypes;
	    }

	    /**
	     * Final, so subclasses cannot change how the response is delivered; past the content type
	     * check it defers to the superclass.
	     */
	    @Override
	    public final void sendResponseMessage(HttpResponse response) throws IOException {
	        Header type = response.getFirstHeader("Content-Type");
	        // The header value must equal a list entry exactly, so "image/png; charset=x" does not
	        // match "image/png". A missing header fails whenever a list is set.
	        if (mAllowedContentTypes != null && (type == null || !Arrays.asList(mAllowedContentTypes).contains(type.getValue()))) {
	            // Reports the response's status code and headers with a null body.
	            sendFailureMessage(response.getStatusLine().getStatusCode(), response.getAllHeaders(), null, new IOException("Content-Type not allowed"));
	            return;
	        }
	        super.sendResponseMessage(response);
	    }

	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
	        // Drops the status code and headers; subclasses only see the body.
	        onSuccess(binaryData);
	    }

	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
	        // The error comes first here, the reverse of the four-argument form.
	        onFailure(error, binaryData);
	    }

	    public void onSuccess(byte[] binaryData) {
	    }

	    public void onFailure(Throwable error, byte[] binaryData) {
	    }
}
