package evvavik.com.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle between two lines, with its neighbours
 * above and below drawn faded. Dragging moves the items; each time an item crosses the middle it
 * becomes the current one and the changing listeners hear of it. A fling keeps it turning, and
 * on release it settles on the nearest item. Items come from an AbstractWheelTextAdapter.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 300;
	private static final int NEIGHBOUR_ALPHA = 110;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private final int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private String label;

	// Pixels the items are moved from their resting place; positive moves them down.
	private int scrollingOffset = 0;
	private int itemHeight = 0;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final SparseArray<View> itemViews = new SparseArray<View>();

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int lastScrollY;
	private int minFlingVelocity;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(Color.argb(0xC0, 0x68, 0x4D, 0x00));
		linePaint.setStrokeWidth(2);
		labelPaint.setColor(AbstractWheelTextAdapter.DEFAULT_TEXT_COLOR);
		labelPaint.setFakeBoldText(true);
		setClickable(true);
	}

	/**
	 * Replaces the items. The current item and a drag under way are kept, the item pulled into
	 * the new range if it falls outside, without telling the listeners.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.viewAdapter = adapter;
		itemViews.clear();
		int count = getItemsCount();
		if (count > 0 && currentItem >= count)
			currentItem = count - 1;
		if (currentItem < 0)
			currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index, held within the adapter's items; the listeners hear of a change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0)
			return;
		if (index < 0)
			index = 0;
		else if (index >= count)
			index = count - 1;
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/** Text drawn right of the middle item, e.g. a unit. */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
			listener.onChanged(this, oldValue, newValue);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View cached = itemViews.get(index);
		View view = viewAdapter.getItem(index, cached, null);
		if (view != null && cached == null) {
			// Items have no parent; a TextView needs params once its text changes after layout.
			if (view.getLayoutParams() == null)
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			itemViews.put(index, view);
		}
		return view;
	}

	private float labelWidth() {
		if (label == null || viewAdapter == null)
			return 0;
		labelPaint.setTextSize(viewAdapter.getTextSize() * getResources().getDisplayMetrics().scaledDensity * 0.7f);
		return labelPaint.measureText(label) + 8;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		int count = getItemsCount();
		// Measures a handful of items: the widest numbers or icons are at the start and end.
		for (int i = 0; i < count; i++) {
			if (i > 10 && i < count - 10)
				continue;
			View view = getItemView(i);
			if (view == null)
				continue;
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
		}
		if (maxHeight == 0)
			maxHeight = (int) (AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity * 1.5f);
		itemHeight = maxHeight;
		int width = maxWidth + (int) labelWidth() + getPaddingLeft() + getPaddingRight() + 16;
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private int getItemHeight() {
		if (itemHeight > 0)
			return itemHeight;
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return h > 0 ? Math.max(1, h / visibleItems) : 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int itemWidth = width - (int) labelWidth();
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;

		if (count > 0) {
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count)
					continue;
				View view = getItemView(index);
				if (view == null)
					continue;
				view.measure(MeasureSpec.makeMeasureSpec(Math.max(itemWidth, 0), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				int top = centerTop + i * h + scrollingOffset;
				canvas.save();
				canvas.translate(getPaddingLeft(), top);
				if (i != 0)
					canvas.saveLayerAlpha(0, 0, view.getWidth(), view.getHeight(), NEIGHBOUR_ALPHA);
				view.draw(canvas);
				canvas.restore();
				if (i != 0)
					canvas.restore();
			}
		}

		canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, linePaint);
		canvas.drawLine(getPaddingLeft(), centerTop + h, getWidth() - getPaddingRight(), centerTop + h, linePaint);

		if (label != null && viewAdapter != null) {
			labelWidth();
			Paint.FontMetrics fm = labelPaint.getFontMetrics();
			float baseline = centerTop + h / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(label, getPaddingLeft() + itemWidth + 4, baseline, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return true;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastTouchY = event.getY();
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				doScroll((int) (y - lastTouchY));
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				lastScrollY = 0;
				if (Math.abs(velocity) > minFlingVelocity) {
					int reach = getItemHeight() * getItemsCount();
					scroller.fling(0, 0, 0, velocity, 0, 0, -reach, reach);
				} else {
					settle();
				}
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * Moves the items by dy pixels; every half item crossed makes the next item current. At
	 * the first and last item the movement stops half an item past the middle.
	 */
	private void doScroll(int dy) {
		int h = getItemHeight();
		int count = getItemsCount();
		if (count == 0)
			return;
		scrollingOffset += dy;
		int shift = Math.round((float) scrollingOffset / h);
		int target = currentItem - shift;
		if (target < 0) {
			shift = currentItem;
			target = 0;
		} else if (target >= count) {
			shift = currentItem - (count - 1);
			target = count - 1;
		}
		scrollingOffset -= shift * h;
		if (target == 0 && scrollingOffset > h / 2)
			scrollingOffset = h / 2;
		if (target == count - 1 && scrollingOffset < -h / 2)
			scrollingOffset = -h / 2;
		if (target != currentItem) {
			int old = currentItem;
			currentItem = target;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	private void settle() {
		lastScrollY = 0;
		if (scrollingOffset != 0)
			scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int dy = y - lastScrollY;
			int offsetBefore = scrollingOffset;
			int itemBefore = currentItem;
			doScroll(dy);
			lastScrollY = y;
			// Held at the first or last item: the rest of a fling would go nowhere.
			boolean stuck = dy != 0 && offsetBefore == scrollingOffset && itemBefore == currentItem;
			if (scroller.isFinished() || stuck) {
				scroller.forceFinished(true);
				if (scrollingOffset != 0) {
					settle();
				}
			}
			postInvalidate();
		}
	}
}
