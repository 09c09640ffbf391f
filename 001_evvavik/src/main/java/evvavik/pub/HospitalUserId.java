/*
 * Loads the rows of table resultdata from the userinfo database, highest id first, and shows their
 * user names in a ListActivity as a radio-button list. initData fills a Vector of DataBank entries
 * from the cursor, publishes the adapter through ProductRef.resultDataAdpter and attaches it to
 * the activity. The adapter keeps the chosen row position in isSelected, restored from and written
 * to the shared preference hostital_userid. Checking a row copies that position and the matching
 * stored user name into ProductRef.userId and ProductRef.userName.
 */
package evvavik.pub;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import evvavik.ou21010518.DBConnection4User;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou8001an.R;

public class HospitalUserId {
    /**
     * Holds the readable database opened by the most recent initData call.
     */
    static SQLiteDatabase db;
    public static void initData(ListActivity context){

        DBConnection4User dbCreater = new DBConnection4User(context,"userinfo");
        db = dbCreater.getReadableDatabase();

        // Reads every column of every row, sorted by id descending, so position 0 is the highest
        // id; an empty table gives an empty list.
        Cursor cursor = db.query("resultdata", null, null, null, null, null,
                "id DESC");
        Vector<DataBank> userIdData = new Vector<DataBank>();

        while (cursor.moveToNext()) {
            userIdData.add(new DataBank(cursor.getInt(cursor
                    .getColumnIndex("id")), cursor.getString(cursor
                    .getColumnIndex("UserName"))));
        }
        // Closed only after every row has been copied into the Vector that the adapter reads.
        cursor.close();
        ProductRef.resultDataAdpter = new ListAdapter(context, userIdData);
        context.setListAdapter(ProductRef.resultDataAdpter);
    }

    public static class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Vector<DataBank> data;
        Activity activity;
        int isSelected = 0;
        private int pre_lang=0;
        public ListAdapter(ListActivity context, Vector<DataBank> userIdData) {
            mInflater = LayoutInflater.from(context);
            data = userIdData;
            activity = context;
            // isSelected is a list position, not a value from the id column; with nothing saved it
            // defaults to 0, the top row.
            isSelected = SharedPrefsUtil.getValue(context, "hostital_userid", 0);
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
         * One listener serves all rows. Only a change to checked acts, so the setChecked(false)
         * calls in getView pass through it with no effect.
         */
        CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    // uncheck the previously selected row, whose button id is its position
                    if(isSelected!=buttonView.getId()) {
                        // The old row's button is looked up by id across the whole activity, and
                        // the lookup returns null when that row is not currently shown.
                        RadioButton tempButton = (RadioButton) activity.findViewById(isSelected);
                        if(tempButton!=null) {
                            tempButton.setChecked(false);
                        }
                    }
                    // Example: with row 1 saved, checking row 3 unchecks button id 1, stores 3
                    // under hostital_userid, and sets ProductRef.userId to 3 and userName to the
                    // value under USERNAME+3.
                    isSelected =  buttonView.getId();
                    SharedPrefsUtil.putValue(activity, "hostital_userid", isSelected);
                    ProductRef.userId = isSelected;

                    // User 0 falls back to the name "EvvaVik", and any other user falls back to an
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
            DataBank dataprofile = data.get(position);
            // A row view is inflated only when the list has none to reuse; the holder, icon size
            // from ProductRef.userImg and text size are set up just once, here.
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
            // Shows a 1-based row number rather than the database id, so position 0 displays 1.
            holder.idTextView.setText("" + (position + 1));
            holder.nameEditText.setText(dataprofile.getUserName());

            // The id equals the position, so the listener can find the previously checked row.
            // Attaching the listener before setChecked lets checking the saved row run it.
            holder.userCheckBox.setId(position);
            holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);
            holder.userIcon.setImageResource(R.drawable.title_user);
            holder.idTextView.setTextColor(Color.BLACK);
            holder.userIcon.setAlpha(255);
            holder.userCheckBox.setEnabled(true);
            if (position % 2 == 0)
                holder.background.setBackgroundDrawable(holder.dr1);
            else
                holder.background.setBackgroundDrawable(holder.dr2);

            // pre_lang avoids repeated preference writes: with a saved 4 and pre_lang 0, the first
            // bind of row 4 writes 4 and sets pre_lang to 4, and later binds skip the write.
            if (position == isSelected ) {
                if(pre_lang!=isSelected) {
                    pre_lang = isSelected;
                    SharedPrefsUtil.putValue(activity, "hostital_userid", isSelected);
                }
                // CompoundButton calls the listener only on a real state change, so ProductRef is
                // updated here only when the bound button was unchecked.
                holder.userCheckBox.setChecked(true);
            }
            else{
                    holder.userCheckBox.setChecked(false);
            }
            return convertView;
        }

    }

}
