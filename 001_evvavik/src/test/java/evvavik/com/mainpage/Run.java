package evvavik.com.mainpage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        spoken.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            spoken.add(source);
            return new ShadowMediaPlayer.MediaInfo(1, 0);
        });
        serveBinding();
        EvvaVikActivity a = Robolectric.buildActivity(EvvaVikActivity.class, intent).setup().get();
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

    /**
     * Ends the service (its idle timer, recorder and headset polling), so no thread of this test
     * talks to the next test's app. The activity is left: its onDestroy ends the process.
     */
    static void stop() {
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
}
