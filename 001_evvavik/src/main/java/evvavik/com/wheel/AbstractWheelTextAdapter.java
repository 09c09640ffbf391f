package evvavik.com.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a WheelView one view per item. By default an item is a TextView holding getItemText;
 * with an item layout, the text goes to the TextView named by the text resource id, or to the
 * layout's root when that id is 0 and the root is a TextView. Other layouts get no text, so a
 * subclass binds them itself.
 */
public abstract class AbstractWheelTextAdapter {

	/** Item resource meaning "build a plain TextView". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	/** Text size (sp) a new adapter starts with. Changing it affects adapters built after. */
	public static int DEFAULT_TEXT_SIZE = 24;

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	private int textSize = DEFAULT_TEXT_SIZE;
	private final int textColor = DEFAULT_TEXT_COLOR;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Returns the view of item index, reusing cachedView when given, or null for an index
	 * outside 0..getItemsCount()-1.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		View view = cachedView;
		if (view == null) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				text.setLines(1);
				view = text;
			} else {
				view = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView textView = null;
		if (itemTextResourceId != 0)
			textView = (TextView) view.findViewById(itemTextResourceId);
		else if (view instanceof TextView)
			textView = (TextView) view;
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			textView.setTextColor(textColor);
			textView.setTextSize(textSize);
		}
		return view;
	}
}
