/*
 * A single calendar day: its number, its on-screen rectangle and the record values CalendarView
 * loads for that date. Drawing picks between two paints by status bit 0x10, and hit testing uses
 * the same rectangle.
 */
package evvavik.com.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Cell {
	protected Rect mBound = null;
	protected int mDayOfMonth = 1;
	private String dateStr ;
	private String timeStr ;
	private int baseTemp = 0;
	private int status = 0;
	private int id = 0;
	protected double dev = 100;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private Paint sPaint = new Paint();
	private Paint tPaint = new Paint();
	protected Paint uPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	
	public Cell(int dayOfMonth, Rect rect, float fontSize) {
		this(dayOfMonth, rect, fontSize, false);
	}

	/**
	 * This form sets only the day, so mBound stays null.
	 */
	public Cell(int dayOfMonth) {
		this.mDayOfMonth = dayOfMonth;
	}
	
	/**
	 * mPaint and uPaint share size and centre alignment and differ only in colour. The b flag adds
	 * fake bold to mPaint only.
	 */
	public Cell(int dayOfMonth, Rect rect, float fontSize, boolean b) {
		this.mDayOfMonth = dayOfMonth;
		mBound = rect;
		mPaint.setTextSize(48f);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		sPaint.setColor(Color.argb(255, 198, 0, 11));
		tPaint.setColor(Color.argb(255, 255, 113, 126));

		uPaint.setTextSize(48f);
		uPaint.setTextAlign(Paint.Align.CENTER);
		uPaint.setColor(Color.argb(255, 240, 255, 62));

		if (b == true) {
			mPaint.setFakeBoldText(true);
		}
		float ascent = -mPaint.ascent();
		float descent = mPaint.descent();
		dy = (int) (ascent + descent) / 2;
	}
	
	int dy = 0, dx = 0;

	/**
	 * Expects at least three entries, in the order Read_SQL_Data returns: reading, status, id.
	 */
	public void setTemp(int[] temperature) {
		this.setBaseTemp(temperature[0]);
		this.setStatus(temperature[1]);
		this.setId(temperature[2]);
	}

	/**
	 * Expects {date, time}. Both may be null when no record exists for the day.
	 */
	public void setDate(String[] rDate) {
		this.setDateStr(rDate[0]);
		this.setTimeStr(rDate[1]);
	}
	
	protected void draw(Canvas canvas) {
		// The baseline sits a fifth of the height below centre. For a rect from 0 to 53, centerY
		// is 26, so text is drawn at 36.
		if ((status & 0x10) == 0x10){
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() , mBound.centerY() + mBound.height() / 5, uPaint);
		}else{
			canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() , mBound.centerY() + mBound.height() / 5, mPaint);
		}
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	@Override
	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}

	public int getBaseTemp() {
		return baseTemp;
	}

	public void setBaseTemp(int temp) {
		this.baseTemp = temp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String date) {
		this.dateStr = date;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String time) {
		this.timeStr = time;
	}
}
