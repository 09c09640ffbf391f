/*
 * Shows a checkable list of the six ENTRY products and stores the checked ones as a
 * comma-separated string of entry names through KwRef. setView reads the stored string to seed a
 * SparseBooleanArray keyed by enum ordinal and installs the adapter. onListItemClick flips one
 * row. save reads the same array back from the adapter and writes the new string. onListItemClick
 * and save both cast the activity's adapter to ListAdapter, so setView has to run first.
 */
package evvavik.kw;

import android.app.ListActivity;
import android.content.Context;
import android.util.SparseBooleanArray;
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

public class ProductSelectorPage {

	public static void setView(ListActivity activity){
		SparseBooleanArray temp = new SparseBooleanArray();
		// An entry starts checked when the stored string contains its name. List positions match
		// ordinals, because the adapter lists ENTRY.values() in order.
		for(ENTRY entry: ENTRY.values()) temp.put(entry.ordinal(), KwRef.getSelectedProduct().contains(entry.toString()));
		activity.setListAdapter( new ListAdapter(activity, temp));
	}
	
	public static void onListItemClick(ListView list, View v, int position, long id) {
		ListAdapter adapter = (ListAdapter)list.getAdapter();
		// Rows are toggled here rather than by the CheckBox, which getView makes non-clickable.
		adapter.toggleChecked(position);		
	}
	
	public static boolean save(ListActivity activity){
		boolean result = false;
		
		ListAdapter adapter = (ListAdapter)activity.getListAdapter();
		SparseBooleanArray temp = adapter.getChecked();
		
		ENTRY []array = ENTRY.values();
		String value = "";
		for(ENTRY entry: array){
			// Names are written in enum order with a comma after each, so checking KG and KI gives
			// "KG,KI,", and checking nothing gives an empty string.
			if(temp.get(entry.ordinal(), false) != false) value = value+entry.toString()+",";
		}
		KwRef.setSelectedProduct(value);
		// No step here can fail, so the result is always true.
		result = true;
		
		return result;
	}

	
	enum ENTRY{
		KG, BBT,  
		KB, KP, KI, CBT
	};

	
	/**
	 * Keeps the very SparseBooleanArray it is given, so toggles change the array that setView
	 * built, and getChecked hands that same array to save.
	 */
	private static class ListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private Context mContext;
		private SparseBooleanArray mChecked;
		public ListAdapter(Context context, SparseBooleanArray checked) {
			super();		
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.mChecked = checked;
		}
		
		@Override
		public int getCount() {
			return ENTRY.values().length;		
		}

		@Override
		public Object getItem(int index) {
			return ENTRY.values()[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}
		public void toggleChecked(int position) {
			// A position with no entry counts as unchecked, so the first toggle sets it to true.
			// notifyDataSetChanged then redraws the CheckBox.
			mChecked.put(position, ! mChecked.get(position, false));
			notifyDataSetChanged();
		}
		public SparseBooleanArray getChecked(){
			return mChecked;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mViewsHolder = null;
			if (convertView == null) {
				mViewsHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.all_list_item_init_setting, null);
				mViewsHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				mViewsHolder.textView = (TextView) convertView.findViewById(R.id.textView1);
				mViewsHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				mViewsHolder.checkBox.setClickable(false);
				// Set only when a row is first inflated: the icon is 1.2 times the
				// ProductRef.titleImg width and height, and the text is 1.2 times litTitleSize.
				// Recycled rows keep these settings.
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams((int)(ProductRef.titleImg[0]*1.2f),(int)(ProductRef.titleImg[1]*1.2f));
				mViewsHolder.imageView.setLayoutParams(layout);
				mViewsHolder.textView.setTextSize((ProductRef.litTitleSize*1.2f));
				convertView.setTag(mViewsHolder);
			}else{
				mViewsHolder = (ViewHolder) convertView.getTag();
			}
			// Even positions get history_bg1 and odd ones history_bg2. This is set on every bind
			// because a recycled row may come from the other parity.
			convertView.setBackgroundResource(((position%2)==0)?R.drawable.history_bg1:R.drawable.history_bg2);
			
			mViewsHolder.checkBox.setChecked(mChecked.get(position, false));
			switch(ENTRY.values()[position]){
				case BBT:
					mViewsHolder.imageView.setImageResource(R.drawable.main_kd);
					mViewsHolder.textView.setText(mContext.getString(R.string.kd_bbt));
					break;
				case CBT:
					mViewsHolder.imageView.setImageResource(R.drawable.main_kd122);
					mViewsHolder.textView.setText(mContext.getString(R.string.kd_cbt));
					break;
				case KB:
					mViewsHolder.imageView.setImageResource(R.drawable.main_kn);
					mViewsHolder.textView.setText(mContext.getString(R.string.kn));
					break;
				case KG:
					mViewsHolder.imageView.setImageResource(R.drawable.main_kg);
					mViewsHolder.textView.setText(mContext.getString(R.string.kg));
					break;
				case KI:
					mViewsHolder.imageView.setImageResource(R.drawable.main_ki);
					mViewsHolder.textView.setText(mContext.getString(R.string.ki));
					break;		
				case KP:
					mViewsHolder.imageView.setImageResource(R.drawable.main_kp);
					mViewsHolder.textView.setText(mContext.getString(R.string.kp));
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



}
