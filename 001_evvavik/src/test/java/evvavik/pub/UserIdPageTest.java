/*
 * Navigates to the user list in settings, adds two users through the row editor dialog, and
 * selects the first user with its radio button. Each OK saves the user and closes MyDialog.
 * Host.run gives the page time to refresh before the next step. ProductRef.userId and userName
 * hold the selection that the checks read.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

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
import evvavik.start.Host;
import evvavik.start.Nav;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class UserIdPageTest {

    @After
    public void closeApp() {
        Nav.stop();
    }

    /** Settings -> user tab; a row opens the user editor, OK saves the user, the row's radio selects it. */
    @Test
    public void addEditAndSelectAUser() throws Exception {
        EvvaVikActivity activity = Nav.start(PID.KP);
        Nav.press(activity, R.drawable.view_setting);
        Nav.press(activity, R.drawable.view_list_user);
        assertEquals(SCREEN_TYPE.USERID, Nav.screen());
        ListView list = activity.getListView();
        // The page's ListView uses the static UserId adapter, so rows can be built from that
        // adapter directly below.
        assertEquals(UserId.userIdAdpter, list.getAdapter());

        // Clicking row 0 opens the editor for user 0, and User.load reads the saved user back from
        // storage.
        list.performItemClick(null, 0, 0);
        assertNotNull(MyDialog.dialog);
        MyDialog.firstNameEdit.setText("Amy");
        MyDialog.btnOK.performClick();
        assertNull(MyDialog.dialog);
        assertEquals("Amy", User.load(activity, 0).getFirstName());
        Host.run(700);

        // the new user's row, then a second user added and picked by its radio button
        list.performItemClick(null, 1, 1);
        // Saving a second user through row 1 makes that user the current one, with userId 1.
        MyDialog.firstNameEdit.setText("Ben");
        MyDialog.btnOK.performClick();
        Host.run(700);
        assertEquals(1, ProductRef.userId);
        View row = UserId.userIdAdpter.getView(0, null, list);
        assertEquals("Amy", ((android.widget.TextView) row.findViewById(R.id.editTextName)).getText().toString().trim());
        ((RadioButton) row.findViewById(0)).setChecked(true);
        assertEquals(0, ProductRef.userId);
        assertEquals("Amy", ProductRef.userName.trim());
    }
}
