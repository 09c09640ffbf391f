package evvavik.com.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import evvavik.MSG;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.ou21010518.SurfaceDrawActivity;

/**
 * GATT link to one BLE device, driven by the subclass's message handler (BLE_CONNECT,
 * BLE_SET_RW_CHAR, BLE_WRITE, BLE_READ, BLE_DISCONNECT).
 *
 * Every notification or read of a data characteristic is one reply: its bytes go to
 * ProductRef.bleRecData, then ProductRef.getUARTData and ProductRef.bleCmdFinished are set, which
 * ends the waits of I2CCmd, UartCmd, VscaleCmd and the tasks. Link changes are broadcast to the
 * app: ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED and, once the services are known,
 * ACTION_GATT_SERVICES_DISCOVERED (the point where BLE_SET_RW_CHAR can pick the characteristics),
 * which also goes to the activity as MSG.BLE_DEVICE.
 */
public abstract class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "evvavik.com.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "evvavik.com.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "evvavik.com.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";

    private BluetoothManager mManager;
    private BluetoothAdapter mAdapter;
    private static String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    /** Sets the remembered device address; BLE_SET clears it when Bluetooth is switched off, so the next connect starts a new link. */
    public static void setmBluetoothDeviceAddress1(String address) {
        mBluetoothDeviceAddress = address;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server, status " + status);
                // A link that dropped is closed, so the next connect starts a fresh one.
                if (gatt == mBluetoothGatt) {
                    close();
                }
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                // The running activity picks the characteristics and starts the device's task.
                try {
                    if (ProductRef.isActRunning && SurfaceDrawActivity.mActivityMessenger != null) {
                        SurfaceDrawActivity.mActivityMessenger.send(Message.obtain(null, MSG.BLE_DEVICE.ordinal()));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // The firmware revision is read by BLE_SET_RW_CHAR from the characteristic itself; it is
            // no reply to a command.
            if (characteristic.getUuid().equals(UUID.fromString(SampleGattAttributes.EvvaVik_CHARACTERISTIC_FIRMWARE_REVISION_STRING))) {
                return;
            }
            dataReceived(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            dataReceived(characteristic.getValue());
        }
    };

    /**
     * The reply is stored before the finished flag is raised, so a waiting command never sees the
     * flag with the previous reply.
     */
    private void dataReceived(byte[] value) {
        if (value == null) {
            return;
        }
        Log.i(TAG, "data " + Helper.getHexStr(value));
        ProductRef.bleRecData = value.clone();
        ProductRef.getUARTData = true;
        ProductRef.bleCmdFinished = true;
    }

    private void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * @return false when the device has no Bluetooth adapter
     */
    public boolean initialize() {
        if (mManager == null) {
            mManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mAdapter = mManager.getAdapter();
        return mAdapter != null;
    }

    /**
     * Connects to the device at address; the result arrives in the callback. A link to another
     * device is closed first, and the same device reuses its link.
     */
    public boolean connect(String address) {
        if (mAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (mBluetoothGatt != null) {
            if (address.equals(mBluetoothDeviceAddress)) {
                return mBluetoothGatt.connect();
            }
            close();
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    /**
     * The reply arrives in onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null) {
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null || data == null) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Turns notifications on or off locally and in the device's Client Characteristic
     * Configuration descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null || characteristic == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * @return the connected device's services, or null with no link
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return null;
        }
        return gatt.getServices();
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }
}
