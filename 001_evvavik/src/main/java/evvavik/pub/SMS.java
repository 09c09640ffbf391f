/*
 * Builds the SMS contact list for a ListActivity from values stored in SharedPrefsUtil. Each
 * entry's name, number and selection are stored under an array key with ProductRef.userId
 * appended. initData fills slot 0 with defaults when it is missing, wraps the entries in
 * ListAdapter and installs the adapter. The adapter's rows show each entry with a checkbox that
 * writes its checked state straight back to preferences, under the key for that row's position.
 */
package evvavik.pub;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.frame.NameDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class SMS {
	/**
	 * Holds the last adapter built by initData, replaced on each call.
	 */
	public static ListAdapter userIdAdpter;
	public static void initData(ListActivity iconMenuEmptyActivity){
    	
		String TmpStr_sms_names = null ;
		String TmpStr_sms_items = null ;
		int i = 0 ;
		
    	Vector<NameDataBase>ndb = new Vector<NameDataBase>();
    	// The bound comes from email_items, yet the loop indexes sms_names, sms_items and
    	// sms_select. Those arrays must be at least as long.
    	for(i=0;i<SharedPrefsUtil.email_items.length; i++) 
    	{
	    	TmpStr_sms_names = (String)SharedPrefsUtil.getValue(iconMenuEmptyActivity, SharedPrefsUtil.sms_names[i] + ProductRef.userId, null);
	    	if(TmpStr_sms_names != null)
	    	{
	    		// Only slot 0 gets a default name, whether its value is null or empty. Later slots
	    		// keep null or an empty string as stored.
	    		if(TmpStr_sms_names.length() == 0 && i == 0)
	    		{
	        		TmpStr_sms_names = "EvvaVik";
	    			SharedPrefsUtil.putValue(iconMenuEmptyActivity, SharedPrefsUtil.sms_names[0] + ProductRef.userId, TmpStr_sms_names);
	    		}
	    	}
	    	else
	    	{
	    		if(i == 0)
	    		{
	        		TmpStr_sms_names = "EvvaVik";
	    			SharedPrefsUtil.putValue(iconMenuEmptyActivity, SharedPrefsUtil.sms_names[0] + ProductRef.userId, TmpStr_sms_names);
	    		}	    	
	    	}
    		   	
	    	// The number follows the same rule: slot 0 gets a placeholder, and other slots may
	    	// stay null.
	    	TmpStr_sms_items = (String)SharedPrefsUtil.getValue(iconMenuEmptyActivity, SharedPrefsUtil.sms_items[i] + ProductRef.userId, null);
	    	if(TmpStr_sms_items != null)
	    	{
	    		if(TmpStr_sms_items.length() == 0 && i == 0)
	    		{
	    			TmpStr_sms_items = "+886 900000000";
	    			SharedPrefsUtil.putValue(iconMenuEmptyActivity, SharedPrefsUtil.sms_items[0] + ProductRef.userId, TmpStr_sms_items);
	    		}
	    	}
	    	else
	    	{
	    		if(i == 0)
	    		{
	    			TmpStr_sms_items = "+886 900000000";
	    			SharedPrefsUtil.putValue(iconMenuEmptyActivity, SharedPrefsUtil.sms_items[0] + ProductRef.userId, TmpStr_sms_items);
	    		}	
	    	}
	    	// Each slot adds one row, even when its name and number are null, so the row count
	    	// equals email_items.length.
	    	ndb.add(new NameDataBase(TmpStr_sms_names ,TmpStr_sms_items));
    	}
    	userIdAdpter = new ListAdapter(iconMenuEmptyActivity,ndb);	    	
    	iconMenuEmptyActivity.setListAdapter( userIdAdpter );

    }
	static class ListAdapter extends BaseAdapter {
        
        private LayoutInflater mInflater;
        private Vector<NameDataBase> data;
        int cpostion=0;
        private Activity activity;
        
        /**
         * The context must be an Activity, because of the cast; the activity is needed to read and
         * write preferences.
         */
        public ListAdapter(Context context,  Vector<NameDataBase> results) {
            mInflater = LayoutInflater.from(context);
            this.data = results;
            activity=(Activity) context;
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
		private class ViewHolder {
			Drawable dr1,dr2;
			TextView idTextView,nameEditText;
			ImageView  userIcon;
			CheckBox userCheckBox;
			RelativeLayout background;
		}
		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
	    	@Override
	    	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    		// The checkbox id was set to the row position in getView, so the id picks the
	    		// sms_select key to write.
	    		SharedPrefsUtil.putValue(activity,SharedPrefsUtil.sms_select[buttonView.getId()]+ProductRef.userId,isChecked);
	    	}
	  };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			NameDataBase bean = data.get(position);
			// Inflation and view lookups happen only for new rows. Recycled rows reuse the holder
			// stored in the view's tag.
			if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sms_item, null);
                holder = new ViewHolder();     
                
                holder.idTextView = (TextView)convertView.findViewById(R.id.textViewID);
                holder.nameEditText = (TextView)convertView.findViewById(R.id.editTextName);
                holder.userCheckBox = (CheckBox)convertView.findViewById(R.id.radioButtonUser);
                holder.userIcon = (ImageView)convertView.findViewById(R.id.imageViewTitle);    
                holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);
                // Both alternating backgrounds are loaded once per holder, so a recycled row can
                // switch between them without loading again.
                holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
                
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ProductRef.userImg[0],ProductRef.userImg[1]);
				holder.userIcon.setLayoutParams(lp);
	        	
	        	convertView.setTag(holder);	 
	        	holder.idTextView.setTextSize(ProductRef.listTeatSize);
				holder.nameEditText.setTextSize(ProductRef.litTitleSize);
				 	
			} else {
                holder = (ViewHolder)convertView.getTag();
            }
			
			holder.idTextView.setText(bean.getName());
			holder.nameEditText.setText(bean.getData());
			// The id must change before setChecked below. Setting the check fires the listener,
			// which writes under the key for the current id, so with the new id it just stores the
			// same value again.
			holder.userCheckBox.setId(position);
			holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);
			// Even positions use the first background and odd positions the second, so rows 0, 2,
			// 4 match.
			if(position%2==0)
			{
				holder.background.setBackgroundDrawable(holder.dr1);
			}
			else
			{
			    holder.background.setBackgroundDrawable(holder.dr2);
			}
			holder.idTextView.setTextColor(0xFF000000);
			holder.userIcon.setAlpha(255);
			holder.userCheckBox.setEnabled(true);
			holder.userCheckBox.setClickable(true);
			holder.userIcon.setImageResource(R.drawable.view_list_sms);
			// The checked state is reloaded on every bind, because a recycled checkbox still shows
			// the previous row's state.
			holder.userCheckBox.setChecked(SharedPrefsUtil.getValue(activity,SharedPrefsUtil.sms_select[position]+ProductRef.userId, false));
			// The checkbox can't be clicked when the stored name is null or empty, which leaves
			// only slot 0 always clickable after initData.
			if(SharedPrefsUtil.getValue(activity,SharedPrefsUtil.sms_names[position]+ProductRef.userId, null) == null)
			{
				holder.userCheckBox.setClickable(false);
			}
			else
			{  
				if(SharedPrefsUtil.getValue(activity,SharedPrefsUtil.sms_names[position]+ProductRef.userId, null).length() == 0)
				{
					holder.userCheckBox.setClickable(false);
				}
			}
			return convertView;
		}
	}
}
