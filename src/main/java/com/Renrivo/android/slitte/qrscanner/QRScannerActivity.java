/*
 * Shows a dialog-style screen with a live camera preview that scans for QR codes and hands the
 * first decoded value back to the caller as the activity result. Intent extras choose the camera
 * facing, the optional title and subtitle, and an optional auto-close timeout. The camera work
 * runs as a chain: the TextureView surface becomes available, the camera opens, and then a preview
 * Surface and a YUV ImageReader are built. A capture session feeds both with a repeating request,
 * and each reader image goes to a QR-only BarcodeDetector whose processor vibrates and finishes
 * with the value. onResume builds this chain and onPause tears down the camera, detector and
 * background thread.
 */
package com.Renrivo.android.slitte.qrscanner;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.FontManager;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QRScannerActivity extends AppCompatActivity
{
	/**
	 * Intent extra key for a boolean; true makes getCameraId look for a front-facing lens instead
	 * of a back-facing one.
	 */
	public static final String	INTENT_EXTRA_FRONT_CAMERA	= "INTENT_EXTRA_FRONT_CAMERA";
	/**
	 * Intent extra key for an int delay in milliseconds passed to Timer.schedule; a missing value
	 * or any value of zero or less disables auto-close.
	 */
	public static final String	INTENT_EXTRA_AUTO_CLOSE		= "INTENT_EXTRA_AUTO_CLOSE";
	public static final String	INTENT_EXTRA_DIALOG_TITLE	= "INTENT_EXTRA_DIALOG_TITLE";
	public static final String	INTENT_EXTRA_DIALOG_SUBTITLE	= "INTENT_EXTRA_DIALOG_SUBTITLE";

	/**
	 * Key of the string extra in the result Intent; it holds the decoded QR text, or an empty
	 * string when the screen closes without a scan.
	 */
	public static String		INTENT_QR_CODE_RESULT		= "INTENT_QR_CODE_RESULT";

	private static final String	TAG						= QRScannerActivity.class.getSimpleName();
	/**
	 * Passed to setResult as the result code, not as a request code, each time a result is set.
	 */
	public static int			REQUEST_IMAGE_CAPTURE		= 44812;
	/**
	 * Action string for finishActivityReceiver; a broadcast with this action closes the scanner
	 * with an empty result.
	 */
	private static final String BROADCAST_FINISH_ACTIVITY	= "BROADCAST_FINISH_CAMERA_ACTIVITY";

	private RelativeLayout mainLayoutQR;
	private View fillerLayout;

	/**
	 * Replaced with a new Timer in setAutoCloseTimer, because a cancelled Timer cannot take new
	 * tasks.
	 */
	private Timer mAutoCloseTimer = null;
	/**
	 * Set only when a non-empty title is shown; setTvCameraPreview reads it later to add a top
	 * margin below the header.
	 */
	private boolean withDialogTitle;

	private Animation mainViewInAnimation, fillerLayoutInAnimation, mainViewOutAnimation, fillerLayoutOutAnimation;

	/**
	 * Registers the finish receiver, inflates the layout, and wires the views before onStart calls
	 * show(). fillerLayout must be assigned before configureDialogStyle, which sets its click
	 * listener. configureDialogStyle also assigns mainLayoutQR, which show() and the out-animation
	 * listener use.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mAutoCloseTimer = new Timer();

		this.registerReceiver( finishActivityReceiver, new IntentFilter( BROADCAST_FINISH_ACTIVITY ) );

		setContentView( R.layout.qrscanner_activity_main );
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		overridePendingTransition( R.anim.no_anim, R.anim.fade_out );
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

		fillerLayout = findViewById( R.id.backgroundOverlay );

		configureDialogStyle();
		configureBtnClose();
		setAnimations();
	}

	/**
	 * Plays the slide-in and fade-in animations each time the activity becomes visible.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		show();
	}

	/**
	 * Order matters here. The background thread must exist before setTvCameraPreview, because the
	 * ImageReader listener and the repeating request are bound to mBackgroundHandler. The detector
	 * must exist before frames arrive, or sendImageToDetector drops them.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		startBackgroundThread();
		configureBarcodeDetector();
		setTvCameraPreview( (TextureView) findViewById( R.id.tvCameraPreview ) );
		setAutoCloseTimer();
	}

	/**
	 * Cancels auto-close so a paused screen is not finished by the timer. It then closes the
	 * camera, reader and detector before stopping the handler thread those callbacks run on.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		resetAutoCloseTimer();
		closeCamera();
		stopBackgroundThread();
	}

	/**
	 * Releases the preview Surface and SurfaceTexture, which outlive onPause, so that they are
	 * freed once the activity is gone.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		this.unregisterReceiver( finishActivityReceiver );

		if ( null != mPreviewSurface )
		{
			mPreviewSurface.release();
		}

		if ( null != mPreviewTexture )
		{
			mPreviewTexture.release();
			mPreviewTexture = null;
		}
	}

	/**
	 * Makes the panel visible before animating, because the out-animation listener sets it to
	 * GONE.
	 */
	public void show()
	{
		mainLayoutQR.setVisibility( View.VISIBLE );
		mainLayoutQR.startAnimation( mainViewInAnimation );
		fillerLayout.startAnimation( fillerLayoutInAnimation );
	}

	/**
	 * Starts the out animations only; the listener on mainViewOutAnimation hides both views and
	 * calls finish() when the slide ends. No result is set on this path.
	 */
	public void hide()
	{
		mainLayoutQR.startAnimation( mainViewOutAnimation );
		fillerLayout.startAnimation( fillerLayoutOutAnimation );
	}

	/**
	 * Reads the title and subtitle extras; either may stay null if missing.
	 */
	private void configureDialogStyle()
	{
		Intent intent = getIntent();
		String title = null;
		String subtitle = null;
		if ( intent != null )
		{
			if ( intent.hasExtra( INTENT_EXTRA_DIALOG_TITLE ) )
			{
				title = intent.getStringExtra( INTENT_EXTRA_DIALOG_TITLE );

			}

			if ( intent.hasExtra( INTENT_EXTRA_DIALOG_SUBTITLE ) )
			{
				subtitle = intent.getStringExtra( INTENT_EXTRA_DIALOG_SUBTITLE );

			}
		}

		final Typeface customFont = Typeface.createFromAsset( getAssets(), FontManager.getFontName() );
		TextView tvTitle = (TextView) findViewById( R.id.tvTitle );
		tvTitle.setTypeface( customFont );
		// The title colour from ColorManager is skipped when SlitteApp.isMyChaynsApp() returns
		// true, so the layout colour stays.
		if ( !SlitteApp.isMyChaynsApp() )
		{
			tvTitle.setTextColor( ColorManager.getINSTANCE().getTitle() );
		}

		// A tap on the dimmed background closes the dialog through the same animated path as the
		// close button.
		fillerLayout.setOnClickListener( v -> hide() );
		mainLayoutQR = (RelativeLayout) findViewById( R.id.mainLayoutQR );
		mainLayoutQR.setOnClickListener( QRScannerActivity::onCameraPreviewClick );

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayoutQR.getLayoutParams();
		// With no title, the header block is removed and the panel gets a fixed height from
		// dimens; with a title, the panel keeps its layout height.
		if ( TextUtils.isEmpty( title ) )
		{
			( (LinearLayout) findViewById( R.id.llHeaders ) ).setVisibility( View.GONE );
			layoutParams.height = (int) getResources().getDimension( R.dimen.bottom_dialog_content_height );
		}
		else
		{
			tvTitle.setText( title );
			withDialogTitle = true;
			TextView tvSubtitle = (TextView) findViewById( R.id.tvSubtitle );
			tvSubtitle.setTypeface( customFont );
			if ( TextUtils.isEmpty( subtitle ) )
			{
				tvSubtitle.setVisibility( View.GONE );
			}
			else
			{
				tvSubtitle.setText( subtitle );
			}
		}
	}

	/**
	 * All four animations run for 200 ms with no delay. Entering views decelerate and leaving
	 * views accelerate.
	 */
	private void setAnimations()
	{
		mainViewInAnimation = AnimationUtils.loadAnimation( this, R.anim.slide_in_from_bottom );
		fillerLayoutInAnimation = AnimationUtils.loadAnimation( this, R.anim.fade_in );
		mainViewOutAnimation = AnimationUtils.loadAnimation( this, R.anim.slide_out_to_bottom );
		fillerLayoutOutAnimation = AnimationUtils.loadAnimation( this, R.anim.fade_out );

		mainViewInAnimation.setStartOffset( 0 );
		mainViewInAnimation.setDuration( 200l );
		fillerLayoutInAnimation.setStartOffset( 0 );
		fillerLayoutInAnimation.setDuration( 200l );
		mainViewOutAnimation.setStartOffset( 0 );
		mainViewOutAnimation.setDuration( 200l );
		fillerLayoutOutAnimation.setStartOffset( 0 );
		fillerLayoutOutAnimation.setDuration( 200l );

		// Only the panel's slide-out carries the listener, so both views are hidden and the
		// activity finishes once, when that slide ends. The zero-length transition stops the
		// default exit animation from playing after the custom one.
		mainViewOutAnimation.setAnimationListener( new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart( Animation animation )
			{
			}

			@Override
			public void onAnimationEnd( Animation animation )
			{
				mainLayoutQR.setAnimation( null );
				mainLayoutQR.setVisibility( View.GONE );
				fillerLayout.setAnimation( null );
				fillerLayout.setVisibility( View.GONE );
				finish();
				overridePendingTransition( R.anim.no_anim, R.anim.no_anim );
			}

			@Override
			public void onAnimationRepeat( Animation animation )
			{
			}
		} );

		fillerLayoutOutAnimation.setInterpolator( new AccelerateInterpolator() );
		fillerLayoutInAnimation.setInterpolator( new DecelerateInterpolator() );
		mainViewOutAnimation.setInterpolator( new AccelerateInterpolator() );
		mainViewInAnimation.setInterpolator( new DecelerateInterpolator() );

	}

	/**
	 * Picks the close button colour in priority order. A visible site view supplies a base colour,
	 * parsed and run through a LIGHT-mode ColorManager. Otherwise, if SlitteApp.isMyChaynsApp() is
	 * true, a fixed resource colour is used; otherwise the shared ColorManager default applies.
	 */
	private void configureBtnClose()
	{
		final Button btnClose = (Button) findViewById( R.id.btnClose );
		btnClose.setOnClickListener( v -> {
			hide();
		} );
		int activeBackgroundColor = ColorManager.getINSTANCE().getDialogButtonBackgroundActive();
		if ( SlitteActivity.getInstance().isChaynsSiteViewVisible() )
		{
			ColorManager dialogColorManager = new ColorManager( Color.parseColor( SlitteActivity.getInstance().getChaynsSiteViewColor() ), ColorManager.MODE.LIGHT );
			activeBackgroundColor = dialogColorManager.getDialogButtonBackgroundActive();
		}
		else if ( SlitteApp.isMyChaynsApp() )
		{
			activeBackgroundColor = getResources().getColor( R.color.chayn_app_main_color );
		}
		// The cast on the next line needs rounded_corner to inflate as a GradientDrawable; the
		// colour is set on that drawable so the rounded shape is kept.
		btnClose.setBackgroundResource( R.drawable.rounded_corner );
		( (GradientDrawable) btnClose.getBackground() ).setColor( activeBackgroundColor );
	}

	/**
	 * Returns quietly if the detector was not built or the activity is finishing. Any exception
	 * while copying or detecting is logged and the frame is skipped.
	 */
	private void sendImageToDetector( Image image )
	{
		if ( mBarcodeDetector == null )
		{
			return;
		}

		if ( isFinishing() )
		{
			return;
		}

		try
		{
			// Uses plane 0 and plane 2 of the YUV_420_888 image; plane 1 is not read.
			final Image.Plane yPlane = image.getPlanes()[ 0 ];
			final Image.Plane crPlane = image.getPlanes()[ 2 ];

			final ByteBuffer yBuffer = yPlane.getBuffer();
			final ByteBuffer crBuffer = crPlane.getBuffer();

			// remaining() counts the bytes from each buffer's position to its limit, so the array
			// holds all of plane 0 followed by all of plane 2.
			final int ySize = yBuffer.remaining();
			final int crSize = crBuffer.remaining();
			final int totalSize = ySize + crSize;
			final byte[] bytes = new byte[ totalSize ];
			yBuffer.get( bytes, 0, ySize );
			crBuffer.get( bytes, ySize, crSize );

			// The combined bytes are labelled NV21 with the image's own width and height.
			// receiveFrame runs detection and passes results to whatever processor is set at that
			// moment.
			Frame frame = new Frame.Builder().setImageData( ByteBuffer.wrap( bytes ), image.getWidth(), image.getHeight(), ImageFormat.NV21 ).build();
			mBarcodeDetector.receiveFrame( frame );
		}
		catch ( Exception ex )
		{
			Log.e( TAG, "Failed to send Image to detector", ex );
		}
	}

	/**
	 * Does nothing if the timer is null, the intent is missing, or the timeout is not positive.
	 * Called from onResume, so each resume restarts the full delay.
	 */
	private void setAutoCloseTimer()
	{
		if ( mAutoCloseTimer == null )
		{
			return;
		}

		Intent intent = getIntent();
		if ( intent == null )
		{
			return;
		}

		int timeout = intent.getIntExtra( INTENT_EXTRA_AUTO_CLOSE, -1 );
		if ( timeout <= 0 )
		{
			return;
		}

		// A timer cancelled in onPause can't be scheduled again
		mAutoCloseTimer.cancel();
		mAutoCloseTimer = new Timer();

		// Runs on the Timer's own thread. It sets the same empty-string result that setScanResult
		// uses for a null value, then finishes.
		TimerTask autoCloseTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Bundle resultBundle = new Bundle();
				resultBundle.putString( QRScannerActivity.INTENT_QR_CODE_RESULT, "" );
				Intent resultIntent = new Intent();
				resultIntent.putExtras( resultBundle );
				setResult( REQUEST_IMAGE_CAPTURE, resultIntent );
				finish();
			}
		};
		mAutoCloseTimer.schedule( autoCloseTask, timeout );
	}

	/**
	 * purge() drops the cancelled tasks from the queue; the timer stays unusable until
	 * setAutoCloseTimer replaces it.
	 */
	private void resetAutoCloseTimer()
	{
		if ( mAutoCloseTimer == null )
		{
			return;
		}

		mAutoCloseTimer.cancel();
		mAutoCloseTimer.purge();
	}

	/**
	 * Orders sizes by pixel count. For example, 1920x1080 (2073600) against 1280x720 (921600)
	 * gives signum(1152000) = 1.
	 */
	static class CompareSizesByArea implements Comparator<Size>
	{
		@Override
		public int compare( Size lhs, Size rhs )
		{
			// We cast here to ensure the multiplications won't overflow
			return Long.signum( ( (long) lhs.getWidth() * lhs.getHeight() ) - ( (long) rhs.getWidth() * rhs.getHeight() ) );
		}
	}

	/**
	 * Created in configureImageReader with maxImages 1, so each image must be closed before the
	 * next can be acquired.
	 */
	private ImageReader mImageReader;

	/**
	 * Both fields are set by startCaptureSession; the session is only assigned once onConfigured
	 * runs.
	 */
	protected CameraCaptureSession mCameraCaptureSession;
	protected CaptureRequest.Builder captureRequestBuilder;

	/**
	 * Needs mCameraDevice, mImageReader and mPreviewSurface to be set, which setCameraDevice does
	 * just before calling here. Both surfaces are targets of the same request, so every frame goes
	 * to both the screen and the reader.
	 */
	private void startCaptureSession()
	{
		// Here, we create a CameraCaptureSession for camera preview.
		try
		{
			// Create the CaptureRequest.Builder
			captureRequestBuilder = mCameraDevice.createCaptureRequest( CameraDevice.TEMPLATE_PREVIEW );

			// Add Surface for ImageReader to CaptureRequest
			captureRequestBuilder.addTarget( mImageReader.getSurface() );
			captureRequestBuilder.addTarget( mPreviewSurface );

			// Create a CameraCaptureSession for camera preview.
			List < Surface > surfaces = Arrays.asList( mImageReader.getSurface(), mPreviewSurface );
			CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback()
			{
				@Override
				public void onConfigured( @NonNull CameraCaptureSession session )
				{
					// The device may have been closed and cleared before configuration finished;
					// in that case the session is not used.
					if ( null == mCameraDevice )
					{
						return;
					}

					mCameraCaptureSession = session;
					captureRequestBuilder.set( CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO );

					try
					{
						// The repeating request keeps producing frames until the session or device
						// closes; there is no per-capture callback.
						mCameraCaptureSession.setRepeatingRequest( captureRequestBuilder.build(), null, mBackgroundHandler );
					}
					catch ( CameraAccessException e )
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onConfigureFailed( @NonNull CameraCaptureSession session )
				{
					Log.d( TAG, "CameraCaptureSession -> onConfigureFailed" );
				}
			};
			// A null handler means the session callbacks run on the calling thread's looper.
			mCameraDevice.createCaptureSession( surfaces, sessionStateCallback, null );
		}
		catch ( CameraAccessException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes in order: device, session, reader, then detector. Null checks let this run even if
	 * the camera never opened.
	 */
	private void closeCamera()
	{
		if ( null != mCameraDevice )
		{
			mCameraDevice.close();
		}

		if ( null != mCameraCaptureSession )
		{
			mCameraCaptureSession.close();
		}

		if ( null != mImageReader )
		{
			mImageReader.close();
		}

		if ( null != mBarcodeDetector )
		{
			mBarcodeDetector.release();
		}
	}

	/**
	 * The surface becoming available is what starts the camera the first time, because
	 * setupCameraDevice does nothing until mPreviewViewSize is known.
	 */
	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener()
	{

		@Override
		public void onSurfaceTextureAvailable( SurfaceTexture surface, int width, int height )
		{
			mPreviewViewSize = new Size( width, height );
			Log.d( TAG, "PreviewViewSize -> w: " + String.valueOf( mPreviewViewSize.getWidth() ) + " h: " + String.valueOf( mPreviewViewSize.getHeight() ) );
			setupCameraDevice();
		}

		@Override
		public void onSurfaceTextureSizeChanged( SurfaceTexture surface, int width, int height )
		{
			Log.d( TAG, "onSurfaceTextureSizeChanged" );
			updateTextureMatrix( width, height );
		}

		@Override
		public boolean onSurfaceTextureDestroyed( SurfaceTexture surface )
		{
			Log.d( TAG, "onSurfaceTextureDestroyed" );
			// Returning false tells the TextureView not to release the SurfaceTexture itself;
			// onDestroy releases mPreviewTexture.
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated( SurfaceTexture surface )
		{

		}
	};

	/**
	 * Opens the camera asynchronously and applies the scaling transform. This is skipped until the
	 * surface size has been recorded.
	 */
	private void setupCameraDevice()
	{
		if ( mPreviewViewSize == null )
		{
			return;
		}

		getCameraDevice( shouldUseFrontCamera() );
		updateTextureMatrix( mPreviewViewSize.getWidth(), mPreviewViewSize.getHeight() );
	}

	private TextureView mTvCameraPreview;

	/**
	 * Used as the panel's click listener; it only logs.
	 */
	static void onCameraPreviewClick( View v )
	{
		Log.d( TAG, "CP clicked..." );
	}

	private Handler mBackgroundHandler;
	private HandlerThread mBackgroundThread;

	/**
	 * Creates a new thread on every resume; stopBackgroundThread clears it on pause.
	 */
	protected void startBackgroundThread()
	{
		mBackgroundThread = new HandlerThread( "Camera Background" );
		mBackgroundThread.start();
		mBackgroundHandler = new Handler( mBackgroundThread.getLooper() );
	}

	/**
	 * quitSafely lets queued messages finish before the looper stops; join waits for the thread to
	 * end. The fields are cleared only if join is not interrupted.
	 */
	protected void stopBackgroundThread()
	{
		mBackgroundThread.quitSafely();
		try
		{
			mBackgroundThread.join();
			mBackgroundThread = null;
			mBackgroundHandler = null;
		}
		catch ( InterruptedException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a QR-only detector on each resume. If it is not operational, no processor is
	 * attached, so frames reach it but no results come back.
	 */
	private void configureBarcodeDetector()
	{
		mBarcodeDetector = new BarcodeDetector.Builder( this ).setBarcodeFormats( Barcode.QR_CODE ).build();

		if ( !mBarcodeDetector.isOperational() )
		{
			Log.w( TAG, "BarcodeDetector not operational" );
			return;
		}

		Log.d( TAG, "BarcodeDetector operational" );
		mBarcodeDetector.setProcessor( mBarcodeDetectorProcessor );
	}

	/**
	 * Sizes the TextureView's buffer to the chosen camera size before wrapping it in a Surface.
	 * Any earlier Surface is released first so it is not leaked on a second open.
	 */
	private void configurePreviewSurface( Size size )
	{
		mPreviewTexture = mTvCameraPreview.getSurfaceTexture();
		mPreviewTexture.setDefaultBufferSize( size.getWidth(), size.getHeight() );
		Log.d( TAG, "Configure SurfaceTexture -> w: " + String.valueOf( size.getWidth() ) + " h: " + String.valueOf( size.getHeight() ) );
		if ( null != mPreviewSurface )
		{
			mPreviewSurface.release();
		}
		mPreviewSurface = new Surface( mPreviewTexture );
	}

	private BarcodeDetector mBarcodeDetector;
	/**
	 * Fed by receiveFrame in sendImageToDetector. Null or empty detections are ignored, so
	 * scanning goes on until a code is found.
	 */
	private Detector.Processor < Barcode > mBarcodeDetectorProcessor = new Detector.Processor < Barcode >()
	{
		@Override
		public void release()
		{
			Log.d( TAG, "mBarcodeDetectorProcessor -> release" );
		}

		@Override
		public void receiveDetections( Detector.Detections < Barcode > detections )
		{
			if ( detections == null )
			{
				return;
			}

			SparseArray < Barcode > resultBarcodes = detections.getDetectedItems();
			if ( resultBarcodes.size() < 1 )
			{
				return;
			}

			// With several codes in one frame, the item at index 0 of the SparseArray wins.
			Barcode result = resultBarcodes.valueAt( 0 );
			handleResultPlay( result.rawValue );

			// Detaching the processor keeps later frames from delivering more results while the
			// activity finishes.
			mBarcodeDetector.setProcessor( null );
		}
	};

	private Size mPreviewViewSize = null;
	private SurfaceTexture mPreviewTexture = null;
	private Surface mPreviewSurface = null;

	private CameraCharacteristics mCameraCharacteristics;
	private CameraDevice mCameraDevice;
	private CameraManager mCameraManager;

	/**
	 * Creates the CameraManager lazily and caches it. setCameraDevice reads mCameraManager
	 * directly, relying on getCameraDevice having called this first.
	 */
	@NonNull
	private CameraManager getCameraManager()
	{
		if ( mCameraManager != null )
		{
			return mCameraManager;
		}

		mCameraManager = (CameraManager) getSystemService( Context.CAMERA_SERVICE );
		return mCameraManager;
	}

	/**
	 * Defaults to the back camera when the intent or the extra is missing.
	 */
	private boolean shouldUseFrontCamera()
	{
		Intent intent = getIntent();
		if ( intent == null )
		{
			return false;
		}

		return intent.getBooleanExtra( INTENT_EXTRA_FRONT_CAMERA, false );
	}

	/**
	 * Returns without opening if camera permission is not granted or no camera has the wanted
	 * facing.
	 */
	private void getCameraDevice( boolean useFrontCamera )
	{
		if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED )
		{
			return;
		}

		CameraManager cm = getCameraManager();

		try
		{
			String targetCameraId = getCameraId( useFrontCamera );
			if ( targetCameraId == null )
			{
				return;
			}

			// A null handler means the state callback runs on the calling thread's looper.
			cm.openCamera( targetCameraId, mCameraDeviceStateCallback, null );
		}
		catch ( CameraAccessException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first camera in list order whose LENS_FACING matches. Cameras that report no
	 * facing are skipped, and null is returned when none match.
	 */
	private String getCameraId( boolean useFrontCamera ) throws CameraAccessException
	{
		CameraManager cm = getCameraManager();
		for ( String cameraId : cm.getCameraIdList() )
		{
			Integer facing = cm.getCameraCharacteristics( cameraId ).get( CameraCharacteristics.LENS_FACING );
			if ( facing == null )
			{
				continue;
			}

			if ( useFrontCamera && facing == CameraCharacteristics.LENS_FACING_FRONT )
			{
				return cameraId;
			}

			if ( !useFrontCamera && facing == CameraCharacteristics.LENS_FACING_BACK )
			{
				return cameraId;
			}
		}

		return null;
	}

	/**
	 * Successful opening leads into setCameraDevice. A disconnect only closes the device, while an
	 * error also ends the activity with an empty result.
	 */
	private CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback()
	{
		@Override
		public void onOpened( @NonNull CameraDevice device )
		{
			Log.d( TAG, "CameraDevice -> onOpened" );
			setCameraDevice( device );
		}

		@Override
		public void onDisconnected( @NonNull CameraDevice device )
		{
			Log.d( TAG, "CameraDevice -> onDisconnected" );
			device.close();
		}

		@Override
		public void onError( @NonNull CameraDevice device, int error )
		{
			Log.d( TAG, "CameraDevice -> onError -> " + String.valueOf( error ) );

			device.close();
			setScanResult( null );
			finish();
		}
	};

	/**
	 * A null device just clears the field. Otherwise the preview buffer size comes from the
	 * TextureView's size, and the reader and session are built in that order, since
	 * startCaptureSession needs both surfaces.
	 */
	private void setCameraDevice( CameraDevice device )
	{
		mCameraDevice = device;

		if ( mCameraDevice == null )
		{
			return;
		}

		try
		{
			// On failure this logs, and mCameraCharacteristics keeps whatever value it had before.
			mCameraCharacteristics = mCameraManager.getCameraCharacteristics( mCameraDevice.getId() );
		}
		catch ( CameraAccessException cae )
		{
			Log.w( TAG, cae.getMessage() );
		}

		Size size = getBestPreviewSize( mCameraCharacteristics );
		configurePreviewSurface( size );

		configureImageReader();
		startCaptureSession();
	}

	/**
	 * Detaches the listener from any earlier view so stale surface callbacks do not reach this
	 * activity. The preview height is set to the full display height in pixels.
	 */
	private void setTvCameraPreview( TextureView tvCameraPreview )
	{
		if ( mTvCameraPreview != null )
			mTvCameraPreview.setSurfaceTextureListener( null );

		mTvCameraPreview = tvCameraPreview;
		if ( null == mTvCameraPreview )
		{
			return;
		}

		mTvCameraPreview.setVisibility( View.VISIBLE );

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );
		int height = metrics.heightPixels;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTvCameraPreview.getLayoutParams();
		layoutParams.height = height;
		// withDialogTitle is set in onCreate, so the margin matches whether the header is shown.
		if(withDialogTitle) {
			FrameLayout flCameraPreview = (FrameLayout) findViewById( R.id.flCameraPreview );
			ViewGroup.LayoutParams contentLayoutParams = flCameraPreview.getLayoutParams();
			((RelativeLayout.LayoutParams) contentLayoutParams).topMargin = (int) getResources().getDimension(R.dimen.qrscanner_camera_textureview_topMargin);
		}
		mTvCameraPreview.requestLayout();
		mTvCameraPreview.setSurfaceTextureListener( surfaceTextureListener );

		// On a later resume the surface size is already known, so this opens the camera without
		// waiting for the listener.
		setupCameraDevice();
	}

	/**
	 * Runs on mBackgroundHandler's thread. Each image is closed right after detection so the
	 * single-image reader can deliver the next frame.
	 */
	private ImageReader.OnImageAvailableListener mImageAvailableListener = ( reader ) -> {
		if ( mPreviewViewSize == null )
			return;

		Image img = reader.acquireNextImage();
		if ( img == null )
		{
			return;
		}

		sendImageToDetector( img );
		img.close();
	};

	/**
	 * The reader aims for the smallest YUV size of at least 1024x768, independent of the preview
	 * size. Its listener posts to the background handler.
	 */
	private void configureImageReader()
	{
		if ( mCameraDevice == null )
		{
			return;
		}

		if ( mCameraCharacteristics == null )
		{
			return;
		}

		Size previewSize = new Size( 1024, 768 );
		StreamConfigurationMap map = mCameraCharacteristics.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
		if ( map == null )
		{
			return;
		}

		Size[] sizes = map.getOutputSizes( ImageFormat.YUV_420_888 );
		Size targetSize = chooseOptimalSize( sizes, previewSize );
		mImageReader = ImageReader.newInstance( targetSize.getWidth(), targetSize.getHeight(), ImageFormat.YUV_420_888, 1 );
		Log.d( TAG, "Configure ImageReader -> w: " + String.valueOf( mImageReader.getWidth() ) + " h: " + String.valueOf( mImageReader.getHeight() ) );
		mImageReader.setOnImageAvailableListener( mImageAvailableListener, mBackgroundHandler );
	}

	/**
	 * Vibrates for 200 ms when a vibrator service exists, then returns the code.
	 */
	public void handleResultPlay( String qr )
	{
		Vibrator v = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
		if ( null != v )
		{
			v.vibrate( 200 );
		}

		setScanResult( qr );
		finish();
	}

	/**
	 * A null value becomes an empty string, so callers always find a string under
	 * INTENT_QR_CODE_RESULT.
	 */
	private void setScanResult( String qr )
	{
		if ( qr == null )
		{
			qr = "";
		}

		Log.d( TAG, "Set ActivityResult: '" + qr + "'" );

		Bundle resultBundle = new Bundle();
		resultBundle.putString( INTENT_QR_CODE_RESULT, qr );
		Intent resultIntent = new Intent();
		resultIntent.putExtras( resultBundle );
		setResult( REQUEST_IMAGE_CAPTURE, resultIntent );
		finish();
	}

	/**
	 * Returns null when characteristics, the configuration map, or the YUV size list is missing.
	 * Otherwise it matches against the TextureView's current measured size.
	 */
	private Size getBestPreviewSize( CameraCharacteristics cc )
	{
		if ( cc == null )
		{
			return null;
		}

		StreamConfigurationMap map = cc.get( CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );
		if ( map == null )
		{
			return null;
		}

		Size[] sizes = map.getOutputSizes( ImageFormat.YUV_420_888 );
		if ( sizes == null )
		{
			return null;
		}

		Size cameraViewSize = new Size( mTvCameraPreview.getWidth(), mTvCameraPreview.getHeight() );
		return chooseOptimalSize( sizes, cameraViewSize );
	}

	/**
	 * Example with target 1024x768 and choices 1280x720, 1920x1080 and 640x480. Only 1920x1080
	 * meets both limits, so it is returned. If nothing met both, the largest too-small size by
	 * area would be chosen instead.
	 */
	private static Size chooseOptimalSize( Size[] choices, Size targetSize )
	{
		// Collect the supported resolutions that are at least as big as the target size
		List < Size > bigEnough = new ArrayList< Size >();
		List < Size > tooSmall = new ArrayList< Size >();
		int w = targetSize.getWidth();
		int h = targetSize.getHeight();
		for ( Size option : choices )
		{
			int width = option.getWidth();
			int height = option.getHeight();

			if ( width >= w && height >= h )
			{
				bigEnough.add( option );
			}
			else
			{
				tooSmall.add( option );
			}
		}

		// Pick the smallest of those, assuming we found any
		if ( bigEnough.size() > 0 )
		{
			return Collections.min( bigEnough, new QRScannerActivity.CompareSizesByArea() );
		}
		else if ( tooSmall.size() > 0 )
		{
			return Collections.max( tooSmall, new QRScannerActivity.CompareSizesByArea() );
		}
		else
		{
			Log.e( TAG, "Couldn't find any suitable size. Choose:  w: " + String.valueOf( choices[ 0 ].getWidth() ) + " h: " + String.valueOf( choices[ 0 ].getHeight() ) );
			return choices[ 0 ];
		}
	}

	/**
	 * Scales the preview only vertically, then shifts it so that the scaled content stays centred.
	 */
	private void updateTextureMatrix( int textureViewWidth, int textureViewHeight )
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );
		// Example for a 1080x1920 display: 1080/1920 + 0.1 = 0.6625.
		float scaleY = (float) metrics.widthPixels / (float) metrics.heightPixels + .1f;
		float scaleX = 1f;

		Matrix matrix = new Matrix();
		matrix.setScale( scaleX, scaleY );
		mTvCameraPreview.setTransform( matrix );
		// Scaling is about the origin, so the view is moved by half the lost size. With scaleX 1,
		// translationX is 0. For a height of 1920 with scaleY 0.6625, translationY is (1920 -
		// 1272) / 2 = 324.
		float translationX = ( textureViewWidth - scaleX * textureViewWidth ) / 2;
		float translationY = ( textureViewHeight - scaleY * textureViewHeight ) / 2;
		mTvCameraPreview.setTranslationX( translationX );
		mTvCameraPreview.setTranslationY( translationY );
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it can close the scanner at any
	 * point in between.
	 */
	private BroadcastReceiver finishActivityReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive( Context context, Intent intent )
		{
			if(intent == null || TextUtils.isEmpty( intent.getAction() ) ){
				return;
			}

			String action = intent.getAction();
			if(!action.equals( BROADCAST_FINISH_ACTIVITY )){
				return;
			}

			// Sets an empty result and finishes through setScanResult, then replaces the exit
			// transition with fades.
			setScanResult(null);
			overridePendingTransition( R.anim.fade_out, R.anim.fade_out );
		}
	};
}
