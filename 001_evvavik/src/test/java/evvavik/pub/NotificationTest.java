/*
 * Checks the paired-phone list. A stored name shows in row 0, and a long press on the name opens
 * MyDialog prefilled with it. OK saves the edited name and closes the dialog, and the row's delete
 * control removes the preference.
 */
package evvavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/** A paired phone's row: a long press renames it through the name dialog; delete clears it. */
	@Test
	public void pairedPhoneIsRenamedThenDeleted() {
		ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
		// The key ends with the current ProductRef.userId, so names are kept per user. The 0 in
		// the key is the first row.
		String key = "NOTIFI_NAME0" + ProductRef.userId;
		prefs.edit().putString(key, "Phone").apply();
		// The name is stored before initData, so the first row picks it up.
		Notification.initData(activity);
		View row = Notification.userIdAdpter.getView(0, null, activity.getListView());

		row.findViewById(R.id.textViewID).performLongClick();
		assertEquals("Phone", MyDialog.editText.getText().toString());
		MyDialog.editText.setText("Grandma");
		MyDialog.btnOK.performClick();
		assertEquals("Grandma", prefs.getString(key, null));
		// MyDialog.dialog is static and becomes null once OK has closed the dialog.
		assertNull(MyDialog.dialog);

		// The same row view is reused, so its delete control acts on the key saved above.
		row.findViewById(R.id.tv_delete).performClick();
		assertFalse(prefs.contains(key));
	}
}
