/*
 * Checks how the result screen shares a reading, and what the title and binding pages show, on a
 * KP activity started through Nav. resultScreen switches the screen type under the activity's lock
 * and waits until the page is built. addContact fills the contact dialog and ticks the new row.
 * started skips other launched intents to find the one with the expected action. The package
 * manager is given fake compose activities so that the send intents resolve.
 */
package evvavik.com.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.Email;
import evvavik.pub.SMS;
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ShareResultTest {

    /**
     * Closes the app after each test so no screen or static state is left for the next.
     */
    @After
    public void closeApp() {
        Nav.stop();
    }

    /** A shown result (what a finished measure leaves); the list page picks who gets it. */
    private static EvvaVikActivity resultScreen() throws Exception {
        // A null userName makes the app name the user the way a new install does, as the SMS text
        // check relies on.
        ProductRef.userName = null;                      // as a new process has it
        EvvaVikActivity activity = Nav.start(PID.KP);
        // switched between frames (doDraw holds the activity), then shown once its page is built
        synchronized (activity) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        }
        // Waits up to 50 times 100 ms for pre_screen_type, which follows screen_type once the page
        // is built; the assertion fails if it never does.
        for (int i = 0; i < 50 && ProductRef.pre_screen_type != SCREEN_TYPE.RESULT.ordinal(); i++) Host.run(100);
        assertEquals(SCREEN_TYPE.RESULT.ordinal(), ProductRef.pre_screen_type);
        return activity;
    }

    /** Adds a contact in row 1 through its dialog and ticks it. */
    private static void addContact(EvvaVikActivity activity, android.widget.ListAdapter rows, String name, String address)
            throws Exception {
        ListView list = activity.getListView();
        // Row 1 opens the contact dialog that the edits below fill.
        list.performItemClick(null, 1, 1);
        MyDialog.nameEdit.setText(name);
        MyDialog.emailEdit.setText(address);
        MyDialog.btnOK.performClick();
        // Gives the dialog time to close and the list time to refresh before the new row is read.
        Host.run(700);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(1)).setChecked(true);
        // Back leaves the list page and returns to the result screen, where the tests expect the
        // ticked contact to be used.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.run(700);
    }

    /**
     * Depth-first search that returns the first view of the given type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The next activity started with that action (the permission requests of the start go by). */
    static Intent started(EvvaVikActivity activity, String action) {
        Intent intent;
        // Each call takes the next recorded start off the queue, so skipped intents are gone for
        // later calls; a null ends the loop and fails the assertion.
        do intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        while (intent != null && !action.equals(intent.getAction()));
        assertNotNull(action, intent);
        return intent;
    }

    @Test
    public void resultByEmail() throws Exception {
        EvvaVikActivity activity = resultScreen();
        // A compose activity with a SEND filter for text/plain, so the mail intent has somewhere
        // to resolve.
        ComponentName mailApp = new ComponentName("mail.example", "mail.example.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, send);

        // The first press opens the recipient list; once a contact is ticked, the second press
        // sends.
        Nav.press(activity, R.drawable.function_email_send);
        assertEquals(SCREEN_TYPE.RESULT_TO_EMAIL, Nav.screen());
        assertEquals(Email.userIdAdpter, activity.getListView().getAdapter());
        addContact(activity, Email.userIdAdpter, "Amy", "amy@example.com");
        assertEquals(SCREEN_TYPE.RESULT, Nav.screen());

        Nav.press(activity, R.drawable.function_email_send);
        // The mail intent is wrapped in a chooser, so its recipients and text are read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = started(activity, Intent.ACTION_CHOOSER);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"amy@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(ProductRef.email_message, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The service hands the text to the phone's SMS app (its SmsManager path is unused). */
    @Test
    public void resultBySms() throws Exception {
        EvvaVikActivity activity = resultScreen();
        ComponentName smsApp = new ComponentName("sms.example", "sms.example.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(smsApp);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("smsto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(smsApp, sendTo);
        // The SIM state is set to ready before the SMS path runs.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Nav.press(activity, R.drawable.function_sms_send);
        assertEquals(SCREEN_TYPE.RESULT_TO_SMS, Nav.screen());
        assertEquals(SMS.userIdAdpter, activity.getListView().getAdapter());
        addContact(activity, SMS.userIdAdpter, "Ben", "0912345678");

        Nav.press(activity, R.drawable.function_sms_send);
        // The SMS text is first shown in a dialog; its OK button then starts the phone's SMS app.
        assertNotNull(MyDialog.dialog);
        String text = MyDialog.msgTxt.getText().toString();
        assertTrue(text, text.startsWith("[EvvaVik]\n"));  // user 1 of a new install
        MyDialog.btnOK.performClick();
        Host.run(500);
        Intent sms = started(activity, Intent.ACTION_SENDTO);
        // The number goes in the smsto URI and the text in the sms_body extra, matching the dialog
        // text exactly.
        assertEquals("smsto:0912345678", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }

    /** From the start, the title names the selected user: user 1 of a new install. */
    @Test
    public void titleNamesTheUser() throws Exception {
        ProductRef.userName = null;
        EvvaVikActivity activity = Nav.start(PID.KP);
        // The title text sits beside the title_user button, so the search starts at that button's
        // parent.
        View bar = (View) activity.findViewById(R.drawable.title_user).getParent();
        assertEquals("(1) EvvaVik", find(bar, TextView.class).getText().toString());
    }

    /** No bar leads to the LINE list; a row of it opens its binding page. */
    @Test
    public void linePage() throws Exception {
        EvvaVikActivity activity = Nav.start(PID.KP);
        // Sets the screen directly, then gives the frame loop time to build the list.
        ProductRef.screen_type = SCREEN_TYPE.LINE.ordinal();
        Host.run(700);
        // Position 2 becomes slot=2 in the binding URL checked below.
        activity.getListView().performItemClick(null, 2, 2);
        Host.run(700);
        assertEquals(SCREEN_TYPE.WEB_LINE, Nav.screen());
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        // The URL carries the slot and the current userId after the URL prefix.
        assertEquals(ProductRef.URL_PREFIX + "/line/bind?slot=2&user=" + ProductRef.userId, shadowOf(web).getLastLoadedUrl());
    }
}
