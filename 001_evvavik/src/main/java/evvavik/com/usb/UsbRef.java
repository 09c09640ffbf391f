/*
 * Tracks one USB serial reader through a static lifecycle: initial() caches the system managers
 * and the context and picks an attached supported device, requestPermission() asks the user for
 * access and calls connect() once it is granted, connect() opens the device, wraps it in a
 * UsbSerialDevice and hands it to the reader activation, and close() releases both handles and
 * resets the flags. All state is static, so every caller shares one device, one connection and one
 * serial port. initial() has to run first, because the other methods use the manager and context
 * it caches. UsbBasic holds the shared serial port and small byte helpers for the reader code.
 */
package evvavik.com.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.felhr.usbserial.UsbSerialDevice;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.nfc.Helper;

public class UsbRef
{
	public static final String TAG = "UsbRef";

	protected static Vibrator mVibrator;
	protected static UsbDevice mUsbDevice;
	protected static UsbManager mUsbManager;
	protected static UsbDeviceConnection mUsbConnection;

	public final static int REQUEST_USB_PERMISSION = 133;
	public final static String ACTION_USB_PERMISSION = "evvavik.com.usb.USB_PERMISSION";

	private static Context context;

	enum DEVICE_TYPE
	{
		OUREADER
	}

	/**
	 * Set only when initial() finds a supported device and cleared only by close();
	 * requestPermission() does nothing while it is false.
	 */
	public static boolean isUsbDeviceAttached;
	public static boolean isConnecting;
	/**
	 * Set after a permission request and cleared only by close(), so later requestPermission()
	 * calls do nothing until then.
	 */
	private static boolean isPermissionRequestDialogShowing;

	public static String debugMsg;

	public static void initial (Context context)
	{
		// Returns early while a session is active, so the device, manager and context in use are
		// not replaced.
		if (isConnecting) return;

		mUsbManager = (UsbManager) context.getSystemService (Context.USB_SERVICE);
		mVibrator = (Vibrator) context.getSystemService (Context.VIBRATOR_SERVICE);

		UsbRef.context = context;

		// Register connected UsbDevice(s)
		for (UsbDevice device : mUsbManager.getDeviceList ().values ())
		{
			// When several supported devices are attached, the last one in the map's iteration
			// order wins; finding none leaves mUsbDevice and isUsbDeviceAttached as they were.
			if (UsbBasic.isSupportedDevice (device) != null)
			{
				mUsbDevice = device;
				isUsbDeviceAttached = true;
			}
		}
	}

	public static void requestPermission ()
	{
		if (!isUsbDeviceAttached) return;
		if (isConnecting) return;
		if (isPermissionRequestDialogShowing) return;

		// One broadcast PendingIntent with request code 133 serves every device asked for below;
		// FLAG_UPDATE_CURRENT reuses an existing one with this code.
		PendingIntent pIntent = PendingIntent.getBroadcast (context, REQUEST_USB_PERMISSION, new Intent (ACTION_USB_PERMISSION), PendingIntent.FLAG_UPDATE_CURRENT);
		// The answer is taken once; a granted permission opens the device.
		context.registerReceiver (new BroadcastReceiver ()
		{
			@Override
			public void onReceive (Context context, Intent intent)
			{
				context.unregisterReceiver (this);
				if (intent.getBooleanExtra (UsbManager.EXTRA_PERMISSION_GRANTED, false)) connect ();
			}
		}, new IntentFilter (ACTION_USB_PERMISSION));
		// Permission is asked for every attached supported device, and mUsbDevice ends as the
		// last one iterated, matching the one chosen in initial().
		for (UsbDevice device : mUsbManager.getDeviceList ().values ())
		{
			if (UsbBasic.isSupportedDevice (device) == null) continue;
			mUsbDevice = device;
			mUsbManager.requestPermission (mUsbDevice, pIntent);

			// Blocks further requests until close(), even if the user declines.
			isPermissionRequestDialogShowing = true;
		}
	}

	public static boolean connect ()
	{
		// mUsbDevice comes from initial() or requestPermission(); returns false when it is not a
		// supported reader.
		if (UsbBasic.isSupportedDevice (mUsbDevice) == null) return false;

		return connect (mUsbDevice);
	}

	public static boolean connect (UsbDevice device)
	{
		// The steps run in order and any failure returns false with isConnecting cleared: check
		// the type, open the device, wrap it in a serial port, open the port, then activate the
		// reader.
		DEVICE_TYPE type = UsbBasic.isSupportedDevice (device);
		if (type == null) return isConnecting = false;

		// Open a connection with the USB device
		if (device == null)
		{
			mUsbConnection = null;
			Log.d (TAG, "Cannot find the UsbDevice.");
			return isConnecting = false;
		}

		mUsbDevice = device;
		UsbDeviceConnection udc = mUsbManager.openDevice (mUsbDevice);
		if (udc == null)
		{
			Log.d (TAG, "Cannot establish the connection.");
			return isConnecting = false;
		}

		// Stored before the serial port is created, so a failure below still leaves this
		// connection for close() to release.
		mUsbConnection = udc;
		UsbBasic.mUsbSerial = UsbSerialDevice.createUsbSerialDevice (mUsbDevice, mUsbConnection);
		if (UsbBasic.mUsbSerial == null || !UsbBasic.mUsbSerial.open ())
		{
			Log.d (TAG, "Cannot create UsbSerialDevice.");
			return isConnecting = false;
		}

		boolean isConnected = false;
		// The reader's task runs while isConnecting holds, so the flag is up before the task starts.
		isConnecting = true;
		switch (type)
		{
			case OUREADER:
				isConnected = UsbReader.activateOUReader (device);
				break;
		}
		
		// isConnecting ends equal to the result, so a failed activation leaves it false.
		return isConnecting = isConnected;
	}

	public static void close ()
	{
		// Closes the serial port before the connection it runs on; mUsbDevice is kept.
		if (UsbBasic.mUsbSerial != null)
		{
			UsbBasic.mUsbSerial.close ();
			UsbBasic.mUsbSerial = null;
		}

		if (mUsbConnection != null)
		{
			mUsbConnection.close ();
			mUsbConnection = null;
		}

		isConnecting = false;
		isUsbDeviceAttached = false;
		isPermissionRequestDialogShowing = false;
	}

	public static class UsbBasic
	{
		/**
		 * Shared serial port set by connect() and cleared by close(); null means no open port.
		 */
		protected static UsbSerialDevice mUsbSerial;

		/**
		 * Starts true and is cleared by each write() that reaches a port.
		 */
		protected static boolean isReadyToWrite = true;

		/*
		 * Anchor: isSupportedDevice |> 
		 *             (1) check if the USB device is a supported device,
		 *             (2) and return the type of the supported device.
		 */
		protected static DEVICE_TYPE isSupportedDevice (UsbDevice device)
		{
			if (UsbReader.isOUReader (device))
			{
				return DEVICE_TYPE.OUREADER;
			}

			return null;
		}

		/**
		 * Synchronized on UsbBasic, so writes from different threads do not interleave; returns
		 * false without a port, otherwise true after handing the data to the port.
		 */
		protected synchronized static boolean write (byte [] data)
		{
			if (mUsbSerial == null)
				return false;

			mUsbSerial.write (data);
			isReadyToWrite = false;
			return true;
		}

		protected static void toast (final String msg)
		{
			// Posts to the UI thread of EvvaVikActivity.activity, so it can be called from any
			// thread.
			EvvaVikActivity.activity.runOnUiThread (new Runnable ()
			{
				@Override
				public void run ()
				{
					Toast.makeText (EvvaVikActivity.activity, msg, Toast.LENGTH_LONG).show ();
				}
			});
		}

		/**
		 * Copies src[start..end) into a new array, e.g. start 2 and end 5 give src[2], src[3],
		 * src[4]; returns null when the range runs past src.
		 */
		protected static byte [] subBytes (byte [] src, int start, int end)
		{
			try
			{
				byte [] subRes = new byte [end - start];

				for (int i = 0; i < subRes.length; i++)
				{
					subRes [i] = src [i + start];
				}

				return subRes;
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				return null;
			}
		}

		protected static boolean isBufferEqual (byte [] dest, byte [] buf, int start, int end)
		{
			return isBufferEqual (dest, subBytes (buf, start, end));
		}

		protected static boolean isBufferEqual (byte [] dest, byte [] buf)
		{
			// Compares the hex text of both arrays, so equal contents give equal strings.
			return Helper.getHexStr (dest).equals (Helper.getHexStr (buf));
		}
	}
}
