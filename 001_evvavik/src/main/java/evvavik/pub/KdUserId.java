/*
 * Shows four user name slots read from shared preferences and lets one be picked with a radio
 * button. initData builds the names, makes sure slot 0 has a stored name, keeps the adapter in the
 * static userIdAdpter and attaches it to the ListActivity. The adapter holds the chosen row
 * position in isSelected, restored from and written back to the preference userid. Checking a row
 * copies that position and its stored name into ProductRef.userId and ProductRef.userName.
 */
package evvavik.pub;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou8001an.R;

public class KdUserId {
    /**
     * Assigned by initData; null until it has run.
     */
    public static ListAdapter userIdAdpter;
    public static void initData(ListActivity context){
        Vector<String> userIdData = new Vector<String>();

        // Exactly four passes, one per key USERNAME+0 to USERNAME+3, so the list has four rows
        // even when no names are stored.
        for(int i = 0; i < 4; i++){
            // The null default separates a key that was never written from one holding an empty
            // name.
            String NameStr = SharedPrefsUtil.getValue(context, SharedPrefsUtil.USERNAME+i, null);
            // the first user always gets a default name
            if( NameStr != null )
            {
                // A missing or empty slot 0 becomes "EvvaVik" and is saved. Slots 1 to 3 are kept
                // as stored, so a missing one is added as a null entry.
                if( NameStr.length()==0 && i==0) {
                    NameStr="EvvaVik";
                    SharedPrefsUtil.putValue(context, SharedPrefsUtil.USERNAME+i, NameStr);
                }
            }
            else
            if(i==0) {
                NameStr="EvvaVik";
                SharedPrefsUtil.putValue(context, SharedPrefsUtil.USERNAME+i, NameStr);
            }
            // Added even when null; TextView.setText shows null as empty text, so such a slot
            // appears as a blank row.
            userIdData.add(NameStr);
        }
        userIdAdpter = new ListAdapter(context, userIdData);
        context.setListAdapter(userIdAdpter);

    }

    public static class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Vector<String> data;
        Activity activity;
        int isSelected = 0;
        private int pre_lang=0;
        /**
         * The context is cast to Activity, so any other Context throws ClassCastException; the
         * activity is needed later to find the previously checked button.
         */
        public ListAdapter(Context context, Vector<String> userIdData) {
            mInflater = LayoutInflater.from(context);
            data = userIdData;
            activity = (Activity) context;
            // Kept separately from hostital_userid, so this list and the database-backed list each
            // remember their own selection.
            isSelected = SharedPrefsUtil.getValue(context, "userid", 0);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared by every row; only a change to checked acts, so the setChecked(false) calls from
         * getView are ignored.
         */
        CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    // uncheck the previously selected row, whose button id is its position
                    if(isSelected!=buttonView.getId()) {
                        // findViewById returns null when no attached view has that id, for example
                        // when the old row has scrolled away and its view was reused.
                        RadioButton tempButton = (RadioButton) activity.findViewById(isSelected);
                        if(tempButton!=null) {
                            tempButton.setChecked(false);
                        }
                    }
                    // Example: with row 0 selected, checking row 2 unchecks the button with id 0,
                    // saves 2 under userid, and sets ProductRef.userId to 2 and userName to the
                    // value stored under USERNAME+2.
                    isSelected =  buttonView.getId();
                    SharedPrefsUtil.putValue(activity, "userid", isSelected);
                    ProductRef.userId = isSelected;

                    // Slot 0 defaults to the name "EvvaVik", and the other slots default to an
                    // empty name.
                    if(ProductRef.userId==0)
                        ProductRef.userName = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.USERNAME+ProductRef.userId, "EvvaVik");
                    else ProductRef.userName = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.USERNAME+ProductRef.userId, "");
                }
            }
        };

        public class ViewHolder {
            TextView idTextView;
            TextView nameEditText;
            RadioButton userCheckBox;
            ImageView userIcon;
            RelativeLayout background;
            Drawable dr1;
            Drawable dr2;
        }
        int cpostion = 0;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String dataprofile = data.get(position);
            // Icon size, taken from ProductRef.userImg, and text size are applied only when a row
            // is first inflated, and a reused view keeps them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_item, null);
                holder = new ViewHolder();
                holder.idTextView = (TextView) convertView
                        .findViewById(R.id.textViewID);
                holder.nameEditText = (TextView) convertView
                        .findViewById(R.id.editTextName);
                holder.userCheckBox = (RadioButton) convertView
                        .findViewById(R.id.radioButtonUser);
                holder.userIcon = (ImageView) convertView
                        .findViewById(R.id.imageViewTitle);
                holder.background = (RelativeLayout) convertView
                        .findViewById(R.id.itemList);
                holder.dr1 = parent.getResources().getDrawable(
                        R.drawable.history_bg1);
                holder.dr2 = parent.getResources().getDrawable(
                        R.drawable.history_bg2);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ProductRef.userImg[0], ProductRef.userImg[1]);
                holder.userIcon.setLayoutParams(lp);
                holder.idTextView.setTextSize(ProductRef.listTeatSize);
                holder.nameEditText.setTextSize(ProductRef.listTeatSize);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.idTextView.setText("" + (position + 1));
            holder.nameEditText.setText(dataprofile);

            // The radio id equals the row position, so the listener can find the previous row by
            // id. The listener is attached before setChecked so that checking the saved row runs
            // it.
            holder.userCheckBox.setId(position);
            holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);
            // Reset on every bind so a reused view does not keep another row's state.
            holder.userIcon.setImageResource(R.drawable.title_user);
            holder.idTextView.setTextColor(Color.BLACK);
            holder.userIcon.setAlpha(255);
            holder.userCheckBox.setEnabled(true);
            // Alternating stripes: rows 0 and 2 use history_bg1, and rows 1 and 3 use history_bg2.
            if (position % 2 == 0)
                holder.background.setBackgroundDrawable(holder.dr1);
            else
                holder.background.setBackgroundDrawable(holder.dr2);

            // pre_lang remembers the last value written here. A saved 2 with pre_lang 0 writes 2
            // once, on the first bind of row 2.
            if (position == isSelected ) {
                if(pre_lang!=isSelected) {
                    pre_lang = isSelected;
                    SharedPrefsUtil.putValue(activity, "userid",isSelected);
                }
                // setChecked notifies the listener only on an actual change, so binding the saved
                // row to an unchecked button also refreshes ProductRef.userId and userName.
                holder.userCheckBox.setChecked(true);
            }
            else holder.userCheckBox.setChecked(false);

            return convertView;
        }

    }

}
