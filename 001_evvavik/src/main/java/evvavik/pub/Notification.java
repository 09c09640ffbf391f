/*
 * Builds a five-row list of saved notification names for the current user and binds it to a
 * ListActivity. initData reads each name from the "data" preferences, copies it into
 * SharedPrefsUtil under notifi_names, and hands the rows to ListAdapter. The adapter later reads
 * that copy to decide whether a row's checkbox and rename action work. Tapping a name opens a code
 * dialog whose OK starts NetworkConnect, long-pressing opens a rename dialog, and the
 * swipe-revealed delete removes the name and rebuilds the list through initData. A static set,
 * updated by MyOnSlipStatusListener, makes opening one swiped row close the row opened before it.
 */
package evvavik.pub;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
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

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.NameDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.listview.SwipeListLayout;
import evvavik.listview.SwipeListLayout.OnSwipeStatusListener;
import evvavik.listview.SwipeListLayout.Status;
import evvavik.momisure.PushPair;
import evvavik.ou21010518.SharedPrefsUtil;

public class Notification
{

	/**
	 * Reassigned by initData and again on every getView call, then used by the rename and delete
	 * handlers when they write names.
	 */
	static SharedPreferences sharedPreferences;
	/**
	 * Replaced with a new adapter each time initData runs, including after a row is deleted.
	 */
	public static ListAdapter userIdAdpter;
	/**
	 * Shared by every row's listener, so the row one swipe layout opened is visible to all the
	 * others.
	 */
	private static Set<SwipeListLayout> sets = new HashSet();
	
	/**
	 * Must be given the activity that shows the list; it both fills the rows and rewrites the
	 * mirrored names, so calling it again is how the rows refresh.
	 */
	public static void initData(ListActivity activity)
	{
		sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);

		Vector<NameDataBase> list = new Vector<NameDataBase>();
		String tempString;

		for (int i = 0; i < 5; i++)
		{
			// The key joins the prefix, the slot number and the user id; for example, slot 2 of
			// user 7 reads "NOTIFI_NAME27".
			tempString = sharedPreferences.getString("NOTIFI_NAME" + i + ProductRef.userId, null);
			// The mirror copies the raw value, null included; getView and the long-press handler
			// treat a null or empty mirror as an unused slot.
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
				// Only slot 0 turns a missing name into an empty string, in both the row and the
				// mirror. With nothing stored, row 0 can still be renamed because its mirror is ""
				// and not null, though its checkbox stays unclickable. A missing slot 3 keeps a
				// null mirror, which blocks both actions.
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
	 * Follows the swipe state of one row's layout and records it in the shared set.
	 */
	static class MyOnSlipStatusListener implements OnSwipeStatusListener
	{

		private SwipeListLayout slipListLayout;

		public MyOnSlipStatusListener(SwipeListLayout slipListLayout)
		{
			this.slipListLayout = slipListLayout;
		}

		@Override
		public void onStatusChanged(Status status)
		{

			// Before recording this row, it closes and drops every row already recorded as open,
			// so opening a row closes the one opened before it.
			if (status == Status.Open)
			{
				if (sets.size() > 0)
				{
					for (SwipeListLayout s : sets)
					{
						s.setStatus(SwipeListLayout.Status.Close, true);
						sets.remove(s);
					}
				}
				sets.add(slipListLayout);
			}
			else
			{
				// On any other status the row is only dropped from the shared set; closing a row
				// that was never recorded changes nothing.
				if (sets.contains(slipListLayout))
				{
					sets.remove(slipListLayout);
				}
			}

		}

		@Override
		public void onStartOpenAnimation()
		{

		}

		@Override
		public void onStartCloseAnimation()
		{

		}
	}

	/**
	 * Shows one row per NameDataBase, with alternating backgrounds, a hidden per-slot checkbox,
	 * and click, long-click and swipe-delete handlers bound to the row's position.
	 */
	static class ListAdapter extends BaseAdapter
	{
		private Vector<NameDataBase> data;
		private LayoutInflater mInflater;
		private ListActivity activity;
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
			activity = (ListActivity) context;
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
			// Refetches the preferences handle so that the handlers below write to the "data" file
			// of this adapter's activity.
			sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);

			final NameDataBase tempName = data.get(position);
			
			// Inflation and view lookups happen only for a new row view; a recycled view reuses
			// the holder stored in its tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.notify_item, null);
				holder = new ViewHolder();
				holder.idTextView = (TextView) convertView.findViewById(R.id.textViewID);
				holder.userCheckBox = (CheckBox) convertView.findViewById(R.id.radioButtonUser);

				holder.userIcon = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);

				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
				// The icon size comes from ProductRef.userImg, width first and height second.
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
			// The checkbox is still bound and saved even though this list never shows it.
			holder.userCheckBox.setVisibility(View.INVISIBLE);
			// The position also serves as the checkbox's view id, which is how the shared
			// myOnCheckedChangeListener picks the notifi_select slot to write.
			holder.userCheckBox.setId(position);

			holder.idTextView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v)
				{
					// Reads the mirrored name, not the "data" preference, so a slot that initData
					// mirrored as null offers no rename.
					String name = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_names[position]
							+ ProductRef.userId, null);

					if (name == null)
						return false;
					
					MyDialog.setContext(activity);
					MyDialog.changeName();
					// Fills the dialog with the name as stored in the "data" preferences.
					MyDialog.editText.setText(sharedPreferences.getString(
							"NOTIFI_NAME" + position + ProductRef.userId, null));
					MyDialog.btnOK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							// Saves the new name only to the "data" preferences; neither the
							// mirror nor this list's rows change here, and only refashScreen is
							// set.
							sharedPreferences.edit()
									.putString("NOTIFI_NAME" + position + ProductRef.userId,
											MyDialog.editText.getText().toString()).apply();
							ProductRef.refashScreen = true;
							
							MyDialog.cancel();

						}
					});

					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

			holder.idTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v)
				{

					// The tapped slot is stored in ProductRef.pos before the dialog opens.
					ProductRef.pos = position;

					MyDialog.setContext(activity);
					MyDialog.enterSixPen();

					MyDialog.btnOK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							// Runs the connection on the shared thread pool with the entered text
							// as its only parameter, so it does not wait behind tasks queued on
							// the default serial executor.
							new NetworkConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									MyDialog.editText.getText().toString());
							MyDialog.cancel();
						}
					});

				}
			});

			// The listener is attached before setChecked below, so restoring the saved state fires
			// it and writes that same value back to this row's slot.
			holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);

			// Even positions get history_bg1 and odd positions get history_bg2; for example, rows
			// 0, 2 and 4 share the first background.
			if (position % 2 == 0)
			{
				holder.background.setBackgroundDrawable(holder.dr1);
			}
			else
			{
				holder.background.setBackgroundDrawable(holder.dr2);
			}

			// These properties are reset on every bind because a recycled view keeps whatever the
			// previous row set.
			holder.idTextView.setTextColor(Color.BLACK);
			holder.userIcon.setAlpha(255);
			holder.userCheckBox.setEnabled(true);
			holder.userCheckBox.setClickable(true);
			holder.userIcon.setImageResource(R.drawable.icon_notify_connect);

			holder.userCheckBox.setChecked(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[position]
					+ ProductRef.userId, false));

			// A slot whose mirrored name is null or empty gets an unclickable checkbox; the reset
			// above makes it clickable again for named slots.
			if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_names[position] + ProductRef.userId, null) == null)
			{
				holder.userCheckBox.setClickable(false);
			}
			else if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_names[position] + ProductRef.userId, null).length() == 0)
			{
				holder.userCheckBox.setClickable(false);
			}
			
			final SwipeListLayout sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
			TextView deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
			// A new status listener is attached on each bind, so a recycled layout reports against
			// its own view.
			sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(sll_main));
			deleteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					sll_main.setStatus(SwipeListLayout.Status.Close, true);
					// Putting null removes the key, and initData then rebuilds the rows and the
					// mirror; for example, deleting row 2 leaves notifi_names[2] null, which
					// disables that row's checkbox and rename.
					sharedPreferences.edit().putString("NOTIFI_NAME" + position + ProductRef.userId, null).apply();
					initData(activity);
				}
			});
			return convertView;
		}

		/**
		 * One listener serves all rows and depends on getView having set each checkbox id to its
		 * row position.
		 */
		OnCheckedChangeListener myOnCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				SharedPrefsUtil.putValue(activity, SharedPrefsUtil.notifi_select[buttonView.getId()]
						+ ProductRef.userId, isChecked);
			}
		};

		/**
		 * Runs off the UI thread. It is given the entered code as its parameter, stores the remote
		 * device name, registers this device with device and model, then keeps the returned id and
		 * secret and sets WATEREBACK. The Bitmap result is always null.
		 */
		private class NetworkConnect extends AsyncTask<String, Integer, Bitmap>
		{

			@Override
			protected Bitmap doInBackground(String... params)
			{
				SharedPrefsUtil.sourceName = ConnectServerN.getConnentDevics(params[0]).getName();
				Log.d("rob", "setConnectDevices");
				PushPair pushPair = ConnectServerN.setConnectDevice(params[0], SharedPrefsUtil.device,
						SharedPrefsUtil.model);
				SharedPrefsUtil.ID = pushPair.getId();
				SharedPrefsUtil.secret = pushPair.getSecret();
				// Set last, after ID and secret have been assigned.
				SharedPrefsUtil.WATEREBACK = true;
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Bitmap result)
			{
				// Nothing is done with the result on the UI thread beyond the base call.
				super.onPostExecute(result);

			}

		}

	}

}
