package com.cynovia.spinningbike;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class ADBinaryHttpResponseHandler extends
		AsyncHttpResponseHandler {
	    /**
	     * Final, so subclasses cannot change how the response is delivered; it only defers to the
	     * superclass.
	     */
	    @Override
	    public final void sendResponseMessage(HttpResponse response) throws IOException {
	        super.sendResponseMessage(response);
	    }

	    @Override
	    public abstract void onSuccess(int statusCode, Header[] headers, byte[] binaryData);

	    @Override
	    public abstract void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error);
}
