/*
 * Builds an untitled dialog from the edit_dialog_2 layout and shows it at once. The layout holds
 * name, year, month, day and height fields, a spinner, an image view and two buttons. The
 * constructor stores each widget it looks up in a public static field, so other code reaches the
 * widgets of the most recently constructed dialog through the class, and each new instance
 * replaces those references. The image view and both buttons close the dialog through cancel().
 */
package evvavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou8001an.R;

public class CardInfoEdit extends Dialog {
    /**
     * Static, so it refers to the view of whichever instance was built last; it is null before the
     * first construction.
     */
    public static ImageView imgMsg;
    public static EditText nameEdit;
    public static EditText yearEdit;
    public static EditText monthEdit;
    public static EditText dayEdit;
    public static EditText hieghtEdit;
    public static Spinner popupSpinner;
    public static Button btnOK;
    public static Button btnCancel;
    public static ImageView funcView;
    private static String OK_str = "<";
    private static String NO_str = ">";
    public static int iSelectSex_ =0;

    public CardInfoEdit(Context context) {
        super(context);
        // The font is read from the app's assets on every construction and is applied only to the
        // two buttons.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "mydigitalfont.ttf");

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_dialog_2);

        imgMsg = (ImageView) findViewById(R.id.imageViewType);
        nameEdit = (EditText) findViewById(R.id.editTextN);
        yearEdit = (EditText) findViewById(R.id.editTextY);
        monthEdit = (EditText) findViewById(R.id.editTextM);
        dayEdit = (EditText) findViewById(R.id.editTextD);
        hieghtEdit = (EditText) findViewById(R.id.editTextH);
        funcView = (ImageView) findViewById(R.id.imageViewscan);

        btnCancel = (Button) findViewById(R.id.buttonNo);
        // Each button takes its label from NO_str or OK_str, its text size in scaled pixels from
        // ProductRef.wheelTextSize, and the asset font.
        btnCancel.setText(NO_str);
        btnCancel.setTextSize(ProductRef.wheelTextSize);
        btnCancel.setTypeface(tf);

        btnOK = (Button) findViewById(R.id.buttonYes);
        btnOK.setText(OK_str);
        btnOK.setTextSize(ProductRef.wheelTextSize);
        btnOK.setTypeface(tf);

        popupSpinner = (Spinner) findViewById(R.id.spinner1);
        popupSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        funcView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // Called last, after every view and listener is wired, so new CardInfoEdit(context) alone
        // puts the dialog on screen.
        show();
    }
}
