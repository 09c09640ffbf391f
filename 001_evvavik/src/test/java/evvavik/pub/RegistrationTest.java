package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /** The filled form is registered, a confirmation mail resent and the account queried; still Lite. */
    @Test
    public void registerResendAndQueryStayLite() throws Exception {
        LocalServers servers = LocalServers.start();
        EvvaVikActivity activity = Nav.start(PID.KP);
        // what the form's row dialogs store
        String[][] form = {{SharedPrefsUtil.REG_EMAIL, "mei@example.com"}, {SharedPrefsUtil.REG_BIRTH, "1980"},
                {SharedPrefsUtil.REG_FIRST_NAME, "Mei"}, {SharedPrefsUtil.REG_LAST_NAME, "Lin"},
                {SharedPrefsUtil.REG_COUNTRY, "Taiwan"}, {SharedPrefsUtil.REG_PRODUCT_MODEL, "KP-7800"},
                {SharedPrefsUtil.REG_PURCHASE, "2024-05-01"}};
        for (String[] field : form) SharedPrefsUtil.putValue(activity, field[0], field[1]);
        ProductRef.getRegAcount = true;
        ProductRef.screen_type = SCREEN_TYPE.REG_PAGE.ordinal();   // after the privacy page's OK
        Host.run(1000);

        Nav.press(activity, R.drawable.ok);
        waitForDialog();
        assertEquals(activity.getString(R.string.EMAIL_COMFIRM), MyDialog.msgTxt.getText().toString());
        MyDialog.cancel();

        DialogSwitch.info(activity, POP.RESEND_EMAIL.ordinal());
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
    }
}
