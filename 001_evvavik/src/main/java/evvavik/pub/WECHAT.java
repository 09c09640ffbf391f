/*
 * Builds a five-row checklist for a `ListActivity` from names stored under
 * `WECHAT_NAME0`–`WECHAT_NAME4` in the "WECHAT" preferences. `initData` copies each name into a
 * per-user key, using slot 0's default when needed, and installs the static adapter. The adapter's
 * rows read those per-user keys to decide whether the checkbox can be clicked. Each checkbox
 * change is saved to a per-user selection key indexed by row position.
 */
package evvavik.pub;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.NameDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class WECHAT
{

	static SharedPreferences sharedPreferences;
	/**
	 * Replaced on every `initData` call.
	 */
	public static ListAdapter userIdAdpter;

public static void initData(ListActivity listContext)
	{

		sharedPreferences=listContext.getSharedPreferences("WECHAT", Context.MODE_PRIVATE);
		
		final int SMS_NUM=5;
		Vector<NameDataBase> items = new Vector<NameDataBase>();		
		String name=null;


		
		for(int i=0;i<SMS_NUM;i++)
		{

			name = sharedPreferences.getString("WECHAT_NAME"+i, null);
			
			// The raw value is copied even when it is null, so a missing name clears any earlier
			// per-user name for that slot.
			SharedPrefsUtil.putValue(listContext, SharedPrefsUtil.wechat_names[i] + ProductRef.userId, name);
			
			if(name!=null)
			{
				// Only the first slot falls back to "EvvaVik" when its name is missing or empty.
				// Other slots keep null or "", and their checkbox cannot be clicked.
				if(name.length()==0 && i==0)
				{
					name="EvvaVik";
					SharedPrefsUtil.putValue(listContext, SharedPrefsUtil.wechat_names[0] + ProductRef.userId, "EvvaVik");
				}
			}
			else if(i==0)
			{
				name="EvvaVik";
				SharedPrefsUtil.putValue(listContext, SharedPrefsUtil.wechat_names[0] + ProductRef.userId, "EvvaVik");
			}
			
			// The name goes in the first field, which `getView` shows in `idTextView`. The second
			// field is always empty.
			items.add(new NameDataBase(name,""));
		}
		userIdAdpter = new ListAdapter(listContext,items);
		listContext.setListAdapter(userIdAdpter);
	}



	static class ListAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private Vector<NameDataBase> data;
		private Activity activity;
		/**
		 * Not read anywhere in this adapter.
		 */
		int cpostion = 0;
		public ListAdapter(Context context, Vector<NameDataBase> d)
		{

			mInflater = LayoutInflater.from(context);
			data=d;
			activity = (Activity)context;
		}

		public int getCount()
		{

			return data.size();
		}

		public Object getItem(int position)
		{

			return data.get(position);
		}

		public long getItemId(int position)
		{

			return position;
		}
		/**
		 * One listener serves every row. It uses the checkbox's view ID as the slot index, which
		 * works only because `getView` sets that ID to the row position.
		 */
		OnCheckedChangeListener myOnCheckedChangeListener = new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPrefsUtil.putValue(activity, SharedPrefsUtil.wechat_select[buttonView.getId()] + ProductRef.userId, isChecked);

			}
		};



		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;

			NameDataBase news_line=data.get(position);

			// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.sms_item, null);

				// Creates a ViewHolder and stores references to the child views we want to bind data to.
				holder = new ViewHolder();
				holder.idTextView = (TextView) convertView.findViewById(R.id.textViewID);
				holder.nameEditText=(TextView) convertView.findViewById(R.id.editTextName);
				holder.userCheckBox =(CheckBox) convertView.findViewById(R.id.radioButtonUser);
				holder.userIcon=(ImageView)convertView.findViewById(R.id.imageViewTitle);
				holder.background=(RelativeLayout)convertView.findViewById(R.id.itemList);
				// The two background drawables are loaded once per inflated row and reused when
				// the row is recycled.
				holder.dr1=parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2=parent.getResources().getDrawable(R.drawable.history_bg2);
				
				// `userImg[0]` and `userImg[1]` give the icon's width and height.
				RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(ProductRef.userImg[0],ProductRef.userImg[1]);
				holder.userIcon.setLayoutParams(params);
				convertView.setTag(holder);
				
				holder.idTextView.setTextSize(ProductRef.listTeatSize);
				holder.nameEditText.setTextSize(ProductRef.litTitleSize);
			}
			else
			{
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			holder.idTextView.setText(news_line.getName());
			holder.nameEditText.setText(news_line.getData());

			// Setting the ID before `setChecked` below matters because the listener is already
			// attached. Restoring the saved state then writes it back to this row's key, not to
			// the key of the row the view last showed.
			holder.userCheckBox.setId(position);
			holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);
	
			// Rows alternate backgrounds: even positions use `dr1`, odd positions use `dr2`.
			if(position%2==0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);
			
			
			// Alpha, enabled and clickable state are reset each time because a recycled view may
			// have been made non-clickable for another slot.
			holder.idTextView.setTextColor(Color.BLACK);
			
			holder.userIcon.setAlpha(255);
			holder.userCheckBox.setEnabled(true);
			holder.userCheckBox.setClickable(true);
			
			holder.userIcon.setImageResource(R.drawable.wechat);
			
			holder.userCheckBox.setChecked(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.wechat_select[position] + ProductRef.userId, false));

			// A slot with no stored name, or an empty one, keeps its saved checked state on screen
			// but cannot be clicked. Slot 0 always has "EvvaVik" after `initData`.
			if(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.wechat_names[position] + ProductRef.userId, null) == null){
				holder.userCheckBox.setClickable(false);
			}
			else if(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.wechat_names[position] + ProductRef.userId, null).length()==0)
				holder.userCheckBox.setClickable(false);


			return convertView;
		}

		/**
		 * Caches one row's child views and background drawables, stored as the row view's tag.
		 */
		private class ViewHolder
		{
			TextView idTextView;
			TextView nameEditText;
			CheckBox userCheckBox;
			ImageView userIcon;
			RelativeLayout background;

			Drawable dr1;
			Drawable dr2;
		}
	}

}
