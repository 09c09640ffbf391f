package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.servers.LocalServers;
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RegistrationTest {

    @After
    public void closeApp() {
        Nav.stop();
    }

    private static void waitForDialog() throws InterruptedException {
        for (int i = 0; i < 30 && MyDialog.dialog == null; i++) Host.run(200);
    }

    /** The views of the window showing the text. */
    private static ArrayList<View> shown(EvvaVikActivity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /**
     * From the start: the Lite version's language page starts the registration: the
     * privacy text from the server, agreed to, leads to the form, whose e-mail the server does not
     * know yet; the form registers and the e-mail is to be confirmed. A later visit asks whether
     * it is (the stand-in never confirms) and offers the mail again, which is sent. An account
     * asked for by its e-mail fills the form. The app stays Lite.
     */
    @Test
    public void liteRegistersFromTheLanguagePageAndIsOfferedTheResend() throws Exception {
        LocalServers servers = LocalServers.start();
        servers.registration.setPrivacyText("We keep your readings on this phone.");
        try {
            ProductRef.getRegAcount = false;
            EvvaVikActivity activity = Nav.start(PID.KP);
            Nav.press(activity, R.drawable.view_setting);
            assertEquals(SCREEN_TYPE.LANGUAGE, Nav.screen());
            Nav.press(activity, R.drawable.maker_id);
            for (int i = 0; i < 30 && shown(activity, "We keep your readings").isEmpty(); i++) Host.run(200);
            assertEquals(SCREEN_TYPE.PRIVACY_PAGE, Nav.screen());
            ((CheckBox) shown(activity, activity.getString(R.string.PRIVACY_AGREE)).get(0)).setChecked(true);
            Nav.press(activity, R.drawable.ok);
            assertEquals(SCREEN_TYPE.REG_PAGE, Nav.screen());

            activity.getListView().performItemClick(null, 0, 0);       // the e-mail row
            MyDialog.nameEdit.setText("mei@example.com");
            MyDialog.emailEdit.setText("1980");
            MyDialog.btnOK.performClick();
            for (int i = 0; i < 30 && !ProductRef.getRegAcount; i++) Host.run(200);
            // what the form's other row dialogs store
            String[][] form = {{SharedPrefsUtil.REG_FIRST_NAME, "Mei"}, {SharedPrefsUtil.REG_LAST_NAME, "Lin"},
                    {SharedPrefsUtil.REG_COUNTRY, "Taiwan"}, {SharedPrefsUtil.REG_PRODUCT_MODEL, "KP-7800"},
                    {SharedPrefsUtil.REG_PURCHASE, "2024-05-01"}};
            for (String[] field : form) SharedPrefsUtil.putValue(activity, field[0], field[1]);
            ProductRef.refashScreen = true;
            Host.run(700);
            Nav.press(activity, R.drawable.ok);
            waitForDialog();
            assertEquals(activity.getString(R.string.EMAIL_COMFIRM), MyDialog.msgTxt.getText().toString());
            MyDialog.btnCancel.performClick();
            Host.run(700);
            assertEquals(SCREEN_TYPE.LANGUAGE, Nav.screen());

            Nav.press(activity, R.drawable.maker_id);                   // a later visit
            waitForDialog();
            assertEquals(activity.getString(R.string.RESEND_EMAIL), MyDialog.msgTxt.getText().toString());
            MyDialog.btnOK.performClick();
            for (int i = 0; i < 30 && servers.registration.resendCount("mei@example.com") == 0; i++) Host.run(200);
            assertEquals(1, servers.registration.resendCount("mei@example.com"));
            waitForDialog();
            MyDialog.cancel();

            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_FIRST_NAME, (String) null);
            ProductRef.getRegAcount = false;
            DialogSwitch.info(activity, POP.EMAIL_AGE_SETTING.ordinal());
            MyDialog.nameEdit.setText("mei@example.com");
            MyDialog.emailEdit.setText("1980");
            MyDialog.btnOK.performClick();
            for (int i = 0; i < 30 && !ProductRef.getRegAcount; i++) Host.run(200);
            Host.run(500);
            assertEquals("Mei", SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_FIRST_NAME, (String) null));

            assertTrue(ProductRef.isLiteVersion);
            assertTrue(SharedPrefsUtil.getValue(activity, "Basic", true));
        } finally {
            servers.registration.setPrivacyText(null);
        }
    }
}
