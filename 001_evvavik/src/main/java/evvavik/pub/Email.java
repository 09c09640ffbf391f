/*
 * Builds and shows a list with one email contact per entry of SharedPrefsUtil.email_items, reading
 * each name, address and selection flag from shared preferences under keys suffixed with
 * ProductRef.userId. initData fills a Vector of name and address pairs, seeding default values for
 * the first slot when it is missing or empty, then installs a ListAdapter on the given activity.
 * Each row's checkbox writes its state back to preferences through one shared listener, which
 * finds the slot from the checkbox id. isEmailValid is a standalone regex check.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvavik.com.frame.NameDataBase;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class Email {
	 
    /**
     * Replaced on every initData call; holds the adapter that was installed last.
     */
    public static ListAdapter userIdAdpter;
	
    /**
     * Walks the slots in order. email_names and email_select are indexed with the same position,
     * so they must be at least as long as email_items.
     */
    public static void initData (ListActivity activity) {
    	Vector<NameDataBase> mapData = new Vector<NameDataBase>();
 		for (int i=0;i<SharedPrefsUtil.email_items.length;i++) {
 			String v = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.email_names[i]+ProductRef.userId, null);
 			if (v != null) {
 				// Only slot 0 gets a default. Other slots keep their null or empty values and
 				// still produce a row.
 				if (v.length() == 0 && i == 0) {
 					v = "ServiceDesk";
 					// Persists the default so that later reads, including getView's clickable
 					// check, find a non-empty name.
 					SharedPrefsUtil.putValue(activity, SharedPrefsUtil.email_names[0]+ProductRef.userId, "ServiceDesk") ;
 				}
 			}else {
 				if (i == 0) {
 					v = "ServiceDesk";
 					SharedPrefsUtil.putValue(activity, SharedPrefsUtil.email_names[0] +ProductRef.userId, "ServiceDesk") ;
 				}
 			}
 			String m = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.email_items[i]+ProductRef.userId, null);
 			if (m != null) {
 				if (m.length() == 0 && i == 0) {
 					m = "service@vendor.example";
 					SharedPrefsUtil.putValue(activity, SharedPrefsUtil.email_items[0]+ProductRef.userId , "service@vendor.example") ;
 				}
 			}else {
 				if (i == 0) {
 					m = "service@vendor.example";
 					SharedPrefsUtil.putValue(activity, SharedPrefsUtil.email_items[0] +ProductRef.userId, "service@vendor.example") ;
 				}
 			}
 			// Adds one pair per slot, so a row's position equals its slot index.
 			mapData.add(new NameDataBase(v, m));
 		}
 		
 		userIdAdpter =  new ListAdapter(activity,mapData);
 		activity.setListAdapter(userIdAdpter);
     }



	 
	static class ListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private  Vector<NameDataBase> data;
		private Activity activity;
		
		/**
		 * ctx must be an Activity, because it is cast for the preference calls.
		 */
		public ListAdapter  (Context ctx,Vector<NameDataBase> data) {
			mInflater = LayoutInflater.from(ctx);
			this.data = data;
			this.activity =  (Activity)ctx;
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
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder stored in the view tag, inflating and
			// sizing views only when convertView is null.
			ViewHolder holder = null;
			
			NameDataBase nd = data.get(position);
			
			if (convertView==null){
				convertView = mInflater.inflate(R.layout.sms_item, null);
				holder = new ViewHolder();
 				holder.idTextView = (TextView) convertView.findViewById(R.id.textViewID);
				holder.nameEditText = (TextView) convertView.findViewById(R.id.editTextName);
				holder.userCheckBox = (CheckBox) convertView.findViewById(R.id.radioButtonUser);
				holder.userIcon = (ImageView) convertView.findViewById(R.id.imageViewTitle);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.itemList);
 				
				// Loads the drawables once per inflated row; rows alternate between them by
				// position parity.
				holder.dr1 = parent.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2 = parent.getResources().getDrawable(R.drawable.history_bg2);
 				 
 				RelativeLayout.LayoutParams  rl = new RelativeLayout.LayoutParams (ProductRef.userImg[0], ProductRef.userImg[1]);
 				holder.userIcon.setLayoutParams(rl);

				convertView.setTag(holder);
				
				holder.idTextView.setTextSize(ProductRef.listTeatSize);
				holder.nameEditText.setTextSize(ProductRef.litTitleSize);
 				 
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.idTextView.setText(nd.getName());
			holder.nameEditText.setText(nd.getData());
			// Sets the checkbox id to the row position before setChecked below. When restoring the
			// stored state fires the shared listener, it then writes to this row's preference slot
			// rather than to the slot the recycled view last showed.
			holder.userCheckBox.setId(position);
			
			holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);
			
			if ((position % 2) == 0) {
				holder.background.setBackgroundDrawable(holder.dr1);
			} else {
				holder.background.setBackgroundDrawable(holder.dr2);
			}
			
			holder.idTextView.setTextColor(Color.BLACK);
			holder.userIcon.setAlpha(255);
			holder.userCheckBox.setEnabled(true);
			holder.userIcon.setImageResource(R.drawable.view_list_email);
			
			// Because the listener is already attached, a state change here writes the same stored
			// value back.
			holder.userCheckBox.setChecked(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.email_select[position]+ProductRef.userId, false));
			
			holder.userCheckBox.setClickable(true);
			// The user cannot toggle rows whose stored name is absent or empty, though their
			// stored check state is still displayed.
			if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.email_names[position]+ProductRef.userId, null) == null)  {
				holder.userCheckBox.setClickable(false);
			}else
			if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.email_names[position]+ProductRef.userId, null).length() == 0) {
				holder.userCheckBox.setClickable(false);
			}
			return convertView;
		}

		private class ViewHolder{
			TextView idTextView;
			TextView nameEditText;
			CheckBox userCheckBox;
			ImageView userIcon;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
		}
		 
		int cpostion = 0;
		 /**
		  * Shared by all rows; view.getId() is the row position assigned in getView.
		  */
		 CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean ichecked) {
				SharedPrefsUtil.putValue(activity,SharedPrefsUtil.email_select[view.getId()]+ProductRef.userId, ichecked);
			}
		};
	} 

	public static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
}
