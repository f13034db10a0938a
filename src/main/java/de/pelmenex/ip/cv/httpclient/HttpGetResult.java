package de.pelmenex.ip.cv.httpclient;

import android.util.Log;

import de.pelmenex.ip.cv.httpclient.files.HttpFileHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * <code>HttpGetResult</code> calls GET method on the server at specified time
 * interval. Result will be sent back to registered Observer. As soon as the
 * certain number of request was sent or every file has been downloaded the
 * class stop running and thread get killed. It has same methods as Thread
 * class.
 */
public class HttpGetResult extends Observable implements Runnable
{
	private static final String TAG = "HttpGetResult";

	private double mInterval;

	private ArrayList<String> mResultFiles;

	private Client mClient;

	private boolean mBusy;

	private String mUrl;

	private volatile boolean isRunning;

	private Thread mThread;

	private int mMaxRequests;

	private HttpErrorHandle mErrHandle;

	public static HttpGetResult startHttpGetResult(double interval, Client client, Observer obs, int maxRequests,
			String url, String resultFile, HttpErrorHandle errHandle)
	{
		ArrayList<String> resultFiles = new ArrayList<String>();
		resultFiles.add(resultFile);
		return startHttpGetResult(interval, client, obs, maxRequests, url, resultFiles, errHandle);
	}

	public static HttpGetResult startHttpGetResult(double interval, Client client, Observer obs, int maxRequests,
			String url, ArrayList<String> resultFiles, HttpErrorHandle errHandle)
	{
		HttpGetResult result = new HttpGetResult(interval, client, obs, maxRequests, url, resultFiles, errHandle);
		result.start();
		return result;
	}

	/**
	 * 
	 * @param interval
	 *            time interval for each request
	 * @param client
	 *            Instance of Class Client
	 * @param obs
	 *            Instance of Class Observer
	 * @param maxRequests
	 *            max. number of sending request to the server.
	 * @param url
	 *            URL
	 * @param resultFiles
	 *            array list of filenames which are going to be downloaded from
	 *            server
	 * @param errHandle
	 *            error handler
	 */
	public HttpGetResult(double interval, Client client, Observer obs, int maxRequests, String url,
			ArrayList<String> resultFiles,
			HttpErrorHandle errHandle)
	{
		super();
		mClient = client;
		// Milliseconds converted to nanoseconds for comparison with System.nanoTime(); 1800 gives
		// 1,800,000,000.
		mInterval = interval * 1000 * 1000;
		mBusy = true;
		mMaxRequests = maxRequests;
		mUrl = url;
		mResultFiles = resultFiles;
		addObserver(obs);
		mErrHandle = errHandle;
		mThread = new Thread(this);
	}

	public boolean hasReceivedFile(ArrayList<HttpFileHandler> receivedFiles, String filename)
	{
		for (HttpFileHandler httpFileHandler : receivedFiles)
		{
			if (httpFileHandler.getFilname().equals(filename))
				return true;
		}
		return false;
	}

	public ArrayList<HttpFileHandler> getFiles(ArrayList<HttpFileHandler> receivedFiles, ArrayList<String> downloadList)
	{
		ArrayList<HttpFileHandler> _receivedFiles = new ArrayList<HttpFileHandler>();

		for (String downloadFile : downloadList)
		{
			// Checked per file so stop() aborts between downloads, not during one.
			if (!this.isRunning)
				break;

			// Files already received in an earlier round are not requested again.
			if (hasReceivedFile(receivedFiles, downloadFile))
				continue;

			HttpPackage httpPackage = HttpPackage.GETPackage(mUrl, new File(downloadFile));
			HttpTransmission transmission = new HttpTransmission(mClient, httpPackage, null, mErrHandle);
			InputStream is = transmission.GET();

			HttpFileHandler httpFile = HttpFileHandler.fileFactory(is, httpPackage.getFilename());
			// Null or empty results are dropped, so that file is retried in the next round.
			if (httpFile != null && !httpFile.isEmpty())
			{
				Log.d(TAG, "file downloaded: " + httpFile.getFilname());
				_receivedFiles.add(httpFile);
			}
		}
		return _receivedFiles;
	}

	@Override
	public void run()
	{
		// Works on a copy so changes to the caller's list during the run do not affect the loop.
		ArrayList<String> resultFiles = new ArrayList<String>(mResultFiles);
		ArrayList<HttpFileHandler> receivedFiles = new ArrayList<HttpFileHandler>();
		ArrayList<HttpFileHandler> _receivedFiles = new ArrayList<HttpFileHandler>();
		int counter = 0;
		double now;
		mBusy = true;
		while (mBusy && isRunning)
		{
			counter++;
			now = System.nanoTime();

			_receivedFiles = getFiles(receivedFiles, resultFiles);

			// Observers get only the files new in this round, as an HttpFileHandler array.
			if (isRunning && !_receivedFiles.isEmpty())
			{
				setChanged();
				notifyObservers(_receivedFiles.toArray(new HttpFileHandler[0]));
			}

			receivedFiles.addAll(_receivedFiles);

			// if maxRequests is zero or less, unlimited request will be sent.
			mBusy = mMaxRequests <= 0 ? true : counter < mMaxRequests;
			// Ends once as many files are received as requested; the sizes are compared, not the
			// names.
			mBusy &= resultFiles.size() != receivedFiles.size();

			// Busy-waits until the interval has passed; sleep(0) yields but does not block, so
			// this keeps a core busy.
			while (((System.nanoTime() - now) < mInterval) && mBusy && isRunning)
			{
				try
				{
					Thread.sleep(0);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		// "finished" is always sent last, also after stop() or the request limit is reached.
		setChanged();
		notifyObservers("finished");
	}

	/**
	 * start running thread
	 */
	public void start()
	{
		// the underlying thread can be started only once
		this.isRunning = true;
		// Calling start() twice throws IllegalThreadStateException from Thread.
		this.mThread.start();
	}

	/**
	 * stop running thread
	 */
	public void stop()
	{
		// the thread ends once isRunning is reset to false
		this.isRunning = false;
	}

	public final void checkAccess()
	{
		mThread.checkAccess();
	}

	public ClassLoader getContextClassLoader()
	{
		return mThread.getContextClassLoader();
	}

	public long getId()
	{
		return mThread.getId();
	}

	public final String getName()
	{
		return mThread.getName();
	}

	public final int getPriority()
	{
		return mThread.getPriority();
	}

	public StackTraceElement[] getStackTrace()
	{
		return mThread.getStackTrace();
	}

	public Thread.State getState()
	{
		return mThread.getState();
	}

	public final ThreadGroup getThreadGroup()
	{
		return mThread.getThreadGroup();
	}

	public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler()
	{
		return mThread.getUncaughtExceptionHandler();
	}

	public void interrupt()
	{
		mThread.interrupt();
	}

	public final boolean isAlive()
	{
		return mThread.isAlive();
	}

	public final boolean isDaemon()
	{
		return mThread.isDaemon();
	}

	public boolean isInterrupted()
	{
		return mThread.isInterrupted();
	}

	public final void join() throws InterruptedException
	{
		mThread.join();
	}

	public final void join(long millis) throws InterruptedException
	{
		mThread.join(millis);
	}

	public final void join(long millis, int nanos) throws InterruptedException
	{
		mThread.join(millis, nanos);
	}

	public void setContextClassLoader(ClassLoader cl)
	{
		mThread.setContextClassLoader(cl);
	}

	public final void setDaemon(boolean isDaemon)
	{
		mThread.setDaemon(isDaemon);
	}

	public final void setName(String threadName)
	{
		mThread.setName(threadName);
	}

	public final void setPriority(int priority)
	{
		mThread.setPriority(priority);
	}

	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler)
	{
		mThread.setUncaughtExceptionHandler(handler);
	}

	@Override
	public String toString()
	{
		return mThread.toString();
	}
}
