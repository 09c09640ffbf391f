package evvavik.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;

/**
 * The host's part of running the app under Robolectric, as the system would do it: services bound
 * with BIND_AUTO_CREATE are created and their binder handed over, a SurfaceView gets a
 * bitmap-backed surface (Robolectric gives none), and the screen can be saved as a PNG.
 */
public class Host {

    /** Creates the app's two services as the system does for bindService, hands their binders, returns them. */
    public static List<Service> serveBindings() {
        Application app = RuntimeEnvironment.getApplication();
        List<Service> services = new ArrayList<>();
        for (Class<? extends Service> cls : new Class[]{MyService.class, MyServiceWithBle.class}) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            services.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, cls), service.onBind(intent));
        }
        return services;
    }

    /** A surface as the window system hands it out: here a bitmap the canvas draws into. */
    public static class BitmapSurfaceHolder implements SurfaceHolder {
        public final Bitmap bitmap;
        private final ArrayList<Callback> callbacks = new ArrayList<>();

        public BitmapSurfaceHolder(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public Surface getSurface() { return null; }
    }

    /** Hands the activity's SurfaceView a bitmap surface, through the callbacks it registered. */
    public static BitmapSurfaceHolder attachSurface(SurfaceView view) {
        int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(w, h);
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.TRANSLUCENT, w, h);
        }
        return holder;
    }

    /** Lets the main looper and the app's own threads run for about the given time. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The window's views, with the surface's bitmap on top where its SurfaceView sits. */
    public static Bitmap screen(Activity activity, SurfaceView view, Bitmap surface) {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        if (view != null && surface != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            canvas.drawBitmap(surface, at[0], at[1], null);
        }
        return shot;
    }

    public static File save(Bitmap bitmap, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
        return file;
    }

}
