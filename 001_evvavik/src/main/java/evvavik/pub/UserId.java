/*
 * Builds the user-selection list. initData loads every counted slot's display name and installs a
 * ListAdapter on the ListActivity. Each row shows its number, the name, and a radio button whose
 * view id is set to the row position. The adapter keeps the selected slot in isSelected, which
 * starts from the "userid" preference and is written back to it, the same key User.setCurrentUser
 * writes. Checking a radio unchecks the previous one by looking it up by id, then publishes the
 * new slot, its display name and its uid through the ProductRef and SharedPrefsUtil statics.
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

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class UserId {
	/**
	 * Held statically and replaced on every initData call.
	 */
	public static ListAdapter userIdAdpter;

	
	public static void initData(ListActivity context){
		Vector<String> data = new Vector<String>();
		int count = User.getUserCount(context);
		for(int i=0;i< count;i++){
			// Each User.load call also runs the slot migration.
			data.add(User.load(context, i).getDisplayName());
		}
		userIdAdpter = new ListAdapter(context,data);
		context.setListAdapter(userIdAdpter);
	}


	public static class ListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Vector<String> data;
		/**
		 * A slot position, which is also the view id of that row's radio button.
		 */
		private int isSelected=0;
		/**
		 * The last selection written from getView, so the preference is written once per change
		 * rather than on every row bind.
		 */
		private int pre_lang=0;
		private Activity activity;
		
		int cpostion=0;
		public class ViewHolder{
			TextView idTextView;
			TextView nameEditText;
			ImageView userIcon;
			RadioButton userCheckBox;
			RelativeLayout background;
			Drawable dr1;
			Drawable dr2;
		}
		
	    public ListAdapter(Context context,Vector<String> data) {
		    this.mInflater = LayoutInflater.from(context);
		    this.data = data;
		    // The context must be an Activity, or this cast throws ClassCastException.
		    activity = (Activity)context;
		    isSelected = SharedPrefsUtil.getValue(context, "userid", 0);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int p) {
			return data.get(p);
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				int editId = ProductRef.userId;
				int editId2 = buttonView.getId();
				editId = ProductRef.editingUserId;
				editId2 = buttonView.getId();
				if(isChecked){
					// The previous row is found through its position id. If that row is not on
					// screen, findViewById gives null and nothing is unchecked, and getView later
					// binds it unchecked.
					if(isSelected!=buttonView.getId()){
						RadioButton c = (RadioButton)activity.findViewById(isSelected);
						if(c!=null)
							c.setChecked(false);
					}
					isSelected = buttonView.getId();
					SharedPrefsUtil.putValue(activity, "userid", isSelected);
					ProductRef.userId=isSelected;
					// The selected slot is loaded so its display name and uid can be published.
					final User user = User.load(activity, ProductRef.userId);
					ProductRef.userName = user.getDisplayName();
					if(user.getUid() != null)
						SharedPrefsUtil.CARDID=user.getUid();
				}
			}
		
		};
		
		
		@Override
		public View getView(int p, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			String id = data.get(p);

			if (convertView == null){
				
				// The drawables and sizes are set only when a row is inflated, and recycled rows
				// reuse them through the ViewHolder tag.
				convertView = mInflater.inflate(R.layout.user_item, null);
				holder=new ViewHolder();
				holder.idTextView = (TextView)convertView.findViewById(R.id.textViewID);
				holder.nameEditText = (TextView)convertView.findViewById(R.id.editTextName);
				holder.userCheckBox = (RadioButton)convertView.findViewById(R.id.radioButtonUser);
				holder.userIcon = (ImageView)convertView.findViewById(R.id.imageViewTitle);
				holder.background=(RelativeLayout)convertView.findViewById(R.id.itemList);
				holder.dr1=(Drawable)arg2.getResources().getDrawable(R.drawable.history_bg1);
				holder.dr2=(Drawable)arg2.getResources().getDrawable(R.drawable.history_bg2);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ProductRef.userImg[0],ProductRef.userImg[1]);
				holder.userIcon.setLayoutParams(lp);
				
				holder.idTextView.setTextSize(ProductRef.listTeatSize);
				holder.nameEditText.setTextSize(ProductRef.listTeatSize);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.idTextView.setText((p+1)+".");
			holder.nameEditText.setText(id);
			// The id doubles as the row position that the listener reads.
			holder.userCheckBox.setId(p);
			// The listener is set before setChecked below, so checking the selected row can fire
			// it and publish the selection again.
			holder.userCheckBox.setOnCheckedChangeListener(myOnCheckedChangeListener);
			holder.userIcon.setImageResource(R.drawable.title_user);
			holder.idTextView.setTextColor(Color.BLACK);
			holder.userIcon.setAlpha(255);
			holder.userCheckBox.setEnabled(true);
			
			// Even and odd rows alternate between two backgrounds.
			if(p%2==0)
				holder.background.setBackgroundDrawable(holder.dr1);
			else
				holder.background.setBackgroundDrawable(holder.dr2);
			
			// When the selection differs from the last value written, the preference is updated
			// before the radio is checked.
			if(p==isSelected){
				if(pre_lang != isSelected){
					pre_lang = isSelected;
					SharedPrefsUtil.putValue(activity, "userid", isSelected);
				}
				holder.userCheckBox.setChecked(true);
			}
			else
				holder.userCheckBox.setChecked(false);
			return convertView;
			
		}
		  
	  }// end ListAdapter

}
