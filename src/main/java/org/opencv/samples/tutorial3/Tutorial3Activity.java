/*
 * Runs a camera preview in which two touches save two photos into a folder on external storage,
 * then uploads that folder's images to a recognition server and shows what it sends back. The
 * second touch starts a one-second timer; its sixth tick calls finalEnvio, which hands every .jpg
 * and .png in the folder to the Client. The Client reports success through update(), which starts
 * polling for a results.txt file with HttpGetResult. The first saved download is parsed into three
 * lines, stored in the default preferences and shown by starting Final. The server address comes
 * from a text file fetched at startup and cached under the preference key "ip". The class also
 * holds OpenCV SIFT matching routines, a hand-built multipart upload and a Mat-to-JSON converter
 * that the touch flow does not call.
 */
package org.opencv.samples.tutorial3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.pelmenex.ip.cv.httpclient.Client;
import de.pelmenex.ip.cv.httpclient.HttpErrorHandle;
import de.pelmenex.ip.cv.httpclient.HttpGetResult;
import de.pelmenex.ip.cv.httpclient.files.HttpFileHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import mpi.cbg.fly.Feature;
import mpi.cbg.fly.SIFT;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Scalar;
import org.opencv.features2d.DMatch;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FeatureDetector;
import org.opencv.features2d.Features2d;
import org.opencv.features2d.KeyPoint;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Acts as the OpenCV frame listener, the touch listener of the camera view, an Observer of the
 * Client and of HttpGetResult, and the error callback for HTTP requests.
 */
public class Tutorial3Activity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2,
		View.OnTouchListener, Observer, HttpErrorHandle {

	private static final String TAG = "OCVSample::Activity";
	private String resultado_texto = "";

	
	/**
	 * The first three lines of the downloaded results.txt, filled by leerArchivo and written to
	 * preferences by mostrarResultados; they stay null until a result has been read.
	 */
	public String lineNumber;
	public String lineName;
	public String lineDescription;
	/**
	 * javaUpload asks the server for a result only when this equals 2; finalEnvio leaves it at 2.
	 */
	private int numeroImagen = 0;
	/**
	 * Folder under external storage that holds the photos and the downloaded results. carpeta,
	 * btnUploadClicked, leerArchivo and update build paths from it, but onTouch spells the same
	 * name as a literal, so both must change together.
	 */
	private String directorioFotos = "kth_photos";

	private Tutorial3View mOpenCvCameraView;
	private List<Camera.Size> mResolutionList;
	private MenuItem[] mEffectMenuItems;
	private SubMenu mColorEffectsMenu;
	private MenuItem[] mResolutionMenuItems;
	private SubMenu mResolutionMenu;

	private ImageView mView;
	private Bitmap mPicture;
	private boolean mConfigFileSent;
	private EditText mETPathResults;
	private EditText mETResultFile;
	private EditText mETResultURL;
	private MenuItem[] mSettingsMenuItems;
	private SubMenu settings;
	private HttpGetResult mHttpGetResult;
	private ArrayList<String> mResultFileList;

	/**
	 * Posts the images and notifies this activity through update(); leerArchivo replaces it with a
	 * fresh instance once a result has been read.
	 */
	private Client mClient;
	private ProgressDialog mProgressDialog;

	private static final int BUFFER_SIZE = 1024;
	private static final String CR_LF = "\r\n";
	private static final String TWO_DASHES = "--";
	private static final String FIELD_SEP = ": ";

	/**
	 * Alphabet the multipart boundary is drawn from: letters, digits, dash and underscore.
	 */
	private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	/**
	 * Random multipart boundary chosen once per process and shared by every javaUpload request,
	 * both in the Content-Type header and between the parts.
	 */
	private static final String BOUNDARY;
	static {
		StringBuilder buffer = new StringBuilder();
		Random rand = new Random();
		// nextInt(11) returns 0 to 10, so the boundary is 30 to 40 characters long.
		int count = rand.nextInt(11) + 30; // a random size from 30 to 40
		for (int i = 0; i < count; i++) {
			buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		BOUNDARY = buffer.toString();
		Log.i("info", BOUNDARY);
	}

	private static final int PICTURE_RESULT = 9;

	Handler handler1;
	TimerTask tarea1;
	Timer timer1;

	Handler handler3;
	TimerTask tarea2;
	Timer timer2;

	/* Imagenes */
	private ImageView fotoFinal;
	private Bitmap bmpimg1;
	private Bitmap bmpimg2;
	private String fotoProceso;

	private static Scalar RED = new Scalar(255, 0, 0);
	private static Scalar GREEN = new Scalar(0, 255, 0);
	/**
	 * Static OpenCV objects written by the worker thread in procesarSIFT2; each run replaces them,
	 * so two runs at once would overwrite each other's data.
	 */
	private static FeatureDetector detector;
	private static DescriptorExtractor DescExtractor;
	private static DescriptorMatcher matcher;
	private static Mat img1;
	private static Mat img2;
	private static MatOfKeyPoint keypoints;
	private static MatOfKeyPoint dupkeypoints;
	private static Mat descriptors;
	private static Mat dupDescriptors;
	private static MatOfDMatch matches;
	private static MatOfDMatch matches12;
	private static MatOfDMatch matches21;
	private static MatOfDMatch good_matches;
	private static MatOfDMatch matches_final_mat;

	Message msg = new Message();
	/**
	 * Built when the activity is constructed, which happens on the main thread, so its callback
	 * and the handler1 it creates both run on the main looper.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		// Only messages with arg1 == 1 start the timer; anything else is ignored. Returning false
		// tells Handler that the callback did not consume the message.
		@Override
		public boolean handleMessage(Message msg) {

			// Arranca un temporizador que llama a hazTiempo() cada segundo
			if (msg.arg1 == 1) {
				Log.d("activity", "debug - handler contadorMaqueta");

				// TimerTask.run executes on the Timer's own thread, so each tick is posted back
				// through this main-thread Handler. That way hazTiempo, and finalEnvio after it,
				// run on the UI thread and may touch views.
				handler1 = new Handler();
				tarea1 = new TimerTask() {
					public void run() {
						handler1.post(new Runnable() {
							public void run() {
								hazTiempo();

							}
						});
					}
				};

				Log.d("activity", "debug - iniciado proceso timer");
				timer1 = new Timer();
				// Delay 0 makes the first tick fire at once and then every 1000 ms, so hazTiempo's
				// sixth call, the one that uploads, lands about five seconds after the second
				// photo.
				timer1.schedule(tarea1, 0, 1 * 1000);

			}
			return false;
		}
	});

	private boolean leer = false;

	Message msg2 = new Message();
	/**
	 * Reacts to the second photo by showing "Wait..." in the textInfo view; handler3 exists only
	 * to route that view change through the main looper.
	 */
	Handler handler2 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg2) {

			if (msg2.arg1 == 1) {
				Log.d("activity", "debug - handler contadorMaqueta");

				// handleMessage already runs on this Handler's thread, and the post queues the
				// text change once more on the same looper.
				handler3 = new Handler() {
					public void handleMessage(Message msg3) {
						handler3.post(new Runnable() {
							public void run() {
								((TextView) findViewById(R.id.textInfo))
										.setText("Wait...");

							}
						});
					}
				};
				handler3.sendEmptyMessage(0);

				Log.d("activity", "debug - iniciado proceso timer");

			}
			return false;
		}
	});

	/* Fin imagenes */

	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		// Fired from initAsync in onResume. Touches are handled only after OpenCV reports success,
		// because that is when the touch listener is attached.
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS: {
				Log.i(TAG, "OpenCV loaded successfully");

				// Starts the camera frames, which onPause and onDestroy stop again with
				// disableView.
				mOpenCvCameraView.enableView();
				mOpenCvCameraView.setOnTouchListener(Tutorial3Activity.this);

			}
				break;
			default: {
				super.onManagerConnected(status);
			}
				break;
			}
		}
	};

	/**
	 * Paths of the two photos. They are static, so they survive the activity being recreated
	 * within the same process; the SIFT routines read them as well.
	 */
	private static String foto1;
	private static String foto2;
	/**
	 * Message codes for mHandler. Its switch has only a default branch, so all three end the same
	 * way.
	 */
	private static final int MEMORY_ERROR = 1;
	private static final int ERROR = 2;
	private static final int OK = 0;
	/**
	 * Touch counter: 1 means the next touch takes the first photo and 2 the second; 3 or more
	 * means touches are ignored until finalEnvio resets it to 1. Being static, it also survives
	 * activity recreation.
	 */
	private static int nPulsacion = 1;

	static {
		// Loads OpenCV from the app package. Only if that succeeds are the nonfree libraries,
		// which hold SIFT, and the Java bindings loaded; on failure nothing else is loaded.
		if (!OpenCVLoader.initDebug()) {
			// Handle initialization error
		} else {
			// Load needed libraries for SIFT algorithm
			System.loadLibrary("nonfree");
			System.loadLibrary("nonfree_jni");
			System.loadLibrary("opencv_java");
		}
	}

	public Tutorial3Activity() {
		Log.i(TAG, "Instantiated new " + this.getClass());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the camera view, checks the network once, starts fetching the server address in
		// the background and makes sure the photo folder exists.
		Log.i(TAG, "called onCreate");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.tutorial3_surface_view);

		mOpenCvCameraView = (Tutorial3View) findViewById(R.id.tutorial3_activity_java_surface_view);
		mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
		mOpenCvCameraView.setCvCameraViewListener(this);

		Log.d(TAG, "debug - onCreate");

		// Stored under the keys "heigth" and "width" exactly as spelled, so readers of these
		// preferences must use the same keys.
		int height = 640;
		int width = 480;
		SaveInt("heigth", height, this);
		SaveInt("width", width, this);

		/* Comprobamos si hay Internet */
		hayConexion = isNetworkAvailable();

		// hayConexion is computed only here, so onTouch keeps using this snapshot even if the
		// network changes later.
		if (hayConexion) {
			Log.d("activity", "debug - Internet connection Ok");
			Toast.makeText(this, "Touch the screen to snap the first photo...",
					Toast.LENGTH_SHORT).show();

		} else {
			Log.d("activity", "debug - No Internet connection");
			Toast.makeText(
					this,
					"There's no Internet connection, so you'll not be able to use it. Exiting...",
					Toast.LENGTH_SHORT).show();
			// finish() only schedules closing; the rest of onCreate still runs, so the Client is
			// created and ipServer is started anyway.
			finish();
		}

		// The activity is passed twice, first as Context and then, going by the constructor
		// arguments, as the error handler; update() shows it also receives the Client's
		// notifications.
		mClient = new Client(this, this);

		/* Obtener IP del servidor, fuera del hilo de la interfaz */
		new Thread(new Runnable() {
			// Android forbids network I/O on the main thread, so the address lookup runs on its
			// own thread. Until it stores "ip", readers fall back to their hard-coded defaults.
			public void run() {
				ipServer();
			}
		}).start();
		// Makes sure the folder exists before any photo is written to it.
		carpeta();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the camera while paused; onResume reloads OpenCV, and the loader callback
		// enables the view again.
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, so the loader callback, and with it enableView and the touch
		// listener, runs again after each pause.
		OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_9, this,
				mLoaderCallback);
	}

	public void onDestroy() {
		super.onDestroy();
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
	}

	public void onCameraViewStarted(int width, int height) {

	}

	public void onCameraViewStopped() {
	}

	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		// Frames are returned unchanged, so the preview shows the raw RGBA camera image.
		return inputFrame.rgba();
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which the null check turns into
	 * false.
	 */
	private boolean isNetworkAvailable() {
		Log.d(TAG, "debug - isNetworkAvailable");
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Online flag set once in onCreate and read by onTouch.
	 */
	boolean hayConexion;

	/**
	 * Each touch builds foto<N>.jpg from the counter. Touch 1 saves foto1.jpg; touch 2 saves
	 * foto2.jpg and starts both handlers. Returning false leaves the event unconsumed.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "onTouch event");

		if (!hayConexion) {
			Toast.makeText(this,
							"There's no Internet connection. Check and try again.",
							Toast.LENGTH_SHORT).show();
		} else {

			// The counter is part of the file name, so every pair overwrites foto1.jpg and
			// foto2.jpg.
			String path = Environment.getExternalStorageDirectory()
				.getPath() + "/kth_photos/foto"+nPulsacion+".jpg";
			
			// Guards the camera so a third or later touch, before the reset in finalEnvio, takes
			// no picture.
			if (nPulsacion <= 2) {
				Log.d(TAG, "debug - foto #" + nPulsacion + " tomada.");
				mOpenCvCameraView.takePicture(path);

			}
			
			Log.d("activity", "debug - nPulsacion = " + nPulsacion);
			
			if (nPulsacion == 1) {
				Toast.makeText(this, "Touch to snap the second photo...",
						Toast.LENGTH_SHORT).show();
				foto1 = path;
				Log.d("activity", "debug - foto1: " + foto1);
				Log.d("activity", "debug - nPulsacion = " + nPulsacion);
				// Advances to 2 so the next touch takes the second photo.
				nPulsacion++;

			} else if (nPulsacion == 2) {
				Toast.makeText(this, "Please wait...",
						Toast.LENGTH_SHORT).show();
				foto2 = path;
				Log.d("activity", "debug - foto2: " + foto2);
				Log.d("activity", "debug - nPulsacion = " + nPulsacion);
				// Moves the counter to 3, which blocks further pictures until finalEnvio sets it
				// back to 1.
				nPulsacion++;
				final Message msgTmp = new Message();
				msgTmp.arg1 = 1;
				// The messages are sent from short-lived threads, but both Handlers deliver them
				// on the main looper, where handler starts the timer and handler2 shows "Wait...".
				new Thread() {
					public void run() {
						msgTmp.arg1 = 1;
						handler.sendMessage(msgTmp);
					}
				}.start();
				final Message msgTmp1 = new Message();
				msgTmp1.arg1 = 1;
				new Thread() {
					public void run() {
						msgTmp1.arg1 = 1;
						handler2.sendMessage(msgTmp1);
					}
				}.start();

			}

		}
		return false;
	}

	/**
	 * Runs on the main thread after the sixth timer tick. It sets the upload globals, uploads the
	 * folder and resets the touch counter for the next pair.
	 */
	public void finalEnvio() {

		Log.d("activity", "debug - foto1: " + foto1);
		Log.d("activity", "debug - foto2: " + foto2);
		Log.d(TAG, "debug - Upload");
	 	
	 	/* --- Aquí se comienza a subir las fotos --- */
	 	numeroImagen = 1;
	    // UPLOAD_FILE and nombreImagen end up holding the second photo and "image2.jpg"; they are
	    // read by javaUpload and apacheUpload, not by btnUploadClicked.
	    UPLOAD_FILE = foto1;
	    nombreImagen = "image1.jpg";
	    numeroImagen = 2;
	    UPLOAD_FILE = foto2;
	    nombreImagen = "image2.jpg";
		// Uploads every .jpg and .png in the photo folder through the Client, not just the two
		// paths above.
		btnUploadClicked();
		
		nPulsacion++;
		// The increment just before is overwritten here; the counter always ends at 1, so the next
		// touch starts a new pair.
		nPulsacion = 1;
		handler.removeCallbacks(tarea1);
		

	}

	/**
	 * Tick counter of the upload timer, reset to 0 once the upload has started.
	 */
	int t = 0;

	/**
	 * Counts timer ticks. The first tick makes t 1, and the sixth makes t 6, which is greater than
	 * 5, so the timer is cancelled before finalEnvio runs and it cannot fire twice.
	 */
	public void hazTiempo() {
		Log.d(TAG, "debug - hazTiempo... " + t);

		t++;

		if (t > 5) {
			Log.d(TAG, "debug - finaliza el envío");
			timer1.cancel();
			tarea1.cancel();

			finalEnvio();

			t = 0;

		}
	}

	private boolean pulsacion = false;

	/**
	 * Writes the bitmap as sift01.png in the root of external storage, replacing any earlier file.
	 * A failure is only logged.
	 */
	private void storeImage(Bitmap image) {
		String filename = Environment.getExternalStorageDirectory().getPath()
				+ "/sift01.png";

		Log.d("activity", "filename photo: " + filename);

		File mediaFile = new File(filename);
		try {
			FileOutputStream fos = new FileOutputStream(mediaFile);
			// PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
	}

	/**
	 * Writes a match image to sift_result.png in the public Pictures folder, replacing the
	 * previous result each time.
	 */
	public void SaveImage(Mat mat) {
		Log.d("activity", "SaveImage");
		Mat mIntermediateMat = new Mat();
		// Highgui.imwrite expects BGR channel order, so the RGBA input is converted to a 3-channel
		// BGR copy first.
		Imgproc.cvtColor(mat, mIntermediateMat, Imgproc.COLOR_RGBA2BGR, 3);

		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String filename = "sift_result.png";
		File file = new File(path, filename);

		filename = file.toString();
		// imwrite returns false instead of throwing when the file cannot be written, so the
		// outcome is only visible in the log.
		Boolean bool = Highgui.imwrite(filename, mIntermediateMat);

		if (bool == true)
			Log.d(TAG, "SUCCESS writing image to external storage in "
					+ filename);
		else
			Log.d(TAG, "Fail writing image to external storage");
	}

	/**
	 * Single-run SIFT matcher. The argument appears only in log messages, while the two images are
	 * read from the fixed paths below. The local Mats and matcher shadow the static fields of the
	 * same names, which stay untouched.
	 */
	public void procesarSIFT(String fichero) {

		Log.d("activity", "La imagen a procesar es: " + fichero);

		Mat img1 = new Mat();
		Mat img2 = new Mat();

		// An unreadable file gives an empty Mat, which is only logged; the detectors below then
		// run on it inside the try.
		String filename = "/storage/emulated/0/img7.jpg";
		img1 = Highgui.imread(filename, Highgui.CV_LOAD_IMAGE_GRAYSCALE);
		if (img1.empty())
			Log.d("activity", "No se ha podido cargar la imagen: " + fichero);
		filename = "/storage/emulated/0/img8.jpg";
		img2 = Highgui.imread(filename, Highgui.CV_LOAD_IMAGE_GRAYSCALE);
		if (img2.empty())
			Log.d("activity", "No se ha podido cargar la imagen: " + fichero);

		Log.d("activity", "Imágenes cargadas.");
		Log.d("activity", "Tamaño imagen: " + img1.size());

		try {
			/* Method FeatureDetector::detect */
			Log.d("activity", "Inicio Step 1");
			MatOfKeyPoint keypoints1 = new MatOfKeyPoint();
			MatOfKeyPoint keypoints2 = new MatOfKeyPoint();
			Log.d("activity", "Inicializados los keypoints");
			FeatureDetector detector = FeatureDetector.create(FeatureDetector.SIFT);
			Log.d("activity", "Activado SIFT");
			detector.detect(img1, keypoints1);
			Log.d("activity", "detect 1");
			detector.detect(img2, keypoints2);
			Log.d("activity", "detect 2");
			
			Log.d("activity", "Fin Step 1");
			
			/* Method DescriptorExtractor::compute */
			Log.d("activity", "Inicio Step 2");
			DescriptorExtractor extractor = DescriptorExtractor.create(DescriptorExtractor.SIFT);
			Mat descriptor1 = new Mat();
			Mat descriptor2 = new Mat();
			extractor.compute(img1, keypoints1, descriptor1);
			extractor.compute(img2, keypoints2, descriptor2);

			Log.d("activity", "Fin Step 2");
			
			/* Method DMatcher */
			
			Log.d("activity", "Inicio Step 3");
			/* Emparejamiento de descriptores con FLANN en ambos sentidos */
			DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
			MatOfDMatch matches12 = new MatOfDMatch();
			MatOfDMatch matches21 = new MatOfDMatch();
			MatOfDMatch good_matches = new MatOfDMatch();			
			// Matches are computed in both directions, but only the first-to-second list goes
			// through the distance filter below.
			matcher.match(descriptor1, descriptor2, matches12);
			matcher.match(descriptor2, descriptor1, matches21);	
			Log.d("activity", "Fin Step 3");
		
			
			/* Filtrar emparejamientos por distancia */
			
			List<DMatch> matches12list = matches12.toList();
			List<DMatch> matches12_final = new ArrayList<DMatch>();
			List<DMatch> matches21list = new ArrayList<DMatch>();
			List<DMatch> good_matchesList = new ArrayList<DMatch>();
			for (int i = 0; i < matches12list.size(); i++) {
				// Keeps a match only if its descriptor distance is at most 10.0; a match at 10.0
				// is kept and one at 10.5 is dropped.
				if (matches12list.get(i).distance <= 10.0) {
					matches12_final.add(matches12.toList().get(i));
				}
			}
			MatOfDMatch matches_final_mat = new MatOfDMatch();
			matches_final_mat.fromList(matches12_final);	
			
			/* Method Features2d::drawMatches  */

			Log.d("activity", "Inicio Step 4");
			Mat resultado = new Mat();
			// Draws both grayscale images side by side with lines between the kept matches, and
			// SaveImage stores the result.
			Features2d.drawMatches(img1, keypoints1, img2, keypoints2, matches_final_mat,resultado);
			SaveImage(resultado);
			Log.d("activity", "Fin Step 4");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("activity", "catch 1");
		} catch (OutOfMemoryError e) {
			Log.d("activity", "catch 2");
		}

		finally {
			Log.d("activity", "finally");
		}
	}

	/**
	 * Runs SIFT on foto1 and foto2 on a worker thread under a progress dialog. Matches are
	 * cross-checked, and the verdict and elapsed time go to preferences. Result is then opened by
	 * mHandler once the worker reports back.
	 */
	public void procesarSIFT2() {

		final long startTime = System.currentTimeMillis();
		mProgressDialog = ProgressDialog.show(Tutorial3Activity.this, "Please wait",
		"Processing of SIFT Algorithm...");
		SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Minimum match count for a possible duplicate, read from preferences with a default of
		// 100. It is final so the worker thread can read it.
		final int mm = mSharedPreference.getInt("minmatches", 100);
		Log.d(TAG, "DEBUG: minmatches = "+mm);
		int di = mSharedPreference.getInt("distance", 100);
		Log.d(TAG, "DEBUG: distance = "+di);
		new Thread(new Runnable() {
			public void run() {
				// Starts as OK. An Exception leaves it as OK and an OutOfMemoryError turns it into
				// MEMORY_ERROR. The finally block always sends it, so the dialog is dismissed on
				// every path.
				Message msg = mHandler.obtainMessage(OK);
				try {
					img1 = new Mat();
					img2 = new Mat();

					img1 = Highgui.imread(foto1,Highgui.CV_LOAD_IMAGE_GRAYSCALE);
					if (img1.empty())
						Log.d("activity", "No se ha podido cargar la imagen: ");
					img2 = Highgui.imread(foto2,Highgui.CV_LOAD_IMAGE_GRAYSCALE);
					if (img2.empty())
						Log.d("activity", "No se ha podido cargar la imagen: ");

					Log.d("activity", "debug - Imagenes cargadas.");
					Log.d("activity", "debug - Tamaño imagen: " + img1.size());

					detector = FeatureDetector.create(FeatureDetector.SIFT);
					DescExtractor = DescriptorExtractor.create(DescriptorExtractor.SIFT);

					matcher = DescriptorMatcher
							.create(DescriptorMatcher.FLANNBASED);

					keypoints = new MatOfKeyPoint();
					dupkeypoints = new MatOfKeyPoint();
					descriptors = new Mat();
					dupDescriptors = new Mat();
					matches = new MatOfDMatch();
					matches12 = new MatOfDMatch();
					matches21 = new MatOfDMatch();

					detector.detect(img1, keypoints);
					Log.d("activity", "debug - number of query keypoints: "
							+ keypoints.size());

					detector.detect(img2, dupkeypoints);
					Log.d("activity", "debug - number of dup keypoints: "
							+ dupkeypoints.size());

					DescExtractor.compute(img1, keypoints, descriptors);
					Log.d("activity", "debug - number of descriptors: "
							+ descriptors.size());

					DescExtractor.compute(img2, dupkeypoints, dupDescriptors);
					Log.d("activity", "debug - number of dupDescriptors: "
							+ dupDescriptors.size());

					Log.d("activity", "debug - antes matcher.match");

					// matches21 holds one best match for every descriptor of the second image, in
					// row order, so its index i belongs to second-image keypoint i; the
					// cross-check relies on that.
					matcher.match(descriptors, dupDescriptors, matches12);
					matcher.match(dupDescriptors, descriptors, matches21);

					Log.d("activity", "debug - después matcher.match");

					Log.d("activity",
							"debug - matches size:" + matches.size());

					Log.d("activity", "debug - matToJSON: ");

					for (int i = 0; i < descriptors.cols(); i++) {
						for (int j = 0; j < descriptors.rows(); j++) {
						}
					}
					Log.d("activity",
							"debug - Info about descriptors - cols x rows: "
									+ descriptors.cols() + " x "
									+ descriptors.rows());

					/* Inicio Cross Match Filter */

					// CrossCheck based on Bidirectional matching
					List<DMatch> matchesList = matches12.toList();
					List<DMatch> matchesList21 = matches21.toList();
					List<DMatch> matches_final = new ArrayList<DMatch>();
					// Keeps a match only when each image's keypoint is the other's best match. For
					// example, forward 3→7 is kept if matches21[7] points back to 3, and dropped
					// if it points to 5.
					for (int i = 0; i < matchesList.size(); i++) {
						DMatch forward = matchesList.get(i);
						DMatch backward = matchesList21.get(forward.trainIdx);
						if (backward.trainIdx == forward.queryIdx) {
							matches_final.add(forward);
						}
					}
					Mat resultado = new Mat();

					matches_final_mat = new MatOfDMatch();
					matches_final_mat.fromList(matches_final);
					
					/* Imprimir imagen emparejamiento */
					MatOfByte drawnMatches = new MatOfByte();
					Features2d.drawMatches(img1, keypoints, img2, dupkeypoints,
										matches_final_mat, resultado);

					// The image with the cross-checked matches is written to sift_result.png.
					SaveImage(resultado);
					
					/* Fin Cross Match Filter */
					
					
					/* Escribir en fichero log del emparejamiento */
					
					List<DMatch> finalMatchesList = matches_final_mat.toList();
					
					String responsekeypoint1 = "";
					// Every keypoint's toString is joined with no separator, so the dumps for
					// matcher1.txt and matcher2.txt are each one long line.
					List<KeyPoint> m1 = keypoints.toList();
					for (int j=0; j< m1.size() ; j++){
						
						responsekeypoint1 += m1.get(j).toString();
					
					}
					String responsekeypoint2 = "";
					List<KeyPoint> m2 = dupkeypoints.toList();
					for (int j=0; j< m2.size() ; j++){
						
						responsekeypoint2+= m2.get(j).toString();
					
					}	
					
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					String filename1 = "matcher1.txt";
					File file1 = new File(path, filename1);
					filename1 = file1.toString();
					
					// appendLog recreates the file, so matcher1.txt and matcher2.txt contain only
					// this run's keypoints.
					appendLog(responsekeypoint1, filename1);
						
					String filename2 = "matcher2.txt";
					File file2 = new File(path, filename2);
					filename2 = file2.toString();
					
					appendLog(responsekeypoint2, filename2);
					
					/* Fin escribir log */
					
					
					/* Evaluar el número de emparejamientos */
					int matchesFound = finalMatchesList.size();
					final long endTime = System.currentTimeMillis();
					long difference = (endTime - startTime);
					// Integer division truncates, so 2,500 ms shows as "2s". The untruncated
					// milliseconds are saved under "time".
					difference = difference / 1000;
					
					SaveLong("time", endTime - startTime);
					
					// Strictly greater: with the default of 100, 101 cross-checked matches read as
					// a possible duplicate, and exactly 100 reads as not similar.
					if (matchesFound > mm) {
						Log.d("activity",
								"debug - matches were found. possible duplicate.");
						
						SaveString("resultado_texto", "Possible duplicate - Time: " + difference + "s.");
					} else {
						Log.d("activity",
								"debug - matches were found. images arent similar.");
						
						SaveString("resultado_texto", "Images aren't similar - Time: " + difference + "s.");
					}

				} catch (Exception e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
					// OutOfMemoryError is not an Exception, so it needs its own catch to still
					// reach the finally block and release the dialog.
					msg = mHandler.obtainMessage(MEMORY_ERROR);
				} finally {
					mHandler.sendMessage(msg);
				}
				

			}
		}).start();


	}

	/**
	 * Despite the name, an existing file is deleted and recreated first, so after the call the
	 * file holds only this text plus a line break.
	 */
	public void appendLog(String text, String fileName)
	{   
	   File logFile = new File(fileName);
	   if (!logFile.exists())
	   {
	      try
	      {
	         logFile.createNewFile();
	      } 
	      catch (IOException e)
	      {
	         e.printStackTrace();
	      }
	   } else {
		   // Deleting and recreating the file empties it, which makes the append flag below start
		   // from an empty file.
		   logFile.delete();   
		   try
	      {
	         logFile.createNewFile();
	      } 
	      catch (IOException e)
	      {
	         e.printStackTrace();
	      }
	   }
	   try
	   {
	      //BufferedWriter for performance, true to set append to file flag
	      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	      // A failure to create or write the file is only printed; the caller is not told.
	      buf.write(text);
	      buf.newLine();
	      buf.close();
	   }
	   catch (IOException e)
	   {
	      e.printStackTrace();
	   }
	}

	
	/* SIFT */
	private void processSIFT(final Bitmap bMap) {
		// Alternative SIFT path using the pure-Java SIFT library: it finds features in the bitmap
		// and draws them onto it, then mHandler dismisses the dialog and opens Result.
		mProgressDialog = ProgressDialog.show(Tutorial3Activity.this, "Please wait",
				"Processing of SIFT Algorithm...");

		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage(OK);
				try {
					// SIFT.getFeatures receives plain RGB ints with the alpha byte cleared by
					// toPixelsTab.
					int[] pixels = toPixelsTab(bMap);
					Log.d("activity", "Datos imagen: ancho " + bMap.getWidth()
							+ " alto " + bMap.getHeight());
					// Width and height must match the array, which toPixelsTab filled row by row
					// with stride equal to the width.
					Vector<Feature> features = SIFT.getFeatures(
							bMap.getWidth(), bMap.getHeight(), pixels);
					// Out image as new canvas
					Canvas c = new Canvas(bMap);
					// Canvas(Bitmap) draws into the bitmap itself, so bMap must be mutable; an
					// immutable bitmap makes the Canvas constructor throw, which ends up as ERROR.
					for (Feature f : features)
						drawFeature(c, f.location[0], f.location[1], f.scale,
								f.orientation);
					msg = mHandler.obtainMessage(OK);
				} catch (Exception e) {
					e.printStackTrace();
					msg = mHandler.obtainMessage(ERROR);

				} catch (OutOfMemoryError e) {
					msg = mHandler.obtainMessage(MEMORY_ERROR);
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage can dismiss the dialog and
	 * start Result even when the message comes from a worker thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message code takes this branch. mProgressDialog must already have been set,
			// which both SIFT methods do before starting their threads.
			switch (msg.what) {
			default:
				mProgressDialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), Result.class);
				startActivity(intent);
				break;
			}
		}
	};


	/**
	 * Reads the whole bitmap into a width*height array, row by row, then masks each pixel to its
	 * RGB bits.
	 */
	private int[] toPixelsTab(Bitmap picture) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		// The mask after this call clears the alpha byte, so for example 0xFF336699 becomes
		// 0x00336699.
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, width, height);
		// Convert ARGB to RGB
		for (int i = 0; i < width * height; i++)
			pixels[i] &= 0xFFFFFF;
		return pixels;
	}

	// Draw feature in canvas
	public void drawFeature(Canvas c, float x, float y, double scale, double orientation) {
		// Draws a green orientation line from the keypoint plus a thick yellow dot on it; a fresh
		// Paint is created for each feature.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Line length grows with scale; for example, scale 2 gives r = 12 pixels.
		double r = 6 * scale;
		double sin = Math.sin(orientation);
		double cos = Math.cos(orientation);
		paint.setStrokeWidth(2f);
		paint.setColor(Color.GREEN);
		// With orientation 0, sin is 0 and cos is 1, so the line ends at (x + r, y + r), a
		// diagonal of length r times the square root of two.
		c.drawLine(x, y, (float) (x - (sin - cos) * r),
				(float) (y + (sin + cos) * r), paint);
		paint.setStrokeWidth(4f);
		paint.setColor(Color.YELLOW);
		c.drawPoint(x, y, paint);
	}



	/**
	 * commit() writes synchronously and returns a success flag, which is ignored here, as it is in
	 * the two sibling savers.
	 */
	public void SaveString(String Key, String Dato) {
		SharedPreferences preferencia = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferencia.edit();
		editor.putString(Key, Dato);
		editor.commit();

	}

	public void SaveInt(String Key, int Dato) {
		SharedPreferences preferencia = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferencia.edit();
		editor.putInt(Key, Dato);
		editor.commit();

	}

	public void SaveLong(String Key, long Dato) {
		SharedPreferences preferencia = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferencia.edit();
		editor.putLong(Key, Dato);
		editor.commit();

	}

	/**
	 * Decodes a file scaled down by a whole-number factor so that it fits within width by height.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// In bounds-only mode, decodeFile returns null and fills only outWidth and outHeight.
		bmpFactoryOptions.inJustDecodeBounds = true;

		Bitmap bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		// The ratios round up. For a 2560x1920 file and a 640x480 target, both are 4, so
		// inSampleSize is 4 and the result is 640x480. BitmapFactory may round non-powers of two
		// such as 3 down to 2.
		int heightRatio = (int) Math
				.ceil(bmpFactoryOptions.outHeight / (float) height);
		int widthRatio = (int) Math
				.ceil(bmpFactoryOptions.outWidth / (float) width);

		// If neither ratio exceeds 1, inSampleSize keeps its default and the image is decoded at
		// full size.
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		return bmp;
	}

	/* Guardar y leer Mat */

	public static String matToJson(Mat mat) {
		// Stores rows, cols, type and the raw bytes as Base64 so that matFromJson can rebuild the
		// same Mat.
		JsonObject obj = new JsonObject();

		// A single get from (0,0) copies every byte in order only when the data is one continuous
		// block; otherwise the method logs an error and returns "{}".
		if (mat.isContinuous()) {
			int cols = mat.cols();
			int rows = mat.rows();
			int elemSize = (int) mat.elemSize();

			// elemSize covers all channels of one element; for example, a 1-channel float Mat with
			// 128 columns gives 512 bytes per row.
			byte[] data = new byte[cols * rows * elemSize];

			mat.get(0, 0, data);

			obj.addProperty("rows", mat.rows());
			obj.addProperty("cols", mat.cols());
			obj.addProperty("type", mat.type());

			// We cannot set binary data to a json object, so:
			// Encoding data byte array to Base64.
			String dataString = new String(Base64.encode(data, Base64.DEFAULT));

			obj.addProperty("data", dataString);

			Gson gson = new Gson();
			String json = gson.toJson(obj);

			return json;
		} else {
			Log.e(TAG, "Mat not continuous.");
		}
		// The "{}" fallback lacks the four fields that matFromJson reads, so it cannot be turned
		// back into a Mat.
		return "{}";
	}

	/**
	 * Rebuilds a Mat from matToJson output. A missing field makes get() return null, and the getAs
	 * call then throws.
	 */
	public static Mat matFromJson(String json) {
		JsonParser parser = new JsonParser();
		JsonObject JsonObject = parser.parse(json).getAsJsonObject();

		int rows = JsonObject.get("rows").getAsInt();
		int cols = JsonObject.get("cols").getAsInt();
		int type = JsonObject.get("type").getAsInt();

		String dataString = JsonObject.get("data").getAsString();
		// Base64.DEFAULT encoding inserts line breaks, and decoding with the same flag accepts
		// them.
		byte[] data = Base64.decode(dataString.getBytes(), Base64.DEFAULT);

		// The Mat is allocated with the stored dimensions and type, and put writes the bytes from
		// (0,0) in row order.
		Mat mat = new Mat(rows, cols, type);
		mat.put(0, 0, data);

		return mat;
	}

	/**
	 * Static target globals. javaUpload, btnUploadClicked and onClickGetResults each reassign
	 * UPLOAD_URL, so apacheUpload posts to whichever of them ran last.
	 */
	private static String UPLOAD_FILE = "";
	private static String UPLOAD_URL = "http://192.168.1.58:8080";
	/**
	 * Last return value of serverConnection when it is run through intentaConexion.
	 */
	boolean resultado = false;
	/**
	 * File name sent in the multipart header of javaUpload's image part.
	 */
	private static String nombreImagen = null;

	/*
	 * Subir fotos tomadas al servidor
	 */

	private void javaUpload() {
		// Builds the URL from the cached "ip" preference; the path is the server root, not
		// /upload.
		SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		String ip = mSharedPreference.getString("ip", "192.168.1.35:1337");
		Log.d(TAG, "DEBUG: ip = " + ip);
		UPLOAD_URL = "http://" + ip;

		Log.d(TAG, "debug - aquí está javaUpload");

		URL url = null;
		try {
			url = new URL(UPLOAD_URL);
		} catch (MalformedURLException e) {
		}

		Log.d(TAG, "debug - aquí está javaUpload 2");

		// Abrir la conexión
		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			// No hubo posibilidad de conectar a la URL
			return;
		}

		try {
			urlConnection.setRequestMethod("POST");// Method POST
		} catch (ProtocolException e) {
		} // Nunca va a suceder, pues es parte del api

		// Habilitar flag en la conexión para mandar información en el
		// URLConnection POST request
		urlConnection.setDoOutput(true);

		// Setear el tipo de contenido
		urlConnection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + BOUNDARY + "; charset=UTF-8");

		Log.d(TAG, "debug - aqui esta javaUpload 3");

		// Escribir datos (datos del formulario) en el flujo de la conexión
		OutputStream out;
		try {
			out = new BufferedOutputStream(urlConnection.getOutputStream());
		} catch (IOException e) {
			urlConnection.disconnect();
			Log.d(TAG, "debug - java 4 " + e.getMessage());
			return;
		}

		Log.d(TAG, "debug - intento conexion javaUpload 4");
		FileInputStream fStream = null;

		// Construir el formulario
		StringBuilder form = new StringBuilder();
		// Text part "name" carrying "testImage". Each part starts with two dashes, the boundary
		// and CRLF, and its headers end with an empty line.
		form.append(TWO_DASHES + BOUNDARY + CR_LF);
		form.append("Content-Disposition: form-data; name=\"name\"" + CR_LF);
		form.append("Content-Type: text/plain; charset=UTF-8" + CR_LF);
		form.append("Content-Transfer-Encoding: 8bit" + CR_LF);
		form.append(CR_LF);
		form.append("testImage");
		form.append(CR_LF);

		// Image part "images". Its header is written here, the file bytes are streamed right after
		// it, and then the closing boundary follows.
		form.append(TWO_DASHES + BOUNDARY + CR_LF);
		form.append("Content-Disposition: form-data; name=\"images\";filename=\""
				+ nombreImagen + "\"" + CR_LF);
		form.append("Content-Type: image/jpeg; charset=UTF-8" + CR_LF);
		form.append("Content-Transfer-Encoding: binary" + CR_LF);
		form.append(CR_LF);

		Log.d(TAG, "debug - más cosas - javaUpload");

		try {
			out.write(form.toString().getBytes("UTF-8"));

			// Archivo de entrada
			fStream = new FileInputStream(UPLOAD_FILE);
			byte[] buffer = new byte[BUFFER_SIZE];
			// Copies UPLOAD_FILE in 1024-byte chunks until read returns -1, so the whole file is
			// sent without loading it into memory.
			for (;;) {
				int length = fStream.read(buffer);
				if (length == -1) {
					break;
				}
				out.write(buffer, 0, length);
			}
			out.write(CR_LF.getBytes("UTF-8"));
			// The final boundary carries two trailing dashes, which marks the end of the multipart
			// body.
			out.write((TWO_DASHES + BOUNDARY + TWO_DASHES + CR_LF)
					.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {// No pudo ser escrita la data al buffer
			try {
				out.close();
			} catch (IOException e1) {
			}
			urlConnection.disconnect();
			return;
		} finally {
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
				}
			}
		}
		// Leer la respuesta del servidor
		getResponseJava(urlConnection);

		Log.d(TAG, "debug - respuesta javaUpload");
		Log.d(TAG, "debug - pedir resultados");
		// Only after the second image does javaUpload ask the server for the recognition result.
		if(numeroImagen == 2){
			Log.d(TAG, "debug - first intent");
			serverConnection();
			Log.d(TAG, "debug - ater first intent " + resultado);
			
		}
	}

	/**
	 * Waits 4 seconds on a new thread, then asks again. serverConnection calls this when the
	 * answer contains "0", so polling repeats every few seconds until another answer or an error
	 * arrives.
	 */
	public void intentaConexion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupted sleep is only printed, and the request is still made.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				resultado = serverConnection();

			}
		}).start();
	}

	/**
	 * Multipart upload through Apache HttpClient with the same part names as javaUpload, but with
	 * the image name fixed as "test.jpg".
	 */
	private void apacheUpload() {
		HttpPost request = new HttpPost(UPLOAD_URL);
		// Wraps the file path in UPLOAD_FILE at this moment as the "images" part.
		FileBody bin = new FileBody(new File(UPLOAD_FILE), "test.jpg",
				"image/jpeg", HTTP.UTF_8);
		StringBody comment = null;
		try {
			comment = new StringBody("testImage", Charset.forName(HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
		}

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName(HTTP.UTF_8));
		entity.addPart("images", bin);
		entity.addPart("name", comment);

		request.setEntity(entity);
		getResponseApache(request);
	}

	/**
	 * Reads the response body and logs it, disconnecting on every path.
	 */
	private void getResponseJava(HttpURLConnection urlConnection) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e) {
			urlConnection.disconnect();
			return;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
		}

		StringBuilder result = new StringBuilder();

		try {
			String tmp = null;
			// readLine drops the line breaks, so a multi-line reply is logged as one joined
			// string.
			while (null != (tmp = reader.readLine())) {
				result.append(tmp);
			}

		} catch (IOException e) {
			return;
		} finally {
			try {
				reader.close();
				urlConnection.disconnect();
			} catch (IOException e) {
			}
		}
		// Registrar el resultado
		Log.d(TAG, "debug - resultado " + result.toString());
	}

	/**
	 * Executes the request and logs the body on status 200, or the status line otherwise.
	 * Exceptions leave response null, so nothing is logged.
	 */
	private void getResponseApache(HttpUriRequest request) {
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			response = client.execute(request);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		if (response != null) {
			String result = null;
			int responseCode = -1;
			if ((responseCode = response.getStatusLine().getStatusCode()) == HttpURLConnection.HTTP_OK) {
				try {
					result = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				} catch (ParseException e) {
					result = e.getMessage();
				} catch (IOException e) {
					result = e.getMessage();
				}

			} else {
				result = "error response" + response.getStatusLine().toString();
			}
			// Registrar el resultado
			Log.d(TAG, "debug - resultado " + result.toString());

		}

	}

	/**
	 * Reader shared by serverConnection and ipServer; each assigns it, and its finally block
	 * closes whatever reader the field then holds.
	 */
	BufferedReader in;
	private StringBuilder sb;

	/* Obtener resultados reconocimiento desde el servidor */
	public boolean serverConnection() {
		// Obtener preferencias.
		SharedPreferences mSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Falls back to the built-in default until ipServer has stored an address.
		String ip = mSharedPreference.getString("ip", "192.168.1.58:8080");

		Log.d(TAG, "debug - serverConnection");
		try {
			HttpClient client = new DefaultHttpClient();
			Log.d(TAG, "debug - ip: http://" + ip + "/result");
			// Blocking GET of /result; it must run off the main thread, as it does when called
			// from javaUpload on the Client's path or from intentaConexion's thread.
			HttpGet request = new HttpGet("http://" + ip + "/result");
			HttpResponse response = client.execute(request);

			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			Log.d("activity", "debug - respuesta " + response.toString());

			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = in.readLine()) != null) {

				sb.append(line);
			}
			in.close();

			Log.d("activity", "debug - inicio cierre solicitud");
			Log.d("activity", "debug - inicio resultado: " + sb.toString());
			String resultadoPHP = sb.toString();
			// Digits are tested with contains in the order 1 to 5 and then 0, so a reply of "21"
			// picks building 1. For 1 to 5 it shows a toast, stores the number under "building"
			// and opens Final. A reply with none of these digits returns true and opens nothing.
			Log.d(TAG, "debug - resultadoPHP = " + resultadoPHP);

			/* Guardar el edificio reconocido y mostrar el resultado */
			if (resultadoPHP.contains("1")) {
				tostada("Building: Bank", Toast.LENGTH_LONG);
				SharedPreferences.Editor mEditor = mSharedPreference.edit();
				mEditor.putInt("building", 1);
				mEditor.commit();
				Intent intent = new Intent(getApplicationContext(),
						Final.class);
				startActivity(intent);

			} else if (resultadoPHP.contains("2")) {
				tostada("Building: Post Office", Toast.LENGTH_LONG);
				SharedPreferences.Editor mEditor = mSharedPreference.edit();
				mEditor.putInt("building", 2);
				mEditor.commit();
				Intent intent = new Intent(getApplicationContext(),
						Final.class);
				startActivity(intent);

			} else if (resultadoPHP.contains("3")) {
				tostada("Building: Construction", Toast.LENGTH_LONG);
				SharedPreferences.Editor mEditor = mSharedPreference.edit();
				mEditor.putInt("building", 3);
				mEditor.commit();
				Intent intent = new Intent(getApplicationContext(),
						Final.class);
				startActivity(intent);

			} else if (resultadoPHP.contains("4")) {
				tostada("Building: Hotel", Toast.LENGTH_LONG);
				SharedPreferences.Editor mEditor = mSharedPreference.edit();
				mEditor.putInt("building", 4);
				mEditor.commit();
				Intent intent = new Intent(getApplicationContext(),
						Final.class);
				startActivity(intent);

			} else if (resultadoPHP.contains("5")) {
				tostada("Building: Poster", Toast.LENGTH_LONG);
				SharedPreferences.Editor mEditor = mSharedPreference.edit();
				mEditor.putInt("building", 5);
				mEditor.commit();
				Intent intent = new Intent(getApplicationContext(),
						Final.class);
				startActivity(intent);

			} else if (resultadoPHP.contains("0")) {
				// Reintentar la conexión
				intentaConexion();
				return false;

			}

			Log.d(TAG, "debug - obtenido el resultado en serverConnection");

			String page = sb.toString();
			System.out.println(page);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The reader is already closed after the loop; closing it again here covers the paths
			// that throw before reaching that point.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/* Obtener la IP del servidor y guardarla en las preferencias */
	public boolean ipServer() {
		
		// Fetches the server address from a fixed text file and caches it under "ip"; it runs on a
		// background thread started in onCreate.
		Log.d(TAG, "debug - ipServer");
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet("http://config.example/server/server_ip.txt");
			HttpResponse response = client.execute(request);

			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			Log.d("activity", "debug - respuesta " + response.toString());

			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = in.readLine()) != null) {

				sb.append(line);
			}
			in.close();

			Log.d("activity", "debug - inicio cierre solicitud");
			Log.d("activity", "debug - inicio resultado: " + sb.toString());
			String resultadoPHP = sb.toString();
			// The lines are joined without separators, so the file should hold just host:port; a
			// trailing line break is dropped by readLine.
			SaveString("ip", resultadoPHP, this);
			Log.d(TAG, "debug - resultadoPHP = " + resultadoPHP);

			Log.d(TAG, "debug - obtenido el resultado en serverConnection");

			String page = sb.toString();
			System.out.println(page);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}


	/**
	 * Context overloads of the savers, used from onCreate and from ipServer's thread.
	 */
	public void SaveInt(String Key, int Dato, Context ctx) {
		SharedPreferences preferencia = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferencia.edit();
		editor.putInt(Key, Dato);
		editor.commit();
	}

	public void SaveString(String Key, String Dato, Context ctx) {
		SharedPreferences preferencia = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferencia.edit();
		editor.putString(Key, Dato);
		editor.commit();
	}

	/*
	 * Crear la carpeta de las fotos si no existe
	 */
	public void carpeta() {
		// Creates the photo folder under external storage if it does not exist yet.
		File carpetaFotos = new File(Environment.getExternalStorageDirectory()
				+ File.separator + directorioFotos);

		boolean exists = carpetaFotos.exists();
		// If anything already exists at the path, whether folder or file, this only logs that it
		// exists.
		if (!exists && !carpetaFotos.isDirectory()) {
			if (carpetaFotos.mkdirs()) {

				Log.d("CreateDir", "App dir created");
			} else {
				Log.d("CreateDir", "Unable to create app dir!");
			}
		} else {
			Log.d("CreateDir", "App dir already exists");
		}

	}

	/*
	 * Subir las imagenes de la carpeta de fotos al servidor
	 */
	private void btnUploadClicked() {
		// Removing the touch listener stops further photos; touches come back only when
		// onManagerConnected sets the listener again after a resume.
		mOpenCvCameraView.setOnTouchListener(null);
		Log.d(TAG, "debug - directorio: "
				+ Environment.getExternalStorageDirectory() + File.separator
				+ directorioFotos);
		// Cargar las imagenes
		ArrayList<File> images = loadingImages(Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ directorioFotos);
		// With no images in the folder nothing is posted, so update() is never called and no
		// result is requested.
		if (images.size() > 0) { // Verificar si hay alguna imagen
			// Obtener la IP del servidor de las preferencias
		
			SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
			String ip = mSharedPreference.getString("ip", "192.168.1.58:8080");
			Log.d(TAG, "DEBUG: ip = "+ip);
			UPLOAD_URL = "http://" + ip + "/upload";
			Log.d(TAG, "Subiendo imágenes a: " + UPLOAD_URL);
			// The Client reports the outcome through update(), which starts polling for results
			// when the status is 200.
			mClient.post(UPLOAD_URL, images);
		} else {
			Log.d(TAG, "debug - problemas subiendo imágenes...");
		}
	}

	/**
	 * Retorna una lista de imagenes .jpg y .png en la ruta del directorio
	 *
	 * @param path
	 *            -- ruta de acceso
	 * @return un arreglo de archivos .jpg y .png del directorio.
	 */
	public ArrayList<File> loadingImages(String path) {
		// Accepts names ending in .jpg or .png in any letter case; .jpeg files and results.txt are
		// left out.
		FileFilter filter = new FileFilter() {
			public boolean accept(File pathname) {
				// Lowercasing with Locale.US keeps the comparison independent of the device
				// language.
				String name = pathname.getName().toLowerCase(Locale.US);
				boolean ret = false;
				ret |= name.endsWith(".jpg");
				ret |= name.endsWith(".png");
				return ret;
			}
		};
		return loadingFiles(path, filter);
	}

	/**
	 * Encuentra los archivos de una ruta dada que pasan el filtro.
	 *
	 * @param path
	 *            la ruta de los archivos a cargar.
	 * @param filter
	 *            filtro de los archivos a incluir.
	 * @return los archivos encontrados.
	 */
	public ArrayList<File> loadingFiles(String path, FileFilter filter) {
		// Lists the files of one folder that pass the filter; the result is never null.
		File fPath = new File(path);
		ArrayList<File> files = new ArrayList<File>();
		File[] fList = fPath.listFiles(filter);

		// listFiles returns null when the path is not a directory or cannot be read, which gives
		// an empty list.
		if (fList != null) {
			String state = Environment.getExternalStorageState();
			// Storage state is checked after listing, so an unmounted card yields an empty list
			// even if listing succeeded.
			if (Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				for (int n = 0; n < fList.length; n++) {
					files.add(fList[n]);
				}
			} else {
				return files;
			}
		}

		return files;
	}

	/**
	 * Starts periodic download of results.txt from /result and arms leer so that the first saved
	 * file is read and shown.
	 */
	public void onClickGetResults() {
		// Empaquetar archivos para la conexión
		SharedPreferences mSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		String ip = mSharedPreference.getString("ip", "192.168.1.58:8080");
		Log.d(TAG, "DEBUG: ip = "+ip);
		UPLOAD_URL = "http://" + ip + "/result";
		// Configurar el cliente HTTP y hacer la conexión
		double interval = 0.03f;
		// 0.03 minutes in milliseconds: the float 0.03 times 60,000 gives about 1,800 ms, slightly
		// under because 0.03f is not exact.
		interval = interval * 1000 * 60;
		mResultFileList = mClient.getResultFiles().getList();
		// The previous list of result files is kept in mResultFileList before the Client's list is
		// replaced by just results.txt.
		mClient.getResultFiles().setList("results.txt");
		// The activity is passed as Context and as listener; results arrive in update() as
		// HttpGetResult notifications.
		mHttpGetResult = HttpGetResult.startHttpGetResult(interval, mClient, this, 10, UPLOAD_URL, "results.txt", this);
		// Must be set after the poller has been created; update() reads it to handle only the
		// first saved download.
		leer = true;
	}

	/**
	 * Reads results.txt from the photo folder. The first three lines become number, name and
	 * description, and later lines only go to the log.
	 */
	public void leerArchivo() {
		FileInputStream fis = null;
		String archivo = Environment.getExternalStorageDirectory()
				+ File.separator + directorioFotos + "/results.txt";

		try {
			fis = new FileInputStream(new File(archivo));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader bufferedReader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line;
		int i = 0;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				Log.d(TAG, "debug - line: "+line);
				// The counter stops at 3, so lines after the third match none of the branches and
				// are only appended to the log text.
				if(i == 2){
					lineDescription = line;
					i++;
				}else if(i == 1){
					lineName = line;
					i++;
				}else if(i == 0){
					lineNumber = line;
					i++;
				}
				sb.append(line);
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "debug - texto results.txt = " + sb.toString());
		// Detaches this activity from the old Client and creates a new one, so notifications from
		// the finished upload no longer arrive.
		mClient.deleteObservers();
		mClient = new Client(this, this);
		
		mOpenCvCameraView.setClickable(false);
	}

	
	/**
	 * Copies the three result lines to the keys building1, building2 and building3, then opens
	 * Final.
	 */
	public void mostrarResultados() throws FileNotFoundException{
		Log.d(TAG, "debug - mostrarResultados");

		Log.d(TAG, "debug - variables - "+lineNumber+" - "+lineName+" - "+lineDescription);
		SharedPreferences mSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		Log.d(TAG, "debug - prefs");
		SharedPreferences.Editor mEditor = mSharedPreference.edit();
		Log.d(TAG, "debug - putstring");
		
		Log.d(TAG, "debug - building1 = "+lineNumber);
		// Passing null to putString removes the key, so a results file with fewer than three lines
		// clears the missing entries.
		mEditor.putString("building1", lineNumber);
		Log.d(TAG, "debug - building2 = "+lineName);
		mEditor.putString("building2", lineName);
		Log.d(TAG, "debug - building3 = "+lineDescription);
		mEditor.putString("building3", lineDescription);
		mEditor.commit();
		
		Log.d(TAG, "debug - intent");
		Intent intent = new Intent(getApplicationContext(),
				Final.class);
		startActivity(intent);
	}

	@Deprecated
	private void saveFile(String data, String name) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + directorioFotos, name);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the status line for an HttpResponse, or the text itself for a String; other types get
	 * only the generic first line.
	 */
	@Override
	public void onRequestError(Object res) {
		Log.e(TAG, "ERROR while transmission: ");
		if (res instanceof HttpResponse) {
			StatusLine status = ((HttpResponse) res).getStatusLine();

			Log.e(TAG, "responed with status: " + status.toString());

		} else if (res instanceof String) {
			Log.e(TAG, "responed with status: " + res);
		}
	}

	/**
	 * Toast temporal
	 * */
	public void tostada(String texto) {
		tostada(texto, Toast.LENGTH_SHORT);
	}

	/* Toast desde cualquier hilo: se muestra en el de la interfaz */
	public void tostada(final String texto, final int duracion) {
		// runOnUiThread lets worker threads such as serverConnection show toasts; on the main
		// thread it runs the Runnable at once.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Tutorial3Activity.this, texto, duracion).show();
			}
		});
	}

	/**
	 * Receives both upload and download notifications. The type of the observable decides which
	 * branch runs.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Log.d(TAG, "debug - update");
		if (observable instanceof Client) {
			Log.d(TAG, "debug - client upload part");
			Client c = (Client) observable;
			// An upload counts as successful only if the URL exists and the status is exactly 200;
			// other outcomes are ignored here.
			if (c.urlExists() && c.getStatus() == HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "debug - upload finished" + "\n" + data.toString());

				// Posts to the main looper with a 100 ms delay, so polling is set up on the UI
				// thread even when the Client notifies from another thread.
				Handler h = new Handler(Looper.getMainLooper());
				h.postDelayed(new Runnable() {
					public void run() {
						tostada("Please wait...");
						onClickGetResults();
					}
				}, 100);
				if (!mConfigFileSent)
					mConfigFileSent = true;
			}
		} else if (observable instanceof HttpGetResult) {
			if (data != null) {
				if (data instanceof String) {
					Log.d(TAG, "debug - client download part 1");
				} else if (data instanceof HttpFileHandler[]) {
					// Each downloaded file is saved into the photo folder; a failed save is logged
					// and the loop moves on.
					HttpFileHandler files[] = (HttpFileHandler[]) data;
					Log.d(TAG, "debug - client download part 1");
					for (HttpFileHandler file : files) {
						if (!file.save(new File(Environment.getExternalStorageDirectory()
								+ File.separator + directorioFotos))) {
							Log.d(TAG, "debug - Couldn't save file: " + file.getFilname());

						} else {
							Log.d(TAG, "debug - guardando archivos.");
							// Clearing leer right away means only the first successful save
							// triggers reading and showing, even if the poller delivers
							// results.txt again.
							if (leer) {
								leerArchivo();
								leer = false;
								
								try {
									mostrarResultados();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								
							}
						}
					}

				}
			}
		}
		mHandler.post(mUpdateResults);
	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {

		}
	};

}
