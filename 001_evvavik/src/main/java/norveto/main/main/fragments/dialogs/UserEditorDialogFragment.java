/*
 * Edits the name and birthday stored for one bedside id. newInstance puts the id into the
 * fragment's arguments, and onCreate reads it back, so it survives the fragment being recreated.
 * onCreateView fills the text field and date picker from the "data" preferences. OK reads both
 * widgets, writes them back, reports them to the target fragment and then dismisses. Every
 * preference read or write goes through getActivity(), so it only works while the dialog is
 * attached.
 */
package norveto.main.main.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import norveto.main.main.fragments.OUFragment;
import norveto.main.main.ui.DialogView;

/**
 * Name and birthday of the bedside user with the given id, kept in the "data" preferences as
 * "Dcc" + id + "Username" and "Dcc" + id + "Userbirthday" (yyyy-MM-dd), where the nav bar and the
 * upload read them. OK stores both and tells the target fragment (RESULT_OK with the two values);
 * cancel stores nothing.
 */
public class UserEditorDialogFragment extends DialogFragment {

    private static final String ARG_ROC_ID = "rocId";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_BIRTHDAY = "userBirthday";
    /** The birthday the upload takes when none is stored. */
    private static final String DEFAULT_BIRTHDAY = "2000-01-01";

    private String mRocId;
    private EditText mNameEt;
    private DatePicker mBirthdayDp;

    public static UserEditorDialogFragment newInstance(String rocId) {
        UserEditorDialogFragment fragment = new UserEditorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROC_ID, rocId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mRocId stays null and the keys become "DccnullUsername" and
        // "DccnullUserbirthday".
        if (getArguments() != null)
            mRocId = getArguments().getString(ARG_ROC_ID);
    }

    private SharedPreferences prefs() {
        return getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which is why this
        // runs before any view is built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        float minPercentage = OUFragment.minPercentage;
        LinearLayout body = new LinearLayout(getActivity());
        body.setOrientation(LinearLayout.VERTICAL);
        // Padding scales with the screen factor; a minPercentage of 10 gives 30 px on each side.
        int pad = (int) (3 * minPercentage);
        body.setPadding(pad, pad, pad, pad);

        TextView idTv = new TextView(getActivity());
        idTv.setText(mRocId);
        idTv.setTextSize(OUFragment.normalTextSize);
        body.addView(idTv);

        mNameEt = new EditText(getActivity());
        mNameEt.setId(R.id.et_user_name);
        mNameEt.setSingleLine(true);
        mNameEt.setHint(R.string.dcc_user_name_hint);
        // An id with no stored name starts with an empty field.
        mNameEt.setText(prefs().getString("Dcc" + mRocId + "Username", ""));
        body.addView(mNameEt);

        TextView birthdayTv = new TextView(getActivity());
        birthdayTv.setText(R.string.dcc_user_birthday);
        body.addView(birthdayTv);

        Calendar birthday = Calendar.getInstance();
        try {
            // A missing birthday falls back to DEFAULT_BIRTHDAY, so the picker shows the date the
            // upload would use; a stored value that cannot be parsed lands in the catch, which
            // sets the same date.
            birthday.setTime(format().parse(prefs().getString("Dcc" + mRocId + "Userbirthday", DEFAULT_BIRTHDAY)));
        } catch (ParseException e) {
            birthday.set(2000, Calendar.JANUARY, 1);
        }
        mBirthdayDp = new DatePicker(getActivity());
        mBirthdayDp.setId(R.id.dp_user_birthday);
        // Calendar and DatePicker both count months from 0, so the month needs no shift; no change
        // listener is set because the value is only read on OK.
        mBirthdayDp.init(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH),
                birthday.get(Calendar.DAY_OF_MONTH), null);
        // Stops a birthday in the future from being picked.
        mBirthdayDp.setMaxDate(System.currentTimeMillis());
        body.addView(mBirthdayDp);

        return new DialogView.Builder(getActivity())
                .setBodyView(body)
                .setHeaderIconId(R.drawable.ic_user)
                .setHeaderIconHeight((int) (12 * minPercentage))
                .setButtonTextSize(OUFragment.largeTextSize)
                .setButtonTypeface(OUFragment.ouFont)
                .setPositiveButtonText(R.string.ok, positiveBtnOcl)
                .setCancelButtonTextId(R.string.cancel, cancelBtnOcl)
                .build();
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps internal state;
     * Locale.US keeps the digits ASCII, matching the yyyy-MM-dd the upload reads.
     */
    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private View.OnClickListener positiveBtnOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            // clear() drops the current time of day, so only the picked date remains: picker
            // values 1985, 4, 9 format as "1985-05-09".
            c.clear();
            c.set(mBirthdayDp.getYear(), mBirthdayDp.getMonth(), mBirthdayDp.getDayOfMonth());
            // Surrounding spaces are trimmed; a blank field is stored as an empty name rather than
            // being rejected.
            String name = mNameEt.getText().toString().trim();
            String birthday = format().format(c.getTime());
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once, so readers that follow see the new values.
            prefs().edit()
                    .putString("Dcc" + mRocId + "Username", name)
                    .putString("Dcc" + mRocId + "Userbirthday", birthday)
                    .apply();

            // The caller sets the target with setTargetFragment; without one, only the preferences
            // change.
            Fragment target = getTargetFragment();
            if (target != null) {
                Intent data = new Intent();
                data.putExtra(EXTRA_USER_NAME, name);
                data.putExtra(EXTRA_USER_BIRTHDAY, birthday);
                // Called directly instead of through the framework, so the target handles the
                // result before dismiss() runs.
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
            dismiss();
        }
    };

    private View.OnClickListener cancelBtnOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses without writing, so the stored name and birthday stay as they were.
            dismiss();
        }
    };
}
