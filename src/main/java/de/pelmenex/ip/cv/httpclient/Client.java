package de.pelmenex.ip.cv.httpclient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 
 * Client contains methods for preparing HttpPackage for the communication
 * with the server.
 * 
 *
 */

public class Client extends Observable implements Observer, HttpClient
{
	@SuppressWarnings("unused")
	final private static String TAG = "Client";

	/**
	 * Fixed values used by the static URL helpers; instance setters do not change them.
	 */
	final public static String DEFAULT_PROTOCOL = "http";

	final public static String DEFAULT_HOST = "192.168.173.1";

	final public static int DEFAULT_PORT = 8080;

	final public static String UPLOAD_PATH = "/upload";

	final public static String RESULT_PATH = "/result";

	final public static String NEWLINE = "\r\n";

	/**
	 * Semicolon-separated list of result file names, parsed by ResultFileList.
	 */
	public static ResultFileList DEFAULT_RESULT_FIFLES = new ResultFileList(
			"result-mesh.obj; texture.jpg; texture.mtl;");

	private String mHost;

	private String mUploadPath;

	private String mResultPath;

	private int mPort;

	private HttpErrorHandle mErrHandle;

	private boolean mUrlExists;

	private int mStatus;

	private HttpClient mHttpClient;

	private ResultFileList mResultFiles;

	public String getHost()
	{
		return this.mHost;
	}

	public void setHost(String host)
	{
		this.mHost = host;
	}

	public String getUploadPath()
	{
		return mUploadPath;
	}

	public void setUploadPath(String uploadPath)
	{
		this.mUploadPath = uploadPath;
	}

	public void setResultFiles(ResultFileList resultFiles)
	{
		this.mResultFiles = resultFiles;
	}

	public ResultFileList getResultFiles()
	{
		return mResultFiles;
	}

	public String getResultPath()
	{
		return mResultPath;
	}

	public void setResultPath(String resultPath)
	{
		this.mResultPath = resultPath;
	}

	public int getPort()
	{
		return this.mPort;
	}

	public void setPort(int port)
	{
		this.mPort = port;
	}

	public boolean urlExists()
	{
		return mUrlExists;
	}

	/**
	 * initialize Client with default parameters
	 * 
	 * @param obs
	 *            Observer, the observer is giving the result of the http
	 *            communication which is fulfilled in another thread.
	 */
	public Client(Observer obs, HttpErrorHandle errHandle)
	{
		// All defaults except the HTTP client, which is a new DefaultHttpClient per Client.
		this(obs, DEFAULT_HOST, UPLOAD_PATH, RESULT_PATH, DEFAULT_RESULT_FIFLES, DEFAULT_PORT, errHandle);
	}

	public Client(Observer obs, String host, String uploadPath, String resultPath, ResultFileList resultFiles, int port,
			HttpErrorHandle errHandle)
	{

		this.mHost = host;
		this.mUploadPath = uploadPath;
		this.mResultPath = resultPath;
		this.mResultFiles = resultFiles;
		this.mPort = port;
		this.mErrHandle = errHandle;
		// Every execute, getParams and getConnectionManager call below delegates to this client,
		// which setHttpClient can replace.
		this.mHttpClient = new DefaultHttpClient();
		addObserver(obs);
	}

	/**
	 * start http transmission in another thread of http POST method
	 * 
	 * @param files
	 *            array list of files which are going to send to server, multiple
	 *            files are currently supported
	 */
	public void post(ArrayList<File> files)
	{
		String uri = getURL(DEFAULT_PROTOCOL, mHost, mPort, mUploadPath, "");
		post(uri, files);
	}

	/**
	 * start http transmission in another thread of http POST method
	 * 
	 * @param file
	 *            file which is going to send to the server
	 */
	public void post(File file)
	{
		String uri = getURL(DEFAULT_PROTOCOL, mHost, mPort, mUploadPath, "");
		post(uri, file);
	}

	/**
	 * start http transmission in another thread of http POST method
	 * 
	 * @param url
	 *            url
	 * @param file
	 *            file which is to send to server
	 */
	public void post(String url, File file)
	{
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		post(url, files);
	}

	/**
	 * start http transmission in another thread of http POST method
	 * 
	 * @param url
	 *            url
	 * @param files
	 *            array list of files which are going to send to server, multiple
	 *            files are currently supported
	 */
	public void post(String url, ArrayList<File> files)
	{

		HttpPackage httpPackage = HttpPackage.POSTPackage(url, files);
		// Returns at once; the result arrives later through update() on the transmission thread,
		// not on the caller's thread.
		HttpTransmission.startHttpTransmissionThread(getHttpClient(), httpPackage, this, mErrHandle);
	}

	/**
	 * Always returns null; no GET request is issued.
	 */
	public String get(String url, ArrayList<File> files)
	{
		return null;
	}

	/**
	 * return URL of given path using default protocol, IP and port
	 */
	public static String getURL(String path)
	{
		return getURL(DEFAULT_PROTOCOL, DEFAULT_HOST, DEFAULT_PORT, path, "");
	}

	/**
	 * return URL of given protocol and IP
	 * 
	 * @param protocol
	 *            http, https or ftp
	 * @param host
	 *            IP Address, e.g. 192.168.1.1
	 * @return URL
	 */
	public static String getURL(String protocol, String host)
	{
		return getURL(protocol, host, -1, "", "");
	}

	/**
	 * return URL with default path for uploading, protocol, host and port
	 * 
	 * @return URL
	 */
	public static String getUploadURL()
	{
		return getURL(DEFAULT_PROTOCOL, DEFAULT_HOST, DEFAULT_PORT, UPLOAD_PATH, "");
	}

	public static String getResultURL(File resultFile)
	{
		String name = resultFile.getName();
		return getResultURL(name);
	}

	/**
	 * return URL with default path for downloading, protocol, host, port and
	 * resutl filename
	 * 
	 * @return URL
	 */
	public static String getResultURL(String resultFile)
	{
		return getURL(DEFAULT_PROTOCOL, DEFAULT_HOST, DEFAULT_PORT, RESULT_PATH, resultFile);
	}

	/**
	 * return URL with default path for downloading, protocol, host and port, if
	 * one wants to get file list on server
	 * 
	 * @return URL
	 */
	public static String getResultURLPATH()
	{
		return getURL(DEFAULT_PROTOCOL, DEFAULT_HOST, DEFAULT_PORT, RESULT_PATH, "");
	}

	/**
	 * return URL with given host, path, file, port
	 * 
	 * @param protocol
	 *            http, https or ftp
	 * @param host
	 *            IP Address, e.g. 192.168.1.1
	 * @param port
	 *            port, e.g. 8080
	 * @param path
	 *            path, e.g. /index.html
	 * @param file
	 *            filename, e.g. "something.txt"
	 * @return URL
	 */
	public static String getURL(String protocol, String host, int port, String path, String file)
	{
		StringBuilder sb = new StringBuilder();
		// Port -1, as getURL(protocol, host) gives, means none.
		sb.append(protocol).append("://").append(host);
		if (port != -1)
			sb.append(":").append(port);
		if (!path.equals(""))
		{
			if (!path.startsWith("/"))
				sb.append("/");
			sb.append(path);
		}

		if (!file.equals(""))
		{
			if (!file.startsWith("/"))
				sb.append("/");
			sb.append(file);
		}

		return sb.toString();
	}

	public int getStatus()
	{
		return mStatus;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Only HttpTransmission instances may be observed here; any other Observable throws
		// ClassCastException.
		HttpTransmission transmission = (HttpTransmission) observable;
		mUrlExists = transmission.urlExists();
		mStatus = transmission.getStatus();
		// Status and URL flag are copied before notifying, so observers reading getStatus() see
		// this transmission's values.
		setChanged();
		notifyObservers(data);
	}

	public HttpClient getHttpClient()
	{
		return mHttpClient;
	}

	public void setHttpClient(HttpClient httpClient)
	{
		this.mHttpClient = httpClient;
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException
	{
		return mHttpClient.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException,
			ClientProtocolException
	{
		return mHttpClient.execute(request, context);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException
	{
		return mHttpClient.execute(target, request);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException,
			ClientProtocolException
	{
		return mHttpClient.execute(request, responseHandler);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException,
			ClientProtocolException
	{
		return mHttpClient.execute(target, request, context);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException,
			ClientProtocolException
	{
		return mHttpClient.execute(request, responseHandler, context);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException,
			ClientProtocolException
	{
		return mHttpClient.execute(target, request, responseHandler);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
			HttpContext context)
			throws IOException, ClientProtocolException
	{
		return mHttpClient.execute(target, request, responseHandler, context);
	}

	@Override
	public ClientConnectionManager getConnectionManager()
	{
		return mHttpClient.getConnectionManager();
	}

	@Override
	public HttpParams getParams()
	{
		return mHttpClient.getParams();
	}

}
