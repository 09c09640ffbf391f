/*
 * Builds a vertical, horizontally centred LinearLayout for a dialog. The Builder's setters only
 * record values, so they can be called in any order and a later call overwrites an earlier one.
 * build() then adds the children in a fixed order: the header icon, the body view, then a
 * horizontal button row. A resource id of 0 or a null view means that part is left out.
 */
package norveto.main.main.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvavik.dev.R;

/**
 * The bedside screen's dialog body: an optional header icon, the caller's view, and a row with a
 * cancel and a positive button. Made with its Builder.
 */
public class DialogView extends LinearLayout {

    /**
     * The constructor is private, so only build() creates instances. Centre gravity keeps the
     * wrap_content-wide header icon in the middle of the dialog.
     */
    private DialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Every field starts at 0 or null, which build() and button() read as "absent" or "keep the
     * default".
     */
    public static class Builder {
        private final Context mContext;
        private View mBodyView;
        private int mHeaderIconId;
        /**
         * With WRAP_CONTENT the icon keeps its natural height unless setHeaderIconHeight gives a
         * pixel value.
         */
        private int mHeaderIconHeight = LayoutParams.WRAP_CONTENT;
        private float mButtonTextSize;
        private Typeface mButtonTypeface;
        private int mPositiveTextId;
        private OnClickListener mPositiveListener;
        private int mCancelTextId;
        private OnClickListener mCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setBodyView(View bodyView) {
            mBodyView = bodyView;
            return this;
        }

        public Builder setHeaderIconId(@DrawableRes int headerIconId) {
            mHeaderIconId = headerIconId;
            return this;
        }

        /** Height of the header icon in pixels. */
        public Builder setHeaderIconHeight(int headerIconHeight) {
            mHeaderIconHeight = headerIconHeight;
            return this;
        }

        /** Text size of both buttons in sp; 0 keeps the default. */
        public Builder setButtonTextSize(float buttonTextSize) {
            mButtonTextSize = buttonTextSize;
            return this;
        }

        public Builder setButtonTypeface(Typeface buttonTypeface) {
            mButtonTypeface = buttonTypeface;
            return this;
        }

        public Builder setPositiveButtonText(@StringRes int textId, OnClickListener listener) {
            mPositiveTextId = textId;
            mPositiveListener = listener;
            return this;
        }

        public Builder setCancelButtonTextId(@StringRes int textId, OnClickListener listener) {
            mCancelTextId = textId;
            mCancelListener = listener;
            return this;
        }

        public DialogView build() {
            DialogView view = new DialogView(mContext);
            // adjustViewBounds lets the wrap_content width follow the image's aspect ratio when
            // the height is fixed in pixels.
            if (mHeaderIconId != 0) {
                ImageView header = new ImageView(mContext);
                header.setImageResource(mHeaderIconId);
                header.setAdjustViewBounds(true);
                view.addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, mHeaderIconHeight));
            }
            // addView(View) keeps the body view's own layout params if it has any. A view that
            // already has a parent makes addView throw, so one body view can go into only one
            // built dialog.
            if (mBodyView != null)
                view.addView(mBodyView);

            // The row is added even when neither button was set; in that case it stays empty.
            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(HORIZONTAL);
            // Cancel is added first, so it sits left of the positive button. Width 0 with weight 1
            // makes the buttons present share the row equally, and a lone button fills it.
            if (mCancelTextId != 0)
                buttons.addView(button(R.id.dialog_cancel_button, mCancelTextId, mCancelListener),
                        new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (mPositiveTextId != 0)
                buttons.addView(button(R.id.dialog_positive_button, mPositiveTextId, mPositiveListener),
                        new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            // The row matches the dialog's width, so the weights divide the full width.
            view.addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return view;
        }

        /**
         * The fixed ids let callers find either button with findViewById after build().
         */
        private Button button(int id, int textId, OnClickListener listener) {
            Button button = new Button(mContext);
            button.setId(id);
            button.setText(textId);
            // A value of 0 or below skips setTextSize, so the platform's size stays.
            if (mButtonTextSize > 0)
                button.setTextSize(mButtonTextSize);
            if (mButtonTypeface != null)
                button.setTypeface(mButtonTypeface);
            button.setOnClickListener(listener);
            return button;
        }
    }
}
