package evvavik.com.bluetooth;

/**
 * GATT UUIDs used by MyServiceWithBle, as the lower-case strings UUID.toString gives (BLE_SET_RW_CHAR
 * compares service UUIDs with String.equals).
 */
public class SampleGattAttributes {
    // Bluetooth-assigned numbers.
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String EvvaVik_CHARACTERISTIC_FIRMWARE_REVISION_STRING = "00002a26-0000-1000-8000-00805f9b34fb";

    // The devices' own UUIDs and values are not known from the code: these are plain UUIDs chosen
    // here, shared with the device stand-in. The *_CONFIG names hold the service UUID.
    /** Bridge module service (UART and I2C devices): notify READ, WRITE for gen1, WRITE_F3 for gen2. */
    public static final String EvvaVik_CHARACTERISTIC_CONFIG = "0b1e0100-0000-4000-8000-000000000000";
    public static final String EvvaVik_CHARACTERISTIC_READ = "0b1e0101-0000-4000-8000-000000000000";
    public static final String EvvaVik_CHARACTERISTIC_WRITE = "0b1e0102-0000-4000-8000-000000000000";
    public static final String EvvaVik_CHARACTERISTIC_WRITE_F3 = "0b1e01f3-0000-4000-8000-000000000000";
    /** Firmware revision (0x2A26) of a gen2 module, as Helper.getHexStr prints it: "V2.0". */
    public static final String UUID2A26_VALUE_GEN2 = "56322E30";

    /** VScale service: READ is both notified and read, WRITE takes the profile. */
    public static final String VSCALE_CHARACTERISTIC_CONFIG = "0b1e0200-0000-4000-8000-000000000000";
    public static final String VSCALE_CHARACTERISTIC_READ = "0b1e0201-0000-4000-8000-000000000000";
    public static final String VSCALE_CHARACTERISTIC_WRITE = "0b1e0202-0000-4000-8000-000000000000";
}
