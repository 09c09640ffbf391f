package evvavik.com.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

import evvavik.com.usb.UsbReader;
import evvavik.com.usb.UsbRef;
import evvavik.devices.UsbNfcReader;
import evvavik.start.Host;

/**
 * The USB reader: a CP210x reader attached at start is asked for permission by the refresh pass;
 * the granted answer opens it and UsbReader begins its session with the reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = UsbReaderTest.ReaderLink.class)
public class UsbReaderTest {

    /** The reader's serial bridge: bulk OUT frames go to the reader, bulk IN reads take its answers. */
    @Implements(UsbDeviceConnection.class)
    public static class ReaderLink extends ShadowUsbDeviceConnection {
        static UsbNfcReader reader;
        static int frames;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                frames++;
                reader.written(Arrays.copyOfRange(buffer, offset, offset + length));
                return length;
            }
            int n = reader.read(buffer);
            if (n < 0)
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            return n;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** The session's waits take real time, as on a phone, so the reader's answers arrive within them. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @After
    public void stop() throws InterruptedException {
        UsbRef.close();
        // the session's task ends with the link and lets the reader go on the main thread
        Run.until(() -> UsbReader.getInstance() == null, 5000);
        Run.stop();
    }

    /** A Silicon Labs CP210x bridge (vendor 0x10C4, product 0xEA60) with one bulk IN and one bulk OUT endpoint. */
    private static UsbDevice cp210x() {
        UsbInterface serial = new UsbInterface(0, 0, "CP2102", 0xFF, 0, 0);
        serial.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{serial});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10C4, 0xEA60, 0, 0, 0, "Silicon Labs", "CP2102",
                "1.00", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    @Test
    public void grantedPermissionOpensTheReaderAndBeginsItsSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = cp210x();
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        ReaderLink.reader = new UsbNfcReader();
        ReaderLink.frames = 0;

        Run.start();
        // the refresh pass has asked for permission with the app's broadcast
        PendingIntent answer = PendingIntent.getBroadcast(app, UsbRef.REQUEST_USB_PERMISSION,
                new Intent(UsbRef.ACTION_USB_PERMISSION), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(answer);
        assertFalse(UsbRef.isConnecting);

        // the user allows it; the system fills in the device and the answer
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        answer.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertTrue(Run.until(() -> UsbRef.isConnecting, 5000));
        assertEquals("USB reader is connected.", ShadowToast.getTextOfLatestToast());

        // the session starts with its reset, whose command bytes are empty: nothing reaches the
        // reader, and the session retries the reset
        Host.run(300);
        assertEquals(UsbReader.USB_STATUS.RESET, UsbReader.getInstance().getStatus());
        assertEquals(0, ReaderLink.frames);
    }

    /** A chip 0x83 answers all ten READT commands of its session; each answer is kept. */
    @Test
    @Config(shadows = RealSleep.class)
    public void chip83SessionKeepsAllTenReadtBlocks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = cp210x();
        // the reader answers whatever the session asks in its chip id, PI and READT steps
        ReaderLink.reader = new UsbNfcReader() {
            @Override
            public synchronized int read(byte[] buf) {
                SystemClock.sleep(5);
                UsbReader.OUReaderConnection c = UsbReader.getInstance();
                byte[] a = c == null ? null : c.getStatus() == UsbReader.USB_STATUS.CHECK_CHIP_ID ? new byte[]{(byte) 0x80, 3, 0, (byte) 0x83, 0}
                        : c.getStatus() == UsbReader.USB_STATUS.RPI ? new byte[]{(byte) 0x80, 4, 0, 2, (byte) 0x90, 0}
                        : c.getStatus() == UsbReader.USB_STATUS.READT ? new byte[]{(byte) 0x80, 8, 0, 1, 0x70, 0, 0, (byte) 0x90, 0, 0} : null;
                if (a == null)
                    return -1;
                System.arraycopy(a, 0, buf, 0, a.length);
                return a.length;
            }
        };
        Run.start();
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        assertTrue(UsbRef.connect(device));

        // the session takes the chip from its chip id step on
        UsbReader.getInstance().setStatus(UsbReader.USB_STATUS.CHECK_CHIP_ID);
        // the session has read the chip once it has left READT with its ninth block
        assertTrue(Run.until(() -> UsbReader.getInstance().getNfcATag() != null
                && UsbReader.getInstance().getNfcATag().getD83().getREADT()[8] != null
                && UsbReader.getInstance().getStatus() != UsbReader.USB_STATUS.READT, 5000));
        assertNotNull(UsbReader.getInstance().getNfcATag().getD83().getREADT()[9]);
    }
}
