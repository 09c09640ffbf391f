package evvavik.start;

import android.app.Service;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ou21010518.SurfaceDrawActivity;
import norveto.main.main.MainActivity;

/**
 * README's start commands: each activity is created as the system creates it, runs for a while
 * under Robolectric, and its screen is saved in target/screens (see {@link Host}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartScreens {

    @Test
    public void mainScreen() throws Exception {
        List<Service> services = Host.serveBindings();
        EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class).setup().get();
        SurfaceView view = SurfaceDrawActivity.mainSurfaceView;
        Host.BitmapSurfaceHolder holder = Host.attachSurface(view);
        Host.run(600);
        // the carousel turns to its first icon; the screen is saved once it rests
        for (int i = 0; i < 50 && evvavik.com.mainpage.ProductRef.isProductRot; i++) Host.run(100);
        Host.save(Host.screen(activity, view, holder.bitmap), "evvavik-main.png");
        activity.finish();
        // its draw thread and the services' timers end: they went on driving later tests' screens
        activity.surfaceDestroyed(holder);
        for (Service service : services) service.onDestroy();
    }

    @Test
    public void dccScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1000);
        Host.save(Host.screen(activity, null, null), "dcc-main.png");
        activity.finish();
    }
}
