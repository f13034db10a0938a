/*
 * Callback for failed requests, given the non-OK HttpResponse or an error message string.
 */
package de.pelmenex.ip.cv.httpclient;

public interface HttpErrorHandle
{
	public void onRequestError(Object res);
}
