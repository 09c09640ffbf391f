package evvavik.com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.format.DateFormat;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import evvavik.LOCK_CMDSET;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.User;

@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyDialog.setContext(activity);
	}

	/** The user editor: typed name, birthday, sex and a feet/inch height are saved and read back. */
	@Test
	public void userEditorSavesWhatWasTyped() {
		MyDialog.showEditbarcodeAlert(R.drawable.title_user);
		MyDialog.firstNameEdit.setText("Amy");
		MyDialog.birthdayEdit.setText(DateFormat.getMediumDateFormat(activity)
				.format(new GregorianCalendar(1980, 2, 9).getTime()));
		MyDialog.femaleRadioButton.setChecked(true);
		MyDialog.heightEdit.setText("5'7\"");

		// As in the editor's caller: the slot is loaded (and its store upgraded) first.
		User user = User.load(activity, 0);
		assertTrue(MyDialog.getEditingUser(user).save(activity));

		User saved = User.load(activity, 0);
		assertEquals("Amy", saved.getFirstName());
		assertEquals("1980-03-09", saved.getBirthday());
		assertEquals(User.GENDER_FEMALE, saved.getGender());
		assertEquals(170, saved.getHeightCm());
	}

	/** A message's button closes it and clears the error state; the process goes on. */
	@Test
	public void messageButtonClosesAndClearsTheErrorState() {
		MyDialog.showErrMsgStrAlert(" ", "done", 80);
		ProductRef.errMessage = true;
		ProductRef.errCode = 7;
		assertEquals(30.4f, MyDialog.typeTxt.getTextSize(), 0.01f);
		MyDialog.btnCancel.performClick();
		assertNull(MyDialog.dialog);
		assertFalse(ProductRef.errMessage);
		assertEquals(0, ProductRef.errCode);
	}

	/** 12-hour wheels: 15:30 is 3 (item 2) PM, 00:10 is 12 (item 11) AM. */
	@Test
	public void twelveHourTimeWheels() {
		ProductRef.is24Hour = false;
		MyDialog.timeAler(R.drawable.view_list_clock, 15, 30, null);
		assertEquals(2, MyDialog.wheel1.getCurrentItem());
		assertEquals(30, MyDialog.wheel2.getCurrentItem());
		assertEquals(1, MyDialog.wheel3.getCurrentItem());
		MyDialog.timeAler(R.drawable.view_list_clock, 0, 10, null);
		assertEquals(11, MyDialog.wheel1.getCurrentItem());
		assertEquals(0, MyDialog.wheel3.getCurrentItem());
	}

	/** The temperature wheels hold celsiusTemper within min..max: 42.5 with a top of 42.0 is 42.0. */
	@Test
	public void temperatureWheelsStayWithinTheRange() {
		MyDialog.temperatureAler(activity, 420, 350, 500, R.drawable.view_list_therm, 10, false);
		assertEquals(420, MyDialog.celsiusTemper);
		MyDialog.wheel1.setCurrentItem(3);            // 38.0
		MyDialog.wheel2.setCurrentItem(6);            // 38.6
		assertEquals(386, MyDialog.celsiusTemper);
		MyDialog.wheel1.setCurrentItem(7);            // 42.6 -> 42.0
		assertEquals(420, MyDialog.celsiusTemper);
		assertEquals(0, MyDialog.wheel2.getCurrentItem());
	}

	/** Back on the new lock password dialog frees the key for a new command, as its Cancel button does. */
	@Test
	public void backOnPasswordDialogFreesTheKey() {
		ProductRef.pre_cmd2Lock = LOCK_CMDSET.INITIALIZE.ordinal();
		MyDialog.passwordAlert(activity.getString(R.string.NEW_LOCK));
		MyDialog.dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MyDialog.dialog);
		assertEquals(0, ProductRef.pre_cmd2Lock);
	}
}
