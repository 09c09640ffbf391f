/*
 * Joins a MyServiceWithBle, built by Robolectric, to a simulated BlePeer so tests drive the app's
 * real BLE message handling. The constructor runs the handshake in order: enable Bluetooth, wrap
 * the service's binder in a Messenger, send BLE_CONNECT and wait for a new GATT. It then installs
 * the peer's services, wraps the service's GATT callback so writes come back as notifications, and
 * reports the connection. Finally it sets the discovery order, sends BLE_SET_RW_CHAR and waits
 * until isGen2BTModule shows the message was handled. Callers use messenger or send afterwards,
 * and close destroys the service.
 */
package evvavik.com.bluetooth;

import static org.robolectric.Shadows.shadowOf;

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
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;

import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;
import evvavik.devices.BlePeer;
import evvavik.ou21010518.MyServiceWithBle;

/**
 * The app's BLE service joined to a BlePeer's UART bridge as the system's GATT would carry it:
 * BLE_CONNECT opens the link, the peer's services are discovered, BLE_SET_RW_CHAR picks the
 * characteristics, and from then on a write to the peer's write characteristic is answered by a
 * notification on its READ one.
 */
public class PeerLink {
    /**
     * The controller is kept so close() can destroy the service.
     */
    public final ServiceController<MyServiceWithBle> service;
    /** The service's messenger, as the app's tasks get it. */
    public final Messenger messenger;
    public final BluetoothDevice device;

    public PeerLink(final BlePeer peer) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.buildService(MyServiceWithBle.class).create();
        messenger = new Messenger(service.get().onBind(new Intent()));

        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Every link uses the same address, so GATTs are counted before connecting. The wait then
        // detects the one this link's BLE_CONNECT creates, even when earlier links left theirs on
        // the device.
        final int before = shadowOf(device).getBluetoothGatts().size();
        send(STATUS.BLE_CONNECT, device);
        waitFor(() -> shadowOf(PeerLink.this.device).getBluetoothGatts().size() > before);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT, last in the list, is the one just opened.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);

        // 0000180a is the standard Bluetooth Device Information service; it holds the revision
        // characteristic read later.
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = characteristic(BlePeer.FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ);
        revision.setValue(peer.read(BlePeer.FIRMWARE_REVISION));
        info.addCharacteristic(revision);
        BluetoothGattService main = new BluetoothGattService(UUID.fromString(peer.serviceUuid()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = characteristic(peer.notifyUuid(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);
        // The client characteristic configuration descriptor lets the service enable notifications
        // on the notify characteristic.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BlePeer.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        main.addCharacteristic(notify);
        // Both write characteristics are offered, but only writes to peer.writeUuid() get an
        // answer.
        for (String uuid : new String[]{BlePeer.BRIDGE_WRITE, BlePeer.BRIDGE_WRITE_F3})
            main.addCharacteristic(characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE));
        shadowGatt.addDiscoverableService(info);
        shadowGatt.addDiscoverableService(main);

        // The service's own callback is captured before it is replaced. The wrapper forwards
        // connection, discovery and write events to it. Callbacks the wrapper doesn't override,
        // such as reads, run BluetoothGattCallback's empty defaults and never reach the service.
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                // The service first sees the write complete. Only then is a write to the peer's
                // write UUID passed to the peer. A null answer sends nothing, and any other answer
                // arrives as a notification on the notify characteristic.
                if (!c.getUuid().toString().equals(peer.writeUuid()))
                    return;
                byte[] answer = peer.write(peer.writeUuid(), c.getValue());
                if (answer != null) {
                    notify.setValue(answer);
                    app.onCharacteristicChanged(g, notify);
                }
            }
        });
        // The call goes through the wrapper, which forwards STATE_CONNECTED to the service.
        shadowGatt.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The module lists its services by handle, device information first; BLE_SET_RW_CHAR reads
        // the revision from it before it picks the bridge's write characteristic.
        List<BluetoothGattService> discovered = ReflectionHelpers.getField(shadowGatt, "services");
        // Clearing and re-adding replaces whatever order addDiscoverableService produced with info
        // first, then main.
        discovered.clear();
        discovered.add(info);
        discovered.add(main);

        // isGen2BTModule is set right after the write characteristic is picked.
        final boolean gen2 = "V2.0".equals(new String(revision.getValue()));
        // The flag starts as the opposite of the expected value, so the wait ends only once
        // BLE_SET_RW_CHAR has set it. For example, a revision of "V2.0" makes gen2 true and the
        // flag starts false.
        ProductRef.isGen2BTModule = !gen2;
        send(STATUS.BLE_SET_RW_CHAR, SampleGattAttributes.EvvaVik_CHARACTERISTIC_CONFIG);
        // waitFor returns quietly after 5 s, so the constructor also returns if the flag never
        // changed.
        waitFor(() -> ProductRef.isGen2BTModule == gen2);
    }

    public void send(STATUS what, Object obj) throws RemoteException {
        messenger.send(Message.obtain(null, what.ordinal(), obj));
    }

    public void close() {
        service.destroy();
    }

    private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        return new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        waitFor(done, 5000);
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
        // Polls every 10 ms until done() is true or the time runs out. It returns either way, so
        // callers must check the condition themselves, and an exception from done() propagates.
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end)
            Thread.sleep(10);
    }
}
