/*
 * Base activity for screens drawn over a translucent SurfaceView, with a bound background service
 * and a worker-thread message loop. onCreate loads the layout and font, copies stored preferences
 * into static ProductRef fields, and creates the worker handler whose Messenger receives replies
 * from the service. onResume binds a BLE or plain service, and onPause unbinds it. On connection
 * the activity registers itself, and service messages then reach ActivityHandler, which dispatches
 * them by MSG ordinal to hook methods that are empty here and filled by subclasses. surfaceChanged
 * scales reference layout coordinates to the real surface size for later drawing and layout.
 */
package evvavik.ou21010518;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import evvavik.MSG;
import evvavik.STATUS;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kp.KP_INIT_DATA;
import evvavik.pub.RollbarSetup;

public abstract class SurfaceDrawActivity extends ListActivity implements SurfaceHolder.Callback, KP_INIT_DATA 
{
	protected final int ID_BASE=1000;	
	private int backgroundId;
	/**
	 * Four reference points from FrameRef.BackGroundWH, scaled per axis in surfaceChanged; points
	 * 1, 2 and 3 later size the list and the title text.
	 */
	protected int[][] bgPos = new int[4][2];

	protected int[][] functionPos = new int[5][2];
	protected int[][] mainPos  =new int[5][2];
	protected int functionGroup[];
	protected String functionActivityGroup[];
	protected int mainGroup[];		
	
	/**
	 * surfaceDestroyed dereferences this thread, so it must be assigned before the surface is
	 * destroyed.
	 */
	public SurfaceDrawThread drawThread;
	protected Paint paint;
	/**
	 * Static, so each onCreate overwrites the holder and view with those of the newest activity
	 * instance.
	 */
	public static SurfaceHolder mainSurfaceHolder;
	public static SurfaceView mainSurfaceView;
	protected static Resources res;
	public static Typeface  lcdFont;
	/**
	 * Set in surfaceChanged as the ratio of the real surface size to a 480x800 reference (800x480
	 * in landscape); scaleMin is the smaller of the two, so uniform scaling fits both axes.
	 */
	protected static float scaleX, scaleY, scaleMin;

	protected static final String TAG = SurfaceDrawActivity.class.getSimpleName();

	public static Intent bleServiceIntent;
	public static Intent networkConnectChangedIntent;

	static public SimpleDateFormat myFmt12 = new SimpleDateFormat("hh:mm aa");
	static public SimpleDateFormat myFmt24 = new SimpleDateFormat("HH:mm");
	
    static public SimpleDateFormat myFmtDate = new SimpleDateFormat("yyyy-MM-dd");
    static public SimpleDateFormat myFmtTime = new SimpleDateFormat("HH:mm");    
    	
	protected AbsoluteLayout layoutFrame;	

	public BluetoothDevice bleDevice;
	
	protected ImageView productImgTitle,startButtom;	

	protected int linkPosX, linkPosY, linkW;
	protected AbsoluteLayout.LayoutParams listViewLP;
	
	protected static String [] mainActivityGroup;
	protected static int functionGroupWidth,functionGroupHeight;	
	protected int listLength,listHight;
	protected int titleTxtSize,datePosY,timePosY;

	protected Handler mHandler;	
		
	/**
	 * Wraps the worker handler, so service replies run on the worker looper rather than on the UI
	 * thread; mServiceMessenger stays null until the first connection.
	 */
	public static Messenger mActivityMessenger = null;
	public static WorkerThread mWorkerThread = null;
	public static Handler mWorkerHandler = null;
	private Looper mWorkerLooper;
	public static Messenger mServiceMessenger = null;

	public int[] NFC_CMD_BUFFER;
	public int CMD_LENTH = 0;
	
	protected static int userId;
	protected int orientation=0;
	/**
	 * Holds the result of bindService so onPause unbinds only when the bind was accepted, keeping
	 * bind and unbind calls paired.
	 */
	private boolean _isBound;

	protected boolean isPortrait = true;
	protected int[] versionPOS = new int[2];
	protected int[] titlePOS = new int[2];
	protected int[] titleImg = new int[2];
	protected int viewIndex = 0;

	/**
	 * Created lazily by setScreenLock and set back to null on release, so the next lock builds a
	 * fresh one.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	// Tracks headset plug state so the screen can be refreshed
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// A "state" extra of 1 means plugged; any other value, or a missing extra (default
				// 0), counts as unplugged and clears the stored device name.
				ProductRef.headsetPlugged = intent.getIntExtra("state", 0) == 1;
				if (!ProductRef.headsetPlugged) {
					ProductRef.deviceName = null;
				}
				ProductRef.refashScreen = true;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
		// Error reporting is set up before any other initialisation, so failures later in onCreate
		// can be reported.
		RollbarSetup.init(this);
		
		this.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);		
		
		AsyncBitmapLoader.clearBuffer();
		setContentView(R.layout.frame);
		res = getResources();		
		lcdFont = Typeface.createFromAsset(getAssets(),"mydigitalfont.ttf");
		mainSurfaceView = (SurfaceView)findViewById(R.id.surfaceViewMain);
		mainSurfaceHolder = mainSurfaceView.getHolder();
		// Registering this activity as the callback is what makes surfaceChanged and
		// surfaceDestroyed below run.
		mainSurfaceHolder.addCallback(this);
		mainSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);  
		// The surface sits above the window, and with a translucent format its cleared pixels show
		// the layout background set in surfaceChanged.
		mainSurfaceView.setZOrderOnTop(true);
		mainSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
	
		// The handler is built on the looper that WorkerThread provides; the looper is also kept
		// so onDestroy can quit it.
		mWorkerThread = new WorkerThread("Activity Worker");
		mWorkerHandler = new ActivityHandler(mWorkerThread.getLooper());
		mWorkerLooper = mWorkerHandler.getLooper();
		mActivityMessenger = new Messenger(mWorkerHandler);		
		// Stored preferences are copied into static fields shared by every screen; each default
		// applies only when its key is missing, and is_mmHg falls back to its current value.
		ProductRef.userId=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "userid", 0);		
		KeRef.SelectMode=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "ke_type",0);
		KdRef.SelectMode=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "kd_type",KdRef.MODE.ORAL.ordinal());
		ProductRef.is_mmHg=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "kpunit",ProductRef. is_mmHg);

		ProductRef.EXTERN_RAW=false;
		
		// Default alarm times are 8:00 for the main alarm and 8:00, 12:00, 16:00 and 20:00 for
		// alarms one to four.
		ProductRef.ALARM_HR=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "alh",8);
		ProductRef.ALARM_MIN=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "alm",0);

		ProductRef.ALARM1_HR=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al1h",8);
		ProductRef.ALARM1_MIN=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al1m",0);
		ProductRef.ALARM2_HR=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al2h",12);
		ProductRef.ALARM2_MIN=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al2m",0);
		ProductRef.ALARM3_HR=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al3h",16);
		ProductRef.ALARM3_MIN=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al3m",0);
		ProductRef.ALARM4_HR=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al4h",20);
		ProductRef.ALARM4_MIN=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "al4m",0);		
		ProductRef.ALARM_ON_OFF=SharedPrefsUtil.getValue(SurfaceDrawActivity.this, "alarm_status",0);
	
		try
        {
        	// Settings.System.getString returns null when the setting was never stored; the
        	// resulting exception is caught and treated as 12-hour time.
        	ProductRef.is24Hour = Settings.System.getString(SurfaceDrawActivity.this.getContentResolver(), android.provider.Settings.System.TIME_12_24).equals("24");
        }catch (Exception e){
        	ProductRef.is24Hour = false;
        }		

		// Stores the runtime class name, so a subclass records its own name rather than this base
		// class.
		SurfaceDrawActivity.this.saveCurrentName();

		// Only ever sets the flag to true; without the feature, ProductRef.BLEsupport keeps
		// whatever value it already had.
		if(SurfaceDrawActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
	    {
			ProductRef.BLEsupport=true;
	    }
		
		IntentFilter filter = makeBroadcastIntentFilter();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);        
        mHandler =new Handler();
	}


	@Override
	protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);        
        // Quitting lets the worker thread end; messages sent to mActivityMessenger afterwards are
        // not handled.
        mWorkerLooper.quit();
	}



	private IntentFilter makeBroadcastIntentFilter() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_HEADSET_PLUG);
        return filter;
    }  	

	protected void saveCurrentName()
	{
	   	SharedPrefsUtil.putValue(SurfaceDrawActivity.this, "currentName",this.getClass().getName());
	}
	
	@Override
	protected void onResume()
	{	
		super.onResume();
		ProductRef.isResumed = true;
		// The service class is chosen anew on every resume; BIND_AUTO_CREATE starts the service if
		// it isn't running.
		if(ProductRef.BLEsupport==true)
		{
		    bleServiceIntent = new Intent(SurfaceDrawActivity.this, MyServiceWithBle.class);
		}
		else
		{
			bleServiceIntent = new Intent(SurfaceDrawActivity.this, MyService.class);
		}
		_isBound = SurfaceDrawActivity.this.bindService(bleServiceIntent,SurfaceDrawActivity.this.mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		ProductRef.isResumed = false;
		if(_isBound)
		{
			SurfaceDrawActivity.this.unbindService(mServiceConnection);
			_isBound = false;
		}
	}


	public ServiceConnection mServiceConnection=new ServiceConnection()
	{		
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// The connection is kept so later unbind and bind calls still use it.
			SurfaceDrawActivity.this.mServiceConnection = this;
		}			
		
		@Override
		public void onServiceConnected(ComponentName componentName,IBinder iBinder) {
		    	// This messenger is what ActivityHandler passes to every hook as serviceMgs.
		    	mServiceMessenger = new Messenger(iBinder);
		    	
			    // Register our activity with the service.
		        try {
		            // what is the REGISTER_ACTIVITY ordinal and obj is the protocol type (0 unless
		            // a subclass overrides grtProtocolType); replyTo carries the worker-handler
		            // messenger back to the service.
		            Message msg1 = Message.obtain(null, STATUS.REGISTER_ACTIVITY.ordinal(),Integer.valueOf(grtProtocolType()));

		            final Messenger mServiceReplyMessenger = mActivityMessenger;
		            msg1.replyTo = mServiceReplyMessenger;
		            mServiceMessenger.send(msg1);
		       } 
		       catch (RemoteException e) {
		        e.printStackTrace();
		       }	
		}		
	};
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	
	}	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width,int height) {
		
		// The formats are rebuilt on each surface change, so changes to the system date or time
		// setting take effect on rotation or return.
		ProductRef.myFmtDate = new SimpleDateFormat(getSysDateFormat());
		ProductRef.myFmtTime = new SimpleDateFormat(getSysTimeFormat());
		
		paint = new Paint();		
		Log.i("ph","DrawActivity: surfaceChanged");

        // A square surface (height equal to width) takes the landscape branch. Example: 1080x1920
        // gives portrait, scaleX 2.25, scaleY 2.4, scaleMin 2.25.
        if(height>width)
        {
         	isPortrait=true;
         	orientation=0;
         	backgroundId=R.drawable.port_bg;
			
        	scaleX=width/480.0f; scaleY=height/800.0f; 
        }
        else
        {
        	isPortrait=false;
        	orientation=1;
        	backgroundId=R.drawable.land_bg;
			
        	scaleX=width/800.0f; scaleY=height/480.0f;
        }		
			
		scaleMin = scaleX>scaleY? scaleY:scaleX;
		// With scaleMin 2.25 this gives 72*2.25=162 and 63*2.25=141.75, truncated to 141.
		functionGroupWidth=(int)(72*scaleMin);
		functionGroupHeight=(int)(63*scaleMin);

		for (int ii=0;ii<4; ++ii){
			bgPos[ii][0]=(int)(FrameRef.BackGroundWH[orientation][ii][0]*scaleX);
			bgPos[ii][1]=(int)(FrameRef.BackGroundWH[orientation][ii][1]*scaleY);
		}
		
        if(isPortrait)
        {
		   // In portrait the list spans the full width, with its height between the y values of
		   // points 2 and 3. In landscape its width runs between the x values of points 2 and 3,
		   // and its height from point 2 to the bottom.
		   listLength=width;
		   listHight=bgPos[3][1]-bgPos[2][1];
		   titleTxtSize=bgPos[1][1]*2;
		}
		else
		{
			listLength=bgPos[3][0]-bgPos[2][0];
			listHight=height-bgPos[2][1];
			titleTxtSize=bgPos[2][1]*2;				
		}
					
		versionPOS[0]=(int)(APP.versionPOS[orientation][0]*scaleX);
		versionPOS[1]=(int)(APP.versionPOS[orientation][1]*scaleY);		

		titlePOS[0]=(int)(APP.titlePOS[orientation][0]*scaleX);
		titlePOS[1]=(int)(APP.titlePOS[orientation][1]*scaleY);

		// Both title and user image dimensions use scaleX, so each image keeps its reference
		// aspect ratio.
		ProductRef.titleImg[0]=(int)(APP.titleImg[0]*scaleX);
		ProductRef.titleImg[1]=(int)(APP.titleImg[1]*scaleX);

		ProductRef.userImg[0]=(int)(APP.userImg[0]*scaleX);
		ProductRef.userImg[1]=(int)(APP.userImg[1]*scaleX);		

		// A 400-pixel reference width; with scaleMin 2.25 this gives 900.
		ProductRef.dialogWidth=(int) (400*scaleMin);
		
		layoutFrame=(AbsoluteLayout)findViewById(R.id.frameLayout);
		// The portrait or landscape background chosen above shows through the transparent surface.
		layoutFrame.setBackgroundResource(backgroundId);		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// free is called only while the thread is still alive.
		if(drawThread.isAlive())
			drawThread.free();
	}	
		
	public void doDraw(Canvas canvas){
		// Clearing with colour 0 in CLEAR mode makes the whole canvas transparent, and happens
		// only while ProductRef.isActRunning is true; any exception from the canvas is ignored.
		if(ProductRef.isActRunning==true){
			try{
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);		
			}
			catch(Exception e){
			}
		}
	}

	protected int getProductIcon()
	{
		// Default title icon, looked up by the KP ordinal; subclasses override this to show their
		// own product icon.
		return APP.iconItem_1[ProductRef.func.id.KP.ordinal()];
	}

	/**
	 * Derives date field order from the system setting and also stores the result in
	 * ProductRef.DATE_FORMAT. A null setting is caught and keeps yyyy-MM-dd.
	 */
	public String getSysDateFormat()
	{
		String format = "yyyy-MM-dd";
		try
		{
			String sysFormat = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
			if(sysFormat.length()==0)
			{
				format = "yyyy-MM-dd";
			}
			else
			{
				// Positions come from the upper-cased pattern; a missing field gives -1. Example:
				// "dd/MM/yyyy" gives year 6, month 3, day 0, which yields dd-MM-yyyy, while
				// "MM/dd/yyyy" gives year 6, month 0, day 3, which yields MM-dd-yyyy.
				int yearPos = sysFormat.toUpperCase().indexOf("YY");
				int monthPos = sysFormat.toUpperCase().indexOf("MM");
				int dayPos = sysFormat.toUpperCase().indexOf("DD");
				if(yearPos<monthPos)
				{
					format = "yyyy-MM-dd";
				}
				else if(monthPos<dayPos)
				{
					format = "MM-dd-yyyy";
				}
				else
				{
					format = "dd-MM-yyyy";
				}
			}
		}catch (Exception e){}
		ProductRef.DATE_FORMAT = format;
		return format;
	}

	public String getSysTimeFormat()
	{
		String format = "HH:mm";
		try
		{
			// A missing setting throws here and keeps the 24-hour default; the result is also
			// stored in ProductRef.TIME_FORMAT.
			if(Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24).equals("24"))
			{
				format = "HH:mm";
			}
			else
			{
				format = "hh:mm aa";
			}
		}catch (Exception e){}
		ProductRef.TIME_FORMAT = format;
		return format;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Keys are intercepted only while a wired headset is on; otherwise the default key
		// handling runs.
		if(audioManager!=null && audioManager.isWiredHeadsetOn())
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// Back goes to function_5, which is empty here, so a subclass must override it
					// for Back to do anything.
					function_5();
					return true;
				// Volume keys adjust the ring stream with on-screen and sound feedback; returning
				// true consumes the event.
				case KeyEvent.KEYCODE_VOLUME_UP:
					audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
					Log.d(TAG, "KEYCODE_VOLUME_UP = " + audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					// Lowering stops once the ring stream reads 0.
					if(audioManager.getStreamVolume(AudioManager.STREAM_RING)==0)
					{
						return true;
					}
					audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
					return true;
				default:
					return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void intentSwitch(String className)
	{
		// Selection state is reset before moving to another screen.
		ProductRef.isSelected = new SparseBooleanArray();
		Intent intent = new Intent();
		// The package name comes from a string resource. CLEAR_TOP finishes any activities above
		// an existing instance of the target, finish ends this screen, and the two animations
		// replace the default transition.
		intent.setClassName(getResources().getString(R.string.Package),className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		overridePendingTransition(R.anim.a2, R.anim.a1);
		finish();
	}

	// minutes < 1 holds the lock until it is released
	protected void setScreenLock(boolean lock, int minutes)
	{
		if(mWakeLock==null)
		{
			mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
			// Not reference-counted, so a single release frees the lock however many times it was
			// acquired.
			mWakeLock.setReferenceCounted(false);
		}
		if(lock)
		{
			if(minutes<1)
			{
				mWakeLock.acquire();
			}
			else
			{
				// A timed acquire releases itself after minutes*60000 ms, so 5 minutes gives
				// 300000 ms.
				mWakeLock.acquire(minutes*60000);
			}
		}
		else
		{
			if(mWakeLock.isHeld())
			{
				mWakeLock.release();
			}
			// After release the lock is dropped, so the next lock request builds a new one.
			mWakeLock = null;
		}
	}

	public static void lockScreenOrientation(Activity activity)
	{
		// Pairs the configuration orientation with the display rotation to pick the normal or
		// reversed form. Portrait at rotation 0 or 270 locks to portrait, and otherwise to reverse
		// portrait. Landscape at 0 or 90 locks to landscape, and otherwise to reverse landscape.
		// Any other configuration value leaves the orientation unchanged.
		int rotation = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch(activity.getResources().getConfiguration().orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				if(rotation!=Surface.ROTATION_0 && rotation!=Surface.ROTATION_270)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT");
					break;
				}
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_PORTRAIT");
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if(rotation!=Surface.ROTATION_0 && rotation!=Surface.ROTATION_90)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
					break;
				}
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Log.i(TAG, "lock ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE");
				break;
			default:
				break;
		}
	}

	public static void unlockScreenOrientation(Activity activity)
	{
		// Returns the orientation to sensor control after lockScreenOrientation.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		Log.i(TAG, "unlock ActivityInfo.SCREEN_ORIENTATION_SENSOR");
	}
		
	/**
	 * These numbered methods and their _custom forms do nothing here and are meant to be
	 * overridden by screens.
	 */
	public void function_0(){	
	}
	
	public void function_1(){
	}
	
	public void function_2(){	
	}
	
	public void function_3(){
	}
	
	public void function_4(){
	}
	
	public void main_function_5(){
	}
	
	public void function_5(){	
		
	}
	
	public void function_6(){
	}
	
	public void function_7(){
	}
	
	public void function_8(){
	}

	public void function_9(){
	}

	public void function_0_custom(){
	}
	
	public void function_1_custom(){
	}
	
	public void function_2_custom(){
	}

	public void function_3_custom(){
	}

	
	public void function_4_custom(){
	}
	
	public void function_5_custom(){
	}
	
	public void function_6_custom(){
	}
	
	public void function_7_custom(){
	}
	
	public void function_8_custom(){
	}

	public void function_9_custom(){
	}
	
	public void errDialog(int errCode) {}
	
	 /**
	  * The no-argument Handler binds to the looper of the thread that creates the activity, so
	  * these view updates run there. Codes: 0 shows the start button fully opaque, 1 sets the
	  * product icon at full opacity, 10 dims the button to alpha 100, 11 shows the empty title
	  * dimmed, and 20 hides the button (4 is INVISIBLE, 0 is VISIBLE). Any exception, for example
	  * from an unassigned view, is swallowed.
	  */
	 protected Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
		    try {
				switch(msg.what) {

					case 0:
							startButtom.getDrawable().setAlpha(255);
							startButtom.setVisibility(0);
							startButtom.invalidate();
						break;                
	
				    case 1://update button image
			    		  
						  productImgTitle.setImageResource(getProductIcon());
						  productImgTitle.getDrawable().setAlpha(255);
	  						startButtom.setVisibility(0);
	      					productImgTitle.invalidate();
				    	break;
	      
	      				case 10:
	      					startButtom.getDrawable().setAlpha(100);
	      					startButtom.setVisibility(0);
	      					startButtom.invalidate();
	      					break;
	      					
	      				case 11:
	      					productImgTitle.setImageResource(R.drawable.main_empty);
	      					productImgTitle.getDrawable().setAlpha(100);
	      					startButtom.setVisibility(0);
	      					productImgTitle.invalidate();
	      					break;    					
	      					
	      				case 20:
	      					startButtom.setVisibility(4);
	      					startButtom.invalidate();
	      					break;
				}
		    }catch (Exception e){}
		};
	};
	
	public void initData() {
	}
	
	/**
	 * Sent as the obj of the registration message; subclasses override it to give their own value.
	 */
	public int grtProtocolType()
	{
			return 0;
	}
	 
	 /**
	  * These hooks receive the service messenger, so an override can reply to the service; here
	  * they do nothing.
	  */
	 protected void busIdelFunction(Messenger serviceMgs,Message msg) throws RemoteException
	 {
		 
	 }
	 
	 protected void audioErrFunction(Messenger serviceMgs,Message msg)
	 {
	 }
	 
	 protected void talkFiniskFunction(Messenger serviceMgs,Message msg)
	 {
	 }
	 
	 protected void dataEncoderFunction(Messenger serviceMgs,Message msg) throws RemoteException
	 {
	 }
	 
	 protected void handsetDetectFunction(Messenger serviceMgs,Message msg) throws RemoteException
	 {
	 }
	 
	 protected void regFunction(Messenger serviceMgs,Message msg)
	 {
	 }	 
	 protected void findBleFunction(Messenger serviceMgs,Message msg) throws RemoteException
	 {
	 }

    // Dispatches messages from the service to the matching handler method
    public class ActivityHandler extends Handler {
       
        /**
         * Built on the worker looper in onCreate, so handleMessage runs on the worker thread.
         */
        public ActivityHandler(Looper looper) {
	    super(looper);
        }
       
        @Override
        public void handleMessage(Message msg) {
	        
	        Messenger serviceMgs=mServiceMessenger;

    		// msg.what is read as an MSG ordinal; a value outside the enum's range throws before
    		// the switch.
    		MSG id = MSG.values()[msg.what];
        
           	// Unlisted MSG values are ignored; a RemoteException from a hook is printed and goes
           	// no further.
           	switch ( id ) {
	           	case REG:
	        		regFunction(serviceMgs,msg);
	        		break;					
					
				case DETECT:
	           		try {
						handsetDetectFunction( serviceMgs,msg );
					} catch (RemoteException e) {
						e.printStackTrace();
					}
	           		break;
	           	case ECODER:
	           		try {
						dataEncoderFunction(serviceMgs,msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
	           		break;
	           	case VOICE:
	           		talkFiniskFunction(serviceMgs,msg);
	           		break;
	           	case TIMER:
	           		try {
						busIdelFunction(serviceMgs,msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
	           		break;
	           	case AUDIO:
	        		audioErrFunction (serviceMgs,msg);
	        		break;
	           	case NETWORK:
	           		internetFunction(serviceMgs,msg);
	           		break;
	           	case BLE_DEVICE:
	    			try {
						findBleFunction(serviceMgs,msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
	           		break;	           		
	           	default:
	           		break;
	        }   
        }
    }
	 
	/**
	 * arg1 picks the case: 0 means no network, 1 means no server is set, 2 is an HTTP reply with
	 * its status in arg2 and its entity in obj, and 3 carries the rejected server address as a
	 * String in obj. Other codes do nothing.
	 */
	public void internetFunction(Messenger serviceMgs,Message msg)
	{
		
		int resultCode=msg.arg1;
        AlertDialog.Builder builder = null;
        switch (resultCode) {
        	case 0:
        		builder = new AlertDialog.Builder(this);
        		builder.setCancelable(false).setMessage("No available networks !").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		builder.create().show();
        		break;
        		
        	case 1:
        		builder = new AlertDialog.Builder(this);
        		builder.setCancelable(false).setMessage("Server is not set !").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		builder.create().show();    		
        		break;
        	case 2://get http reply 
            	
	    		HttpEntity entity = (HttpEntity) msg.obj;
	    		
	    		// A non-200 status shows the error without reading the entity.
	    		if(msg.arg2!=HttpStatus.SC_OK)
	    		{
	            	builder=new AlertDialog.Builder(this);   
	            	
	            	builder.setCancelable(false)
	            	.setMessage("Http error code !")  
	            	.setPositiveButton("Exit", new DialogInterface.OnClickListener() {  
	            		@Override  
	            		public void onClick(DialogInterface dialog, int which) {  
	            			dialog.dismiss();  
	            		}  
	            	});
	            	builder.create().show();  
	    		}
	    		else{
		        	try {
		        		// The body is parsed as XML and only the text of the first reason element
		        		// is checked; a missing element leaves "empty".
		        		String strReply=EntityUtils.toString(entity);
		        		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        		// Reject DOCTYPE declarations so no external entities are resolved
		        		try {
		        			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		        		} catch (ParserConfigurationException e) {
		        		}
		        		
		        		DocumentBuilder builder2 = factory.newDocumentBuilder();
			            InputSource is = new InputSource();
			            is.setCharacterStream(new StringReader(strReply));
			            Document doc=builder2.parse(is);        		
			            
			            String reason="empty";
			            if(doc!=null)
			            {
			            	NodeList items = doc.getElementsByTagName("reason");  // return object has type Nodelist
			            	if(items.getLength()>0)
			            		reason=items.item(0).getTextContent();	           
			            }
				        if(reason.equals("success")){
                          Toast.makeText(this, "Data sent successfully",Toast.LENGTH_LONG).show();
                          // This break leaves the switch, so only a "success" reason skips the
                          // failure dialog below; any other reason, or any parse or I/O exception,
                          // falls through to it.
                          break;
				        }
		        	} catch (ParseException e) {
		        		e.printStackTrace();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	} catch (ParserConfigurationException e) {
		        		e.printStackTrace();
		        	} catch (SAXException e) {
		        		e.printStackTrace();
		        	}    		

		        	builder=new AlertDialog.Builder(this);   
	            	builder.setCancelable(false)
	            	.setMessage("Transmission failure !")  
	            	.setPositiveButton("Exit", new DialogInterface.OnClickListener() {  
	            		@Override  
	            		public void onClick(DialogInterface dialog, int which) {  
	            			dialog.dismiss();  
	            		}  
	            	});
	            	builder.create().show();  
	    		}
	    		break;
            case 3:
          		builder=new AlertDialog.Builder(this);   
            	builder.setCancelable(false)
            	.setMessage("[ "+(String)msg.obj+" ] Server address is error !")  
            	.setPositiveButton("Exit", new DialogInterface.OnClickListener() {  
            		@Override  
            		public void onClick(DialogInterface dialog, int which) {  
            			dialog.dismiss();  
            		}  
            	});
            	builder.create().show();  
            	break;
            default:
            	break;
        }
	}	
}
