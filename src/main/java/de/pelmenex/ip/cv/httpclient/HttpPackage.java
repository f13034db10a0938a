package de.pelmenex.ip.cv.httpclient;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * HttpPackage holds method, URL and files of a request. HttpTransmission
 * executes the corresponding request.
 * 
 */
public class HttpPackage
{

	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";
	private ArrayList<File> mFiles;
	private String mUrl;
	private String mMethod;

	/**
	 * returns a http package with GET method
	 * 
	 * @param url
	 *            url
	 * @param file
	 *            file which is going to be downloaded from the server
	 * @return http packet with GET request
	 */
	public static HttpPackage GETPackage(String url, File file)
	{
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		return GETPackage(url, files);
	}

	/**
	 * returns a http package with GET method
	 * 
	 * @param url
	 *            url
	 * @param files
	 *            array list of files which are going to be downloaded from the
	 *            server
	 * @return http packet with GET request
	 */
	public static HttpPackage GETPackage(String url, ArrayList<File> files)
	{
		return new HttpPackage(url, METHOD_GET, files);
	}

	/**
	 * returns a http package with POST method
	 * 
	 * @param url
	 *            url
	 * @param files
	 *            array list of files which are going to be uplodead to the
	 *            server
	 * @return http packet with POST request
	 */
	public static HttpPackage POSTPackage(String url, ArrayList<File> files)
	{
		return new HttpPackage(url, METHOD_POST, files);
	}

	/**
	 * 
	 * @param url
	 *            URL
	 * @param method
	 *            method name, or POST or GET
	 * @param files
	 *            array list of files which are going to be downloaded or
	 *            uploaded to or from thes serve
	 */
	public HttpPackage(String url, String method, ArrayList<File> files)
	{
		init(url, method, files);
	}

	private void init(String url, String method, ArrayList<File> files)
	{
		this.mUrl = url;
		this.mMethod = method;
		this.mFiles = files;
		// Only checked when assertions are enabled; a GET package is expected to hold at most one
		// file.
		assert files.size() <= 1 || !mMethod.equals(METHOD_GET) : "Currently request of muliptle files are not allowed";
	}

	/**
	 * receives the attributes of the packet as an object array.
	 * 
	 * @param params
	 *            objects of packet, packet[0] = method, packet[1] = url,
	 *            packet[2] = files
	 */
	public HttpPackage(Object[] params)
	{
		// Order is method, URL, then the optional file list; the cast to ArrayList<File> is
		// unchecked.
		this.mMethod = (String) params[0];
		this.mUrl = (String) params[1];
		if (params.length > 2)
			this.mFiles = (ArrayList<File>) params[2];
		else
			this.mFiles = null;
	}

	/**
	 * @return check if the http packet is used for uploading
	 */
	public boolean isSend()
	{
		// Any method other than POST, including null, is treated as a download.
		return METHOD_POST.equals(mMethod);
	}

	/**
	 * @return the method of packet
	 */
	public String getMethod()
	{
		return this.mMethod;
	}

	/**
	 * @return the url of packet
	 */
	public String getURL()
	{
		return this.mUrl;
	}

	/**
	 * @return the array list of files of the packet
	 */
	public ArrayList<File> getFiles()
	{
		return this.mFiles;
	}

	/**
	 * @return the filename
	 */
	public String getFilename()
	{
		assert METHOD_GET.equals(mMethod) : "If request method is not GET, please use getFiels()";
		// Only the first file is used; an empty list throws IndexOutOfBoundsException.
		return this.mFiles.get(0).getName();
	}
}
