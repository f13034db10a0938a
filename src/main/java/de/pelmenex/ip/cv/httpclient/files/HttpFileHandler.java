package de.pelmenex.ip.cv.httpclient.files;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * HttpFileHandler holds a file downloaded from the server, its name and its
 * bytes, until it is saved.
 * 
 */
public class HttpFileHandler
{
	final private static String TAG = "HttpFileHandler";

	private String mFilename;

	private byte[] mData;

	/**
	 * reads the response body to its end, which also frees the connection for
	 * the next request
	 * 
	 * @param is
	 *            response body, null if the request failed
	 * @param filename
	 *            name of the downloaded file
	 * @return the file, or null if there is no body or it can't be read
	 */
	public static HttpFileHandler fileFactory(InputStream is, String filename)
	{
		// No body gives null rather than an empty file, so callers must check for null before
		// isEmpty.
		if (is == null)
			return null;

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try
		{
			int length;
			while ((length = is.read(buffer)) != -1)
			{
				data.write(buffer, 0, length);
			}
		} catch (IOException e)
		{
			// The finally block below still closes the stream after this return.
			Log.e(TAG, "Couldn't read " + filename, e);
			return null;
		} finally
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				Log.e(TAG, "Couldn't close " + filename, e);
			}
		}
		// A failed close is only logged; the bytes already read are kept.
		return new HttpFileHandler(filename, data.toByteArray());
	}

	private HttpFileHandler(String filename, byte[] data)
	{
		mFilename = filename;
		mData = data;
	}

	public String getFilname()
	{
		return mFilename;
	}

	public boolean isEmpty()
	{
		return mData.length == 0;
	}

	/**
	 * writes the file under its name into the given folder
	 * 
	 * @param folder
	 *            folder
	 * @return whether the file was written
	 */
	public boolean save(File folder)
	{
		try
		{
			// An existing file of that name in the folder is overwritten.
			FileOutputStream fos = new FileOutputStream(new File(folder, mFilename));
			fos.write(mData);
			fos.close();
			return true;
		} catch (IOException e)
		{
			Log.e(TAG, "Couldn't save " + mFilename, e);
			return false;
		}
	}
}
