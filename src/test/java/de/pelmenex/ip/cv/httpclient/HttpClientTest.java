/*
 * Checks the HTTP client classes against a RecognitionServer on port 80, which each test starts in
 * setUp and stops in tearDown. One observer and one error handle append everything they receive to
 * mSeen and mErrors. The tests then assert on those lists. Fetches from /result go through
 * getResult, which starts an HttpGetResult and waits for it to end.
 */
package de.pelmenex.ip.cv.httpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pelmenex.ip.cv.httpclient.files.HttpFileHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest
{
	/**
	 * Files here are the ones RecognitionServer stored from a POST to /upload, so a name is found
	 * only after its upload.
	 */
	private static final String RESULT_URL = "http://127.0.0.1:80/result";

	private RecognitionServer mServer;

	/**
	 * Synchronized because the observer can be called from the HttpGetResult thread while the test
	 * thread reads the list.
	 */
	private final List<Object> mSeen = Collections.synchronizedList(new ArrayList<Object>());

	private final List<Object> mErrors = Collections.synchronizedList(new ArrayList<Object>());

	private final Observer mObserver = (observable, data) -> mSeen.add(data);

	private final HttpErrorHandle mErrHandle = res -> mErrors.add(res);

	@Before
	public void setUp() throws Exception
	{
		// Binding port 80 fails with an IOException if it is taken, and that fails the test here.
		mServer = new RecognitionServer(80);
	}

	@After
	public void tearDown()
	{
		// Frees port 80 so the next test's server can bind it.
		mServer.stop();
	}

	private HttpGetResult getResult(String filename, int maxRequests) throws InterruptedException
	{
		HttpGetResult result = HttpGetResult.startHttpGetResult(1, new Client(mObserver, mErrHandle), mObserver,
				maxRequests, RESULT_URL, filename, mErrHandle);
		// Waits at most ten seconds, so a thread that never ends leaves the asserts to see
		// whatever has arrived by then.
		result.join(10000);
		return result;
	}

	@Test
	public void resultFileListTakesTheNamesBetweenSemicolons()
	{
		assertEquals(Arrays.asList("result-mesh.obj", "texture.jpg", "texture.mtl"),
				Client.DEFAULT_RESULT_FIFLES.getList());
		ResultFileList list = new ResultFileList("a.txt");
		// Trimming removes the spaces, and the empty pieces between ";;" and after the last ";"
		// are dropped, which leaves two names.
		list.setList("  results.txt ;; b.png;");
		assertEquals(Arrays.asList("results.txt", "b.png"), list.getList());
	}

	@Test
	public void getURLPutsOneSlashBeforePathAndFile()
	{
		// "upload" and "/a.txt" are joined with exactly one slash, not two.
		assertEquals("http://host:8080/upload/a.txt", Client.getURL("http", "host", 8080, "upload", "/a.txt"));
	}

	@Test
	public void aFileThatIsThereArrivesOnceThenFinishedAndSavesItsBytes() throws Exception
	{
		File folder = Files.createTempDirectory("upload").toFile();
		File upload = new File(folder, "texture.mtl");
		byte[] bytes = "newmtl stone\r\nKd 0.5 0.5 0.5\n".getBytes(StandardCharsets.UTF_8);
		Files.write(upload.toPath(), bytes);
		// The upload runs asynchronously, so the file may not be on the server when getResult
		// starts asking.
		HttpTransmission.startHttpTransmission(new Client(mObserver, mErrHandle),
				HttpPackage.POSTPackage("http://127.0.0.1:80/upload", new ArrayList<File>(Arrays.asList(upload))),
				null, mErrHandle);

		// Allowing up to five requests gives the upload time to land before texture.mtl is found.
		getResult("texture.mtl", 5);

		// Exactly two notifications arrive: first the array of downloaded files, then the string
		// "finished".
		assertEquals(2, mSeen.size());
		HttpFileHandler[] files = (HttpFileHandler[]) mSeen.get(0);
		assertEquals(1, files.length);
		assertEquals("finished", mSeen.get(1));
		File saved = Files.createTempDirectory("saved").toFile();
		assertTrue(files[0].save(saved));
		// The CRLF and LF bytes must come through the upload, the download and the save unchanged.
		assertArrayEquals(bytes, Files.readAllBytes(new File(saved, "texture.mtl").toPath()));
		assertTrue(mErrors.isEmpty());
	}

	@Test
	public void postUploadsToTheClientsOwnPortAndPath() throws Exception
	{
		File upload = Files.createTempFile("photo", ".jpg").toFile();
		Client client = new Client(mObserver, "127.0.0.1", "/upload", "/result", Client.DEFAULT_RESULT_FIFLES, 80,
				mErrHandle);

		client.post(upload);

		// Polls up to 50 times at 100 ms, about five seconds, for a first notification before the
		// status is read.
		for (int i = 0; i < 50 && mSeen.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(200, client.getStatus());
		assertTrue(mErrors.isEmpty());
	}

	@Test
	public void aMissingFileIsAskedForUpToTheRequestLimitThenFinished() throws Exception
	{
		getResult("results.txt", 3);

		assertEquals(Arrays.asList((Object) "finished"), mSeen);
		// Nothing was uploaded, so each of the three requests gets a 404 and an error, and after
		// the limit only "finished" is reported.
		assertEquals(3, mErrors.size());
		for (Object error : mErrors)
			assertEquals(404, ((HttpResponse) error).getStatusLine().getStatusCode());
	}
}
