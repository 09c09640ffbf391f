// Stand-in for felhr usbserial (not served here): the serial-port calls and settings the app uses, and the callback that receives read bytes.
package com.felhr.usbserial;

public interface UsbSerialInterface {
    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 1;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    /** Opens the port; false when the device cannot be claimed. */
    boolean open();

    /** Sends data out of the port. */
    void write(byte[] data);

    /** Starts handing every chunk of received bytes to callback, on a reader thread. */
    int read(UsbReadCallback callback);

    void close();

    void setBaudRate(int baudRate);

    void setDataBits(int dataBits);

    void setStopBits(int stopBits);

    void setParity(int parity);

    void setFlowControl(int flowControl);

    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
