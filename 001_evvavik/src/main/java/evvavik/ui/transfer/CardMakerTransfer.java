/*
 * Shows a fixed list of card fields, one row per INIT_ITEM constant in declaration order, with
 * sample values written straight into each row. initData runs the parent setup, then installs
 * ListAdapter on the given ListActivity. getView builds or reuses a row, keeps its child views in
 * a ViewHolder stored as the view tag, and fills the row by the constant at that position.
 * onListItemClick reads that tag back, so it depends on getView having tagged the clicked row; a
 * click on the GENDER row flips its shown text between MALE and FEMALE.
 */
package evvavik.ui.transfer;

import android.app.ListActivity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

public class CardMakerTransfer extends TransferPage {
    /**
     * Declaration order is the row order: position n in both the adapter and the click handler
     * maps to values()[n], so reordering constants reorders rows and click targets together.
     */
    public static enum INIT_ITEM {
        CARD_NUMBER, NAME, IDENTIFICATION, BIRTHDAY, GENDER, COUNTRY, READ_DATA
    }

    private class ListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ListAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            // There is one row per constant, seven in all; the list has no backing data of its
            // own.
            return INIT_ITEM.values().length;
        }

        @Override
        public Object getItem(int position) {
            return INIT_ITEM.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Check if an existing view is being reused, otherwise inflate the
            // view
            if (convertView == null) {
                // With a null parent the inflater drops the root's layout params, but the icon
                // keeps its own; these are cast to RelativeLayout params below, so the icon must
                // sit in a RelativeLayout in this layout.
                convertView = mInflater.inflate(R.layout.kw_list_item_transfer,
                        null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.label = (TextView) convertView.findViewById(R.id.label);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBox);
                // Icon size and text sizes are applied only when a row is first inflated; recycled
                // rows keep them, so a change to ProductRef.titleImg or litTitleSize reaches only
                // newly inflated rows.
                android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.icon
                        .getLayoutParams();
                layoutParams.width = ProductRef.titleImg[0];
                layoutParams.height = ProductRef.titleImg[1];
                holder.icon.setLayoutParams(layoutParams);
                holder.label.setTextSize(ProductRef.litTitleSize);
                holder.content.setTextSize(ProductRef.litTitleSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Even positions get history_bg1 and odd ones history_bg2; for example, position 3
            // gives 3 % 2 = 1, so bg2. This is set on every bind because a recycled row may come
            // from the other parity.
            int background = position % 2 == 0 ? R.drawable.history_bg1
                    : R.drawable.history_bg2;
            convertView.setBackgroundResource(background);

            // Bind the data efficiently with the holder.
            holder.content.setVisibility(View.VISIBLE);
            // content was made visible just above because a recycled row may have been a READ_DATA
            // row, which hides it; likewise every case sets the checkbox visibility so no stale
            // state carries over.
            switch ((INIT_ITEM) getItem(position)) {
            case CARD_NUMBER:
                holder.icon.setImageResource(R.drawable.maker_number);
                holder.label.setText("CARD NUMBER:");
                holder.content.setText("123456789123456789");
                holder.checkBox.setVisibility(View.GONE);
                break;
            case IDENTIFICATION:
                holder.icon.setImageResource(R.drawable.maker_id);
                holder.label.setText("IDENTIFICATION:");
                holder.content.setText("F123456789");
                holder.checkBox.setVisibility(View.GONE);
                break;
            case NAME:
                holder.icon.setImageResource(R.drawable.maker_name);
                holder.label.setText("NAME:");
                holder.content.setText("Sample Name");
                holder.checkBox.setVisibility(View.GONE);
                break;
            case GENDER:
                holder.icon.setImageResource(R.drawable.maker_sex);
                holder.label.setText("GENDER:");
                holder.content.setText("MALE");
                holder.checkBox.setVisibility(View.GONE);
                break;
            case BIRTHDAY:
                holder.icon.setImageResource(R.drawable.view_list_date);
                holder.label.setText("BIRTHDAY:");
                holder.content.setText("2015/03/26");
                holder.checkBox.setVisibility(View.GONE);
                break;
            case COUNTRY:
                holder.icon.setImageResource(R.drawable.language);
                holder.label.setText("COUNTRY:");
                holder.content.setText("TW");
                holder.checkBox.setVisibility(View.GONE);
                break;
            // This is the only row with a checkbox and no value text.
            case READ_DATA:
                holder.icon.setImageResource(R.drawable.transfer_in);
                holder.label.setText("READ DATA:");
                holder.content.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

            return convertView;
        }

    }

    private class ViewHolder {
        CheckBox checkBox;
        TextView content;
        ImageView icon;
        TextView label;
    }

    @Override
    public void initData(ListActivity data, float ratio) {
        super.initData(data, ratio);

        // A new adapter is built on each initData call, so every row returns to its sample values,
        // including GENDER back to MALE.
        lanAdpter = new ListAdapter(data);
        data.setListAdapter(lanAdpter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // This relies on the clicked row view carrying the ViewHolder set in getView.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        switch (INIT_ITEM.values()[position]) {
        // The toggle edits only the row's TextView and nothing stores it, so the next getView for
        // this position writes MALE again.
        case GENDER:
            TextView gender = viewHolder.content;
            if (gender.getText().equals("MALE")) {
                gender.setText("FEMALE");
            } else {
                gender.setText("MALE");
            }
            break;
        default:
            break;
        }
    }
}
