/*
 * Shows, as soon as it is constructed, a dialog without a title bar, built from layout
 * edit_dialog_2 with name, year, month, day and height fields, a spinner, an image view and two
 * buttons. The constructor assigns each widget to a public static field, so those fields always
 * point at the views of the newest UserInfoEdit, and building another one replaces them. The image
 * and both buttons dismiss the dialog with cancel().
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

public class UserInfoEdit extends Dialog {
    /**
     * Being static, the reference is null before any instance exists and afterwards belongs to the
     * last instance created.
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

    public UserInfoEdit(Context context) {
        super(context);
        // The asset font is loaded anew per construction and set only on the two buttons.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "mydigitalfont.ttf");

        // This order is required: requesting a window feature after setContentView is rejected by
        // Android.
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
        // The cancel button shows NO_str and the OK button OK_str, both sized in scaled pixels by
        // ProductRef.wheelTextSize.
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

        // Display is the final step, after every listener is attached, so constructing a
        // UserInfoEdit is enough to show it.
        show();
    }
}
