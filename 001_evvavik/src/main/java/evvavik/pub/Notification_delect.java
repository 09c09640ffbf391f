/*
 * Builds the same five-slot list of notification names for the current user as Notification,
 * reading the same "data" preference keys and rewriting the same SharedPrefsUtil mirror. Its rows
 * only let the user tick checkboxes. Each tick is stored under notifi_select for that slot, so
 * selections made here share storage with the other list. Tapping or long-pressing a name does
 * nothing, no swipe handling is wired, and a checkbox is made unclickable when its slot's mirrored
 * name is null or empty.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.NameDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class Notification_delect
{

	static SharedPreferences sharedPreferences;
	/**
	 * Replaced each time initData runs.
	 */
	public static ListAdapter userIdAdpter;
	
	/**
	 * As in Notification, only slot 0 is turned into an empty string when missing; other absent
	 * slots stay null in both the row and the mirror.
	 */
	public static void initData(ListActivity activity)
	{
		sharedPreferences = activity.getSharedPreferences("data", Activity.MODE_PRIVATE);

		Vector<NameDataBase> list = new Vector<NameDataBase>();
		String tempString;

		for (int i = 0; i < 5; i++)
		{
			tempString = sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null);
			SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_names[i] + ProductRef.userId, tempString);
			if (tempString != null)
			{
				if (tempString.length() == 0)
				{
					if (i == 0)
					{
						tempString = "";
						SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_names[0] + ProductRef.userId, "");
					}
				}
			}
			else
			{
				if (i == 0)
				{
					tempString = "";
					SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_names[0] + ProductRef.userId, "");
				}
			}

			list.add(new NameDataBase(tempString, ""));
		}

		userIdAdpter = new ListAdapter(activity, list);
		activity.setListAdapter(userIdAdpter);
	}

	/**
	 * Uses the same row layout and holder as the Notification adapter, without the dialogs, the
	 * network call or the delete action.
	 */
	static class ListAdapter extends BaseAdapter
	{
		private Vector<NameDataBase> data;
		private LayoutInflater mInflater;
		private Activity activity;
		int cpostion = 0;

		private class ViewHolder
		{
			TextView idTextView;
			ImageView userIcon;
			CheckBox userCheckBox;
			Drawable dr1, dr2;
			RelativeLayout background;
		}

		public ListAdapter(Context context, Vector<NameDataBase> list)
		{
			mInflater = LayoutInflater.from(context);
			data = list;
			activity = (Activity) context;
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// This adapter never refreshes sharedPreferences; it reads stored values only through
			// SharedPrefsUtil.
			final NameDataBase tempName = data.get(position);
			
			if (convertView == null)
			{
				// A new row view is inflated and its holder built only when there is no view to
				// recycle.
				convertView = mInflater.inflate(R.layout.notify_item, null);
				holder = new ViewHolder();
				holder.idTextView = (TextView) convertView.findViewById(R.id.textViewID);
				holder.userCheckBox = (CheckBox) convertView.findViewById(R.id.radioButtonUser);

				holder.userIcon = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);

				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				LayoutParams params = new LayoutParams(ProductRef.userImg[0], ProductRef.userImg[1]);
				params.setMargins(10, 20, 0, 0);
				holder.userIcon.setLayoutParams(params);
				convertView.setTag(holder);

				holder.idTextView.setTextSize(ProductRef.listTeatSize);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.idTextView.setText(tempName.getName());
			// The row position becomes the checkbox id, which the shared listener uses as the
			// notifi_select index.
			holder.userCheckBox.setId(position);
			
			// Both handlers do nothing; setting them on every bind replaces whatever listener the
			// view carried before.
			holder.idTextView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v)
				{

					return false;
				}
			});
			holder.idTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{
				}
			});
			// The listener is attached before setChecked, so restoring the saved state writes the
			// same value back to this slot.
			holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);

			// Even rows use history_bg1 and odd rows use history_bg2.
			if (position % 2 == 0)
			{
				holder.background.setBackgroundDrawable(holder.dr1);
			}
			else
			{
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			// These are reset on every bind because a recycled view keeps the state of the row it
			// last showed.
			holder.idTextView.setTextColor(Color.BLACK);
			holder.userIcon.setAlpha(255);
			holder.userCheckBox.setEnabled(true);
			holder.userIcon.setImageResource(R.drawable.icon_notify_connect);

			holder.userCheckBox.setChecked(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[position]
					+ ProductRef.userId, false));

			// For example, slot 4 with no stored name has a null mirror, so its checkbox ignores
			// taps.
			if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_names[position] + ProductRef.userId, null) == null)
			{
				holder.userCheckBox.setClickable(false);
			}
			else if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_names[position] + ProductRef.userId, null).length() == 0)
			{
				holder.userCheckBox.setClickable(false);
			}		
			return convertView;
		}

		/**
		 * Saves the ticked state under notifi_select plus the user id, for the slot given by the
		 * checkbox id.
		 */
		OnCheckedChangeListener myOnCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_select[buttonView.getId()]
						+ ProductRef.userId, isChecked);
			}
		};

	}

}
