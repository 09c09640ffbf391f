package evvavik.ui.register;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.HTTP_CMD;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.GenerateXML;
import evvavik.pub.POP;
import evvavik.pub.RegHttpTask;

/**
 * The registration form: e-mail and year of birth, name, gender, country, product (model and
 * serial number) and purchase date, each kept in the SharedPrefsUtil.REG_* preferences. A tap
 * opens the row's dialog. The page also keeps GenerateXML.vData holding the whole form, which the
 * confirm button sends to the registration server (RegHttpTask REGISTER). The form only collects
 * and sends: the Lite/Basic status changes solely on the server's confirmation (REG_CONFIRM).
 */
public class RegisterPage {

	public enum ITEM {
		EMAIL,
		NAME,
		GENDER,
		COUNTRY,
		PRODUCT,
		PURCHASE,
	}

	/**
	 * The registration keys sent with the form, in this order.
	 */
	static final String[] FORM_KEYS = {
			SharedPrefsUtil.REG_EMAIL, SharedPrefsUtil.REG_BIRTH,
			SharedPrefsUtil.REG_FIRST_NAME, SharedPrefsUtil.REG_LAST_NAME,
			SharedPrefsUtil.REG_GANDER_BOOL, SharedPrefsUtil.REG_COUNTRY,
			SharedPrefsUtil.REG_PRODUCT_MODEL, SharedPrefsUtil.REG_PRODUCT_SN,
			SharedPrefsUtil.REG_PURCHASE,
	};

	private ListActivity activity;

	public RegisterPage() {
	}

	public void initData(ListActivity activity) {
		this.activity = activity;
		GenerateXML.vData = formData(activity);
		activity.setListAdapter(new ListAdapter(activity));
	}

	/**
	 * The form as GenerateXML entries ("key$value", "null" for an empty field), followed by the
	 * phone's model and platform and the app that sends it.
	 */
	public static Vector<String> formData(Context context) {
		Vector<String> data = new Vector<String>();
		for (String key : FORM_KEYS) {
			String value = SharedPrefsUtil.getValue(context, key, (String) null);
			// GenerateXML needs text after the $; "null" stands for an empty field.
			data.addElement(key + "$" + ((value == null || value.length() == 0) ? "null" : value));
		}
		data.addElement(SharedPrefsUtil.REG_MOBILE_DEVICE + "$" + Build.MODEL);
		data.addElement(SharedPrefsUtil.REG_MOBILE_PLATFORM + "$Android " + Build.VERSION.RELEASE);
		data.addElement(SharedPrefsUtil.REG_SOFTWARE + "$" + context.getPackageName());
		return data;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		final EvvaVikActivity evvaVik = (EvvaVikActivity) activity;
		switch (ITEM.values()[position]) {
		case EMAIL:
			DialogSwitch.info(evvaVik, POP.EMAIL_AGE_SETTING.ordinal());
			break;
		case NAME:
			DialogSwitch.info(evvaVik, POP.NAME_SETTING.ordinal());
			break;
		case GENDER:
			// "1" is male, the value the form starts with.
			boolean male = "1".equals(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_GANDER_BOOL, "1"));
			SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_GANDER_BOOL, male ? "0" : "1");
			ProductRef.refashScreen = true;
			break;
		case COUNTRY:
			DialogSwitch.info(evvaVik, POP.SELECT_COUNTRY.ordinal());
			// The wheel's choice is kept as the form's country; "---" is no country.
			MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyDialog.iSelectSex_ = MyDialog.wheel1.getCurrentItem();
					String country = MyDialog.Country[MyDialog.iSelectSex_];
					SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_COUNTRY,
							country.equals("---") ? null : country);
					ProductRef.refashScreen = true;
					MyDialog.cancel();
				}
			});
			break;
		case PRODUCT:
			// The model comes from the registration server; until it has answered, the tap asks
			// for it (the answer is shown in its own dialog).
			if (ProductRef.modelName_str == null || ProductRef.modelName_str.length == 0) {
				new RegHttpTask(activity, HTTP_CMD.GET_MODEEL_NAME).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				if (SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL, (String) null) == null)
					SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL, ProductRef.modelName_str[0]);
				DialogSwitch.info(evvaVik, POP.PRODUCT_SETTING.ordinal());
			}
			break;
		case PURCHASE:
			DialogSwitch.info(evvaVik, POP.PURCHASE_DATE.ordinal());
			break;
		}
	}

	private static class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public int getCount() {
			return ITEM.values().length;
		}

		public Object getItem(int position) {
			return ITEM.values()[position];
		}

		public long getItemId(int position) {
			return position;
		}

		private String value(String key) {
			String value = SharedPrefsUtil.getValue(mContext, key, (String) null);
			return value == null ? "" : value;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kw_list_item_transfer, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.findViewById(R.id.checkBox).setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
				layoutParams.width = ProductRef.titleImg[0];
				layoutParams.height = ProductRef.titleImg[1];
				holder.icon.setLayoutParams(layoutParams);
				holder.label.setTextSize(ProductRef.litTitleSize);
				holder.content.setTextSize(ProductRef.litTitleSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.history_bg1 : R.drawable.history_bg2);

			switch (ITEM.values()[position]) {
			case EMAIL:
				holder.icon.setImageResource(R.drawable.view_list_email);
				holder.label.setText(mContext.getString(R.string.EMAIL) + ":");
				holder.content.setText(value(SharedPrefsUtil.REG_EMAIL) + "  " + value(SharedPrefsUtil.REG_BIRTH));
				break;
			case NAME:
				holder.icon.setImageResource(R.drawable.maker_name);
				holder.label.setText("NAME:");
				holder.content.setText(value(SharedPrefsUtil.REG_FIRST_NAME) + " " + value(SharedPrefsUtil.REG_LAST_NAME));
				break;
			case GENDER:
				holder.icon.setImageResource(R.drawable.maker_sex);
				holder.label.setText("GENDER:");
				holder.content.setText("0".equals(value(SharedPrefsUtil.REG_GANDER_BOOL)) ? "FEMALE" : "MALE");
				break;
			case COUNTRY:
				holder.icon.setImageResource(R.drawable.language);
				holder.label.setText("COUNTRY:");
				holder.content.setText(value(SharedPrefsUtil.REG_COUNTRY));
				break;
			case PRODUCT:
				holder.icon.setImageResource(R.drawable.maker_number);
				holder.label.setText(mContext.getString(R.string.DEVICE_MODEL) + ":");
				holder.content.setText(value(SharedPrefsUtil.REG_PRODUCT_MODEL) + "  " + value(SharedPrefsUtil.REG_PRODUCT_SN));
				break;
			case PURCHASE:
				holder.icon.setImageResource(R.drawable.view_list_date);
				holder.label.setText("PURCHASE:");
				holder.content.setText(value(SharedPrefsUtil.REG_PURCHASE));
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView label;
			TextView content;
		}
	}
}
