// Stand-in for felhr usbserial (not served here): a serial port over a USB device's bulk endpoints, with line settings for Silicon Labs CP210x bridges.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.Arrays;

/**
 * Data moves by bulk transfers on the first interface that has a bulk IN and a bulk OUT endpoint;
 * a reader thread hands each non-empty chunk to the read callback. For CP210x bridges (vendor
 * 0x10C4) the UART is enabled and baud rate and line format are set by the vendor requests of
 * Silicon Labs' CP210x interface specification; for other devices the settings are only kept.
 * Flow control stays off, as the bridge starts.
 */
public class UsbSerialDevice implements UsbSerialInterface {
    private static final String TAG = "UsbSerialDevice";
    private static final int VENDOR_SILICON_LABS = 0x10C4;

    // CP210x vendor requests, host to device, addressed to the interface
    private static final int CP210X_REQTYPE_OUT = 0x41;
    private static final int CP210X_IFC_ENABLE = 0x00;
    private static final int CP210X_SET_LINE_CTL = 0x03;
    private static final int CP210X_SET_BAUDRATE = 0x1E;

    private static final int READ_TIMEOUT_MS = 100;
    private static final int WRITE_TIMEOUT_MS = 1000;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint inEndpoint;
    private final UsbEndpoint outEndpoint;

    private int baudRate = 9600;
    private int dataBits = DATA_BITS_8;
    private int stopBits = STOP_BITS_1;
    private int parity = PARITY_NONE;
    private int flowControl = FLOW_CONTROL_OFF;

    private volatile boolean opened;
    private volatile UsbReadCallback callback;
    private Thread reader;

    private UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection, UsbInterface usbInterface,
                            UsbEndpoint in, UsbEndpoint out) {
        this.device = device;
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.inEndpoint = in;
        this.outEndpoint = out;
    }

    /** A port on the device's first interface with bulk IN and OUT endpoints; null when it has none. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < iface.getEndpointCount(); e++) {
                UsbEndpoint ep = iface.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_IN && in == null) {
                    in = ep;
                } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT && out == null) {
                    out = ep;
                }
            }
            if (in != null && out != null) {
                return new UsbSerialDevice(device, connection, iface, in, out);
            }
        }
        return null;
    }

    private boolean isCp210x() {
        return device.getVendorId() == VENDOR_SILICON_LABS;
    }

    private int cp210xRequest(int request, int value, byte[] data) {
        return connection.controlTransfer(CP210X_REQTYPE_OUT, request, value, usbInterface.getId(),
                data, data == null ? 0 : data.length, WRITE_TIMEOUT_MS);
    }

    /** Sends baud rate and line format to a CP210x; false when the bridge refuses. */
    private boolean applySettings() {
        if (!opened || !isCp210x()) {
            return true;
        }
        byte[] baud = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
        // line control word: bits 0-3 stop bits (0 = one), 4-7 parity (0 = none), 8-15 data bits
        int stopCode = stopBits == STOP_BITS_1 ? 0 : 2;
        int lineCtl = (dataBits << 8) | ((parity & 0xF) << 4) | stopCode;
        boolean ok = cp210xRequest(CP210X_SET_BAUDRATE, 0, baud) >= 0;
        ok &= cp210xRequest(CP210X_SET_LINE_CTL, lineCtl, null) >= 0;
        if (!ok) {
            Log.w(TAG, "CP210x refused the line settings");
        }
        return ok;
    }

    @Override
    public synchronized boolean open() {
        if (opened) {
            return true;
        }
        if (!connection.claimInterface(usbInterface, true)) {
            Log.w(TAG, "Cannot claim the USB interface");
            return false;
        }
        if (isCp210x() && cp210xRequest(CP210X_IFC_ENABLE, 1, null) < 0) {
            Log.w(TAG, "CP210x did not enable its UART");
            connection.releaseInterface(usbInterface);
            return false;
        }
        opened = true;
        applySettings();
        return true;
    }

    @Override
    public void write(byte[] data) {
        if (!opened || data == null) {
            return;
        }
        int offset = 0;
        while (offset < data.length) {
            int sent = connection.bulkTransfer(outEndpoint, data, offset, data.length - offset, WRITE_TIMEOUT_MS);
            if (sent <= 0) {
                Log.w(TAG, "Bulk write failed after " + offset + " of " + data.length + " bytes");
                return;
            }
            offset += sent;
        }
    }

    @Override
    public synchronized int read(UsbReadCallback callback) {
        this.callback = callback;
        if (reader == null || !reader.isAlive()) {
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, TAG + "-reader");
            reader.setDaemon(true);
            reader.start();
        }
        return 0;
    }

    private void readLoop() {
        byte[] buffer = new byte[Math.max(64, inEndpoint.getMaxPacketSize()) * 4];
        while (opened && !Thread.currentThread().isInterrupted()) {
            int n = connection.bulkTransfer(inEndpoint, buffer, buffer.length, READ_TIMEOUT_MS);
            UsbReadCallback cb = callback;
            if (n > 0 && cb != null) {
                cb.onReceivedData(Arrays.copyOf(buffer, n));
            } else if (n < 0) {
                // a timeout also gives -1; a short pause keeps a gone device from spinning the thread
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void close() {
        Thread r;
        synchronized (this) {
            if (!opened) {
                return;
            }
            opened = false;
            r = reader;
            reader = null;
        }
        if (r != null) {
            r.interrupt();
            try {
                r.join(READ_TIMEOUT_MS * 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (isCp210x()) {
            cp210xRequest(CP210X_IFC_ENABLE, 0, null);
        }
        connection.releaseInterface(usbInterface);
    }

    @Override
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        applySettings();
    }

    @Override
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        applySettings();
    }

    @Override
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        applySettings();
    }

    @Override
    public void setParity(int parity) {
        this.parity = parity;
        applySettings();
    }

    /** Kept only: flow control stays off. */
    @Override
    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getFlowControl() {
        return flowControl;
    }
}
