package de.pelmenex.ip.cv.httpclient;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 
 * start HttpTransmission by calling static function startHttpTransmissionThread
 * or by init a new <code>HttpTransmission</code> with parameters and call the
 * method run
 * <code>HttpTransmission</code> executes the <code>HttpPackage</code> packet
 * and send back the response to the registered Observer.
 * 
 */
public class HttpTransmission extends Observable implements Runnable
{

	final private static String TAG = "HttpTransmission";
	public static final int STATUS_OK = 200;

	private HttpPackage mHttpPackage;

	private HttpClient mHttpClient;

	private List<HttpErrorHandle> mErrHandle;

	private int mStatus;

	private boolean mUrlExists;

	/**
	 * 
	 * @param httpClient
	 *            http client
	 * @param httpPackage
	 *            object of HttpPackage, packet contains packet
	 * @param obs
	 *            Observers, will reveive the result of the http transmission
	 *            or debug info
	 * @return thread running current HttpTransmission task
	 */
	public static Thread startHttpTransmissionThread(HttpClient httpClient, HttpPackage httpPackage,
			Observer obs, HttpErrorHandle errHandle)
	{
		HttpTransmission transmission = new HttpTransmission(httpClient, httpPackage, obs, errHandle);
		Thread t = new Thread(transmission);
		t.start();
		return t;
	}

	/**
	 * 
	 * @param httpClient
	 *            http client
	 * @param httpPackage
	 *            object of HttpPackage, packet contains packet
	 * @param obs
	 *            Observer, will receive the result of the http transmission or
	 *            error info
	 */
	public static void startHttpTransmission(HttpClient httpClient, HttpPackage httpPackage, Observer obs,
			HttpErrorHandle errHandle)
	{
		HttpTransmission transmission = new HttpTransmission(httpClient, httpPackage, obs, errHandle);
		transmission.run();
	}

	/**
	 * 
	 * @param httpClient
	 *            http client
	 * @param httpPackage
	 *            object of HttpPackage packet
	 * @param obs
	 *            Observers, will reveive the result of the http transmission
	 *            or debug info
	 */
	public HttpTransmission(HttpClient httpClient, HttpPackage httpPackage, Observer obs,
			HttpErrorHandle errHandle)
	{
		super();
		mHttpClient = httpClient;
		mHttpPackage = httpPackage;
		mErrHandle = new ArrayList<HttpErrorHandle>();
		if (errHandle != null)
			addErrHandle(errHandle);
		// -1 marks that no response has been received, so notifyErrHandlesIfError reports it as an
		// error.
		mStatus = -1;
		if (obs != null)
			addObserver(obs);
	}

	public boolean addErrHandle(HttpErrorHandle errHandle)
	{
		// A null handle is accepted and causes a NullPointerException when errors are reported.
		return mErrHandle.add(errHandle);
	}

	public boolean deleteErrHandle(HttpErrorHandle errHandle)
	{
		return mErrHandle.remove(errHandle);
	}

	public void notifyErrHandlesIfError(Object res)
	{
		if (mStatus != STATUS_OK)
			notifyErrHandles(res);
	}

	public void notifyErrHandles(Object res)
	{
		for (HttpErrorHandle handle : mErrHandle)
		{
			handle.onRequestError(res);
		}
	}

	/**
	 * Check if the url exists; currently every url is reported as existing.
	 * 
	 * @param URLName
	 * @return always true
	 */
	public static boolean exists(String URLName)
	{
		return true;
	}

	/**
	 * send Files to the server of the packet
	 * 
	 * @return response
	 */
	public String POST()
	{
		ArrayList<File> files = mHttpPackage.getFiles();
		String url = mHttpPackage.getURL();

		HttpResponse response;
		StringBuilder sb = new StringBuilder();
		mUrlExists = exists(url);

		// Always true, since exists() always returns true; the else branch is never taken.
		if (urlExists())
		{
			// One request per file; the first failure or non-200 status stops the remaining
			// uploads.
			for (File file : files)
			{
				try
				{
					HttpPost post = new HttpPost(url);
					FileBody bin = new FileBody(file);
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("file", bin);
					post.setEntity(reqEntity);
					response = mHttpClient.execute(post);
					StatusLine status = response.getStatusLine();
					Log.d(TAG, "Post: " + file.getName() + ", Status: " + status.toString());
					sb.append(status.toString()).append(";\n");

					mStatus = response.getStatusLine().getStatusCode();
					notifyErrHandlesIfError(response);
					// The entity is read to the end so the connection can be reused for the next
					// file.
					consumeResponse(response);

					if (mStatus != STATUS_OK)
					{
						break;
					}

				} catch (Exception e)
				{
					// The exception message can be null; handlers receive it as given.
					notifyErrHandles(e.getMessage());
					break;
				}
			}

			return sb.toString();
		} else
		{
			notifyErrHandles("URL does not exist.");
			return null;
		}
	}

	/**
	 * get response
	 * 
	 * @return response body
	 */
	public InputStream GET()
	{
		StringBuilder msg = new StringBuilder();
		msg.append("GET(): ");
		InputStream content = null;
		HttpResponse response;
		StringBuilder url = new StringBuilder(mHttpPackage.getURL());
		String filename = mHttpPackage.getFilename();
		// The file name is appended to the package URL with exactly one separating slash.
		if (!url.toString().endsWith("/"))
			url.append("/");
		url.append(filename);
		mUrlExists = exists(url.toString());
		msg.append("request url: ").append(url.toString()).append(" ")
				.append(((mUrlExists) ? "" : "not") + " exists ");

		if (mUrlExists)
		{
			try
			{
				HttpGet getReq = new HttpGet(url.toString());
				response = mHttpClient.execute(getReq);
				StatusLine statusLine = response.getStatusLine();
				Log.d(TAG, "GET: " + mHttpPackage.getFilename() + ", Status: " + statusLine.toString());
				mStatus = statusLine.getStatusCode();
				if (mStatus != STATUS_OK)
				{
					msg.append("\n\t").append("current status code: ").append(mStatus)
							.append("\n\t").append("ok status code: ").append(STATUS_OK);
					Log.e(TAG, msg.toString());
					// Only a non-200 body is drained here; on success the caller owns the open
					// content stream and must read it.
					consumeResponse(response);
				} else
				{
					content = response.getEntity().getContent();
				}
				// Runs after the content is taken, so handlers also see a 200 response with the
				// stream still open.
				notifyErrHandlesIfError(response);

			} catch (Exception e)
			{
				notifyErrHandles(e.getMessage());
				e.printStackTrace();
			}
		} else
		{
			notifyErrHandles("URL does not exist.");
		}
		// Null on any error or non-200 status.
		return content;
	}

	private StringBuilder inputStreamToString(InputStream is)
	{
		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try
		{
			while ((line = rd.readLine()) != null)
			{
				// Line breaks are dropped; the lines are joined without separators.
				total.append(line);
			}
		} catch (IOException e)
		{
			// A body cut off while reading is no response.
			e.printStackTrace();
			return null;
		} finally
		{
			try
			{
				rd.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * send response back to registered Observer
	 */
	@Override
	public void run()
	{
		String response;
		if (mHttpPackage.isSend())
		{
			response = POST();
		} else
		{
			InputStream content = GET();
			// A failed GET, or a body that can't be read to its end, notifies observers with null.
			StringBuilder body = (content != null) ? inputStreamToString(content) : null;
			response = (body != null) ? body.toString() : null;
		}

		setChanged();
		notifyObservers(response);
	}

	public boolean urlExists()
	{
		return mUrlExists;
	}

	public int getStatus()
	{
		return mStatus;
	}

	public void consumeResponse(HttpResponse response)
	{
		try
		{
			// An entity without content throws here or a NullPointerException escapes, since only
			// IllegalStateException and IOException are caught.
			BufferedReader content = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			while (content.readLine() != null)
			{
			}
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
