package evvavik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SurfaceDrawActivity;

/**
 * The main activity started as the system does it ({@link Host}), with a product picked on the
 * carousel (what Evvavik.touchCurrentIcon sets), and presses on its bars by the drawable each
 * button carries as its id.
 */
public class Nav {

    private static ActivityController<EvvaVikActivity> last;
    private static final java.util.List<android.app.Service> services = new java.util.ArrayList<>();

    public static EvvaVikActivity start(PID product) throws InterruptedException {
        stop();
        MyDialog.dialog = null;
        ProductRef.select_type = PID.KP.ordinal();
        ProductRef.screen_type = SCREEN_TYPE.PRODUCT.ordinal();
        ProductRef.pre_screen_type = -1;
        services.addAll(Host.serveBindings());
        last = Robolectric.buildActivity(EvvaVikActivity.class).setup();
        EvvaVikActivity activity = last.get();
        Host.attachSurface(SurfaceDrawActivity.mainSurfaceView);
        // the carousel turns to its first icon; a frame in flight may still pick that icon
        Host.run(300);
        for (int i = 0; i < 50 && ProductRef.isProductRot; i++) Host.run(100);
        for (int i = 0; i < 3 && (i == 0 || ProductRef.select_type != product.ordinal()); i++) {
            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
            ProductRef.select_type = product.ordinal();
            ProductRef.refashScreen = true;
            Host.run(700);
        }
        assertEquals(product.ordinal(), ProductRef.select_type);
        return activity;
    }

    /**
     * The window goes: its surface and draw thread end, the services are unbound (not destroyed:
     * the app's onDestroy ends the process a little later). For a test's end.
     */
    public static void stop() {
        if (last != null) {
            if (MyDialog.dialog != null) MyDialog.cancel();
            last.pause().stop();
            last.get().surfaceDestroyed(null);
            last = null;
        }
        // their timers and loops end, so later tests' shared state is left alone
        for (android.app.Service service : services) service.onDestroy();
        services.clear();
    }

    /** Presses the bar or tab button showing the given drawable, and lets the screen change. */
    public static void press(EvvaVikActivity activity, int drawable) throws InterruptedException {
        View button = activity.findViewById(drawable);
        assertNotNull("no button " + activity.getResources().getResourceEntryName(drawable), button);
        button.performClick();
        Host.run(700);
    }

    public static SCREEN_TYPE screen() {
        return SCREEN_TYPE.values()[ProductRef.screen_type];
    }
}
