package evvavik.com.mainpage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import evvavik.devices.BlePeer;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.start.Host;

/** The main activity started as README's harness starts it, and what the tests read back from it. */
final class Run {
    /** Clips the voice task handed to a MediaPlayer, in order. */
    static final List<DataSource> spoken = Collections.synchronizedList(new ArrayList<DataSource>());

    private Run() {
    }

    static EvvaVikActivity start() throws Exception {
        return start(null);
    }

    /** Started by the given intent (null: from the launcher). */
    static EvvaVikActivity start(android.content.Intent intent) throws Exception {
        // the app's static state as a new process has it (earlier tests in this JVM leave theirs)
        ProductRef.screen_type = evvavik.SCREEN_TYPE.PRODUCT.ordinal();
        ProductRef.pre_screen_type = -1;
        ProductRef.select_type = evvavik.PID.KP.ordinal();
        ProductRef.curPID = evvavik.PID.NULL;
        ProductRef.isActRunning = false;
        ProductRef.BLEsupport = false;
        ProductRef.bleConnected = false;
        ProductRef.headsetPlugged = false;
        ProductRef.isNFC = false;
        ProductRef.isReadNFCV = false;
        ProductRef.isReadISODEP = false;
        ProductRef.RealtimeTaskRun = false;
        ProductRef.testUARTBus = true;
        ProductRef.nfcCmdStatus = 0;
        spoken.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            spoken.add(source);
            return new ShadowMediaPlayer.MediaInfo(1, 0);
        });
        serveBinding();
        activity = Robolectric.buildActivity(EvvaVikActivity.class, intent).setup();
        EvvaVikActivity a = activity.get();
        Host.attachSurface(SurfaceDrawActivity.mainSurfaceView);
        Host.run(300);
        return a;
    }

    /**
     * As Host.serveBindings, for the one service the app binds (MyServiceWithBle where the phone
     * has BLE): the system calls onBind of the bound service only, and each service's onBind
     * starts its idle timer only when the other has not.
     */
    private static void serveBinding() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Class<? extends android.app.Service> cls = app.getPackageManager().hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE) ? MyServiceWithBle.class : MyService.class;
        android.content.Intent intent = new android.content.Intent(app, cls);
        service = Robolectric.buildService(cls, intent).create();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new android.content.ComponentName(app, cls), service.get().onBind(intent));
    }

    private static org.robolectric.android.controller.ServiceController<? extends android.app.Service> service;

    private static org.robolectric.android.controller.ActivityController<EvvaVikActivity> activity;

    /**
     * Ends the activity's window and draw thread and the service (its idle timer, recorder and
     * headset polling), so no thread of this test talks to the next test's app. The activity is
     * not destroyed: its onDestroy ends the process.
     */
    static void stop() {
        if (activity != null) {
            if (evvavik.com.frame.MyDialog.dialog != null)
                evvavik.com.frame.MyDialog.cancel();
            activity.pause().stop();
            activity.get().surfaceDestroyed(null);
            activity = null;
        }
        ProductRef.m_keep_running = false;
        if (service != null)
            service.destroy();
        service = null;
        ProductRef.isActRunning = false;
    }

    /** Runs until the condition holds or the time is up. */
    static boolean until(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Host.run(100);
        return condition.getAsBoolean();
    }

    static boolean spokenClip(String rawName) {
        Context c = RuntimeEnvironment.getApplication();
        DataSource clip = DataSource.toDataSource(c, Uri.parse("android.resource://" + c.getPackageName() + "/raw/" + rawName));
        return spoken.contains(clip);
    }

    /** One column of the rows of a table of the product's database (user 0). */
    static List<Integer> column(String db, String table, String column) {
        List<Integer> values = new ArrayList<>();
        SQLiteDatabase d = new DBConnection(RuntimeEnvironment.getApplication(), db).getReadableDatabase();
        try (Cursor c = d.query(table, new String[]{column}, null, null, null, null, "id")) {
            while (c.moveToNext())
                values.add(c.getInt(0));
        }
        d.close();
        return values;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The peer advertises until the idle scan links to it; its services come up (device
     * information first, as the modules list them), reads are answered from the peer and writes
     * as notifications. Waits until the activity's worker has started the device's task.
     */
    static void link(BlePeer peer) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(peer.getName());
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(device).getBluetoothGatts().isEmpty() && System.currentTimeMillis() < end) {
            try {
                // a scan stopped while the set is copied leaves a null in the copy
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                    if (scan != null) scan.onLeScan(device, -50, new byte[0]);
            } catch (ConcurrentModificationException scanStartedOrStopped) {
            }
            Thread.sleep(10);
        }
        assertFalse(shadowOf(device).getBluetoothGatts().isEmpty());

        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), 0);
        characteristic(info, BlePeer.FIRMWARE_REVISION).setValue(peer.read(BlePeer.FIRMWARE_REVISION));
        BluetoothGattService main = new BluetoothGattService(UUID.fromString(peer.serviceUuid()), 0);
        BluetoothGattCharacteristic notify = characteristic(main, peer.notifyUuid());
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BlePeer.CLIENT_CHARACTERISTIC_CONFIG), 0));
        notify.setValue(new byte[0]);
        characteristic(main, peer.writeUuid());
        link.addDiscoverableService(main);
        // connectGatt lists the gatt before it sets the gatt's callback
        long called = System.currentTimeMillis() + 20000;
        while (link.getGattCallback() == null && System.currentTimeMillis() < called)
            Thread.sleep(10);
        BluetoothGattCallback service = link.getGattCallback();
        assertTrue(service != null);
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                List<BluetoothGattService> services = ReflectionHelpers.getField(link, "services");
                services.add(0, info);
                service.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = peer.read(c.getUuid().toString());
                if (value != null)
                    c.setValue(value);
                service.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] answer = peer.write(c.getUuid().toString(), c.getValue());
                if (answer != null) {
                    notify.setValue(answer);
                    service.onCharacteristicChanged(g, notify);
                }
            }
        });
        service.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the activity's worker takes the services before the main thread runs the link watch
        // (background sleeps move Robolectric's clock, so the watch's 8 s may already be up)
        long taken = System.currentTimeMillis() + 20000;
        while (!ProductRef.RealtimeTaskRun && System.currentTimeMillis() < taken)
            Thread.sleep(10);
        assertTrue(ProductRef.RealtimeTaskRun);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(c);
        return c;
    }
}
