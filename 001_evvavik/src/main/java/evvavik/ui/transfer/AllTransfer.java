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

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;

/**
 * Settings list of the OUWATCH, which carries the data of all its products: which products it
 * stands for (the product selector), reading all its data, setting the device (its clock), and
 * whether a transfer clears the device's memory. Read and set are commands for the BLE task
 * serving the connected OUWATCH: the row puts them into ProductRef.nfcCmdStatus, and the task
 * runs them and sets the status back to IDEL. A list position equals the INIT_ITEM ordinal.
 */
public class AllTransfer extends TransferPage {

	@Override
	public void initData(ListActivity activity, float scale) {
		super.initData(activity, scale);
		lanAdpter = new ListAdapter(activity);
		activity.setListAdapter(lanAdpter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (INIT_ITEM.values()[position]) {
		case PRODUCT:
			ProductRef.setScreenType(SCREEN_TYPE.PRODUCT_SELECTOR);
			break;
		case READ_DATA:
			ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.BLE_READ_MEMORY.ordinal();
			break;
		case SET_DEVICE:
			ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.BLE_SET_DEVICE.ordinal();
			break;
		case CLEAR_MEM:
			SharedPrefsUtil.putValue(curActivity, clearMemKey(), !SharedPrefsUtil.getValue(curActivity, clearMemKey(), true));
			lanAdpter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * The BLE task reads it for the product the watch stands for (OUWATCH's own while none is
	 * selected); unset means clear.
	 */
	private static String clearMemKey() {
		PID pid = KwRef.getCurPid();
		return "clear_mem" + (pid == null ? PID.OUWATCH : pid).ordinal();
	}

	static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.all_list_item_init_setting, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView.findViewById(R.id.textView1);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				// The tap reaches onListItemClick; the box only shows the stored state.
				holder.checkBox.setClickable(false);
				holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]));
				holder.textView.setTextSize(ProductRef.litTitleSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.history_bg1 : R.drawable.history_bg2);

			holder.checkBox.setVisibility(View.GONE);
			switch (INIT_ITEM.values()[position]) {
			case PRODUCT:
				holder.imageView.setImageResource(R.drawable.ouwatch);
				holder.textView.setText("PRODUCT: " + KwRef.getSelectedProduct());
				break;
			case READ_DATA:
				holder.imageView.setImageResource(R.drawable.transfer_in);
				holder.textView.setText("READ DATA");
				break;
			case SET_DEVICE:
				holder.imageView.setImageResource(R.drawable.view_list_clock);
				holder.textView.setText("SET DEVICE");
				break;
			case CLEAR_MEM:
				holder.imageView.setImageResource(R.drawable.clear_mem);
				holder.textView.setText("CLEAR DATA:");
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(SharedPrefsUtil.getValue(mContext, clearMemKey(), true));
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView textView;
			CheckBox checkBox;
		}
	}

	/**
	 * Declaration order is the row order.
	 */
	public enum INIT_ITEM {
		PRODUCT,
		READ_DATA,
		SET_DEVICE,
		CLEAR_MEM,
	}
}
