package evvavik.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that slides open sideways. The first child is the hidden part (e.g. a delete
 * button), kept at the row's right edge; the last child is the row's face, drawn over it.
 * Dragging the face left uncovers the hidden part; on release the row opens when more than half
 * of the hidden part shows, else it closes. The listener hears each Open/Close change.
 */
public class SwipeListLayout extends FrameLayout {

	public enum Status {
		Open, Close
	}

	public interface OnSwipeStatusListener {
		void onStatusChanged(Status status);

		void onStartOpenAnimation();

		void onStartCloseAnimation();
	}

	private static final int ANIMATION_DURATION = 200;

	private Status status = Status.Close;
	private OnSwipeStatusListener listener;
	private final int touchSlop;
	private float downX, downY;
	private float startTranslation;
	private boolean dragging;

	public SwipeListLayout(Context context) {
		this(context, null);
	}

	public SwipeListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
		this.listener = listener;
	}

	private View hiddenView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private View faceView() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private int openDistance() {
		View hidden = hiddenView();
		return hidden == null ? 0 : hidden.getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View hidden = hiddenView();
		if (hidden != null) {
			int width = right - left;
			hidden.layout(width - hidden.getMeasuredWidth(), hidden.getTop(), width, hidden.getBottom());
		}
		View face = faceView();
		if (face != null)
			face.setTranslationX(status == Status.Open ? -openDistance() : 0);
	}

	/**
	 * Opens or closes the row, sliding when smooth; the listener hears of a change of status.
	 */
	public void setStatus(Status newStatus, boolean smooth) {
		View face = faceView();
		float target = newStatus == Status.Open ? -openDistance() : 0;
		if (listener != null && smooth) {
			if (newStatus == Status.Open)
				listener.onStartOpenAnimation();
			else
				listener.onStartCloseAnimation();
		}
		if (face != null) {
			face.animate().cancel();
			if (smooth)
				face.animate().translationX(target).setDuration(ANIMATION_DURATION).start();
			else
				face.setTranslationX(target);
		}
		if (newStatus != status) {
			status = newStatus;
			if (listener != null)
				listener.onStatusChanged(status);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				View face = faceView();
				startTranslation = face == null ? 0 : face.getTranslationX();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					dragging = true;
					if (getParent() != null)
						getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View face = faceView();
		if (face == null || openDistance() == 0)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				startTranslation = face.getTranslationX();
				return true;
			case MotionEvent.ACTION_MOVE:
				dragging = true;
				float t = startTranslation + ev.getX() - downX;
				face.setTranslationX(Math.max(-openDistance(), Math.min(0, t)));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging)
					setStatus(-face.getTranslationX() > openDistance() / 2f ? Status.Open : Status.Close, true);
				dragging = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
