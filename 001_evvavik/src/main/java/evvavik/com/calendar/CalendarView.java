/*
 * A month-grid calendar view that lays out 6×7 day cells, fills each cell with the first stored
 * reading for that day, and draws status markers behind the day numbers. initCells is the hub:
 * layout, month changes and setTimeInMillis all rebuild the grid through it, and it queries the
 * database once per value for every cell. setDataBase must therefore be called before the first
 * layout pass. Cell sizes and margins are static, so they are shared by every instance, and
 * setBound only affects grids built after it. Long presses are matched to a cell and passed to the
 * registered OnCellTouchListener.
 */
package evvavik.com.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;

public class CalendarView extends ImageView implements GestureDetector.OnGestureListener {
	public interface OnCellTouchListener {
		public void onTouch(Cell cell);
	}

	private Cell[][] mCells = new Cell[6][7];
	private OnCellTouchListener mOnCellTouchListener = null;
	private static int CELL_WIDTH = 58;
	private static int CELL_MARGIN_LEFT = 39;
	private static int CELL_MARGIN_TOP = 92;
	private static int CELL_HEIGH = 53;
	private static float CELL_TEXT_SIZE;
	private Drawable mDecoration = null, menses_today = null, menses = null, fertility_today = null, fertility = null;

	MonthDisplayHelper mHelper;
	private Calendar mRightNow = null;
	private Cell mToday = null;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDecoration = context.getResources().getDrawable(R.drawable.calender_bg);
		menses = context.getResources().getDrawable(R.drawable.calender_mense);
		menses_today = context.getResources().getDrawable(R.drawable.calender_mense_today);
		fertility = context.getResources().getDrawable(R.drawable.calender_fertility);
		fertility_today = context.getResources().getDrawable(R.drawable.calender_fertility_today);
		initCalendarView();
	}

	/**
	 * Returns {reading, status, id} from the earliest row matching the WHERE clause in data. The
	 * reading comes from the "systonic" column when ProductRef.Scale is set, otherwise from
	 * "diastonic", and the status comes from "ipd". With no matching row, all three stay 0.
	 */
	public int[] Read_SQL_Data(String data) {
		int[] output=new int[3];
		db = dbCreater.getReadableDatabase();
		Cursor cursor = db.query("resultdata", null, data, null, null, null,
				"mydatetime ASC");
		if (cursor.moveToNext()) {
			if(ProductRef.Scale){
				int value = cursor.getInt(cursor.getColumnIndex("systonic"));
				output[0]=value;				
			}else{
				int	value = cursor.getInt(cursor.getColumnIndex("diastonic"));
				output[0]=value;	
			}
			int value = cursor.getInt(cursor.getColumnIndex("ipd"));
			output[1]=value;
			value = cursor.getInt(cursor.getColumnIndex("id"));
			output[2]=value;
		}
		cursor.close();
		db.close();
		return output;
	}
	
	/**
	 * Returns {formatted date, formatted time} of the earliest matching row. With no match, both
	 * entries stay null, and those nulls are then stored in the cell.
	 */
	public String[] Read_SQL_Date(String data) {
		String[] output=new String[2];
		String date;
		db = dbCreater.getReadableDatabase();
		Cursor cursor = db.query("resultdata", null, data, null, null, null,
				"mydatetime ASC");
		if (cursor.moveToNext()) {
			date = cursor.getString(cursor.getColumnIndex("mydatetime"));
			output[0]=DBConnection.getDateTimeFormat(date, ProductRef.DATE_FORMAT);
			output[1]=DBConnection.getDateTimeFormat(date, ProductRef.TIME_FORMAT);
		}
		cursor.close();
		db.close();
		return output;
	}

	/**
	 * Width and height are split evenly over 7 columns and 6 rows. For example, px=700 gives
	 * CELL_WIDTH 100. The top margin is dropped to 0, and the new sizes apply only from the next
	 * initCells.
	 */
	public void setBound(int px, int py) {
		CELL_WIDTH = px / 7;
		CELL_MARGIN_TOP = 0;
		CELL_HEIGH = py / 6;
	}

	//SQL
	private static SQLiteDatabase db;
	private DBConnection dbCreater;

	public void setDataBase(DBConnection dbCreater) {
		this.dbCreater = dbCreater;
	}

	/**
	 * CELL_MARGIN_LEFT read here is later replaced with 3 by onLayout.
	 */
	private void initCalendarView() {
		mRightNow = Calendar.getInstance();
		Resources resources = getResources();
		CELL_MARGIN_LEFT = (int) resources.getDimension(R.dimen.cell_margin_left);
		CELL_TEXT_SIZE = resources.getDimension(R.dimen.cell_text_size);
		setBackgroundResource(R.drawable.background);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
	}

	private class _calendar {
		public _calendar(int day) {
			this(day, false);
		}

		public _calendar(int day, boolean b) {
			this.day = day;
			this.thisMonth = b;
		}

		public int day;
		public boolean thisMonth;
	}

	/**
	 * Rebuilds every cell for mHelper's month, assigning each one its rectangle and the stored
	 * record for its date.
	 */
	private void initCells() {
		_calendar[][] calendars = new _calendar[6][7];
		for (int i = 0; i < calendars.length; i++) {
			int[] row = mHelper.getDigitsForRow(i);
			for (int j = 0; j < row.length; j++) {
				if (mHelper.isWithinCurrentMonth(i, j)) {
					calendars[i][j] = new _calendar(row[j], true);
				} else {
					calendars[i][j] = new _calendar(row[j]);
				}
			}
		}

		Calendar today = Calendar.getInstance();
		mToday = null;
		int _today = 0;
		// _today stays 0 unless the shown month is the current one. Day digits start at 1, so no
		// cell becomes mToday in other months.
		if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
			_today = today.get(Calendar.DAY_OF_MONTH);
		}

		int year = getYear();
		int month = getMonth();
		int date;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		Date dateNow = new Date(); 

		Rect rect = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_MARGIN_LEFT + CELL_WIDTH, CELL_MARGIN_TOP + CELL_HEIGH);
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				year = getYear();
				month = getMonth();
				// In-month cells in the first and last columns get RedCell styling.
				if (calendars[i][j].thisMonth) {
					if (j == 0 || j == 6) {
						mCells[i][j] = new RedCell(calendars[i][j].day, new Rect(rect), CELL_TEXT_SIZE);
					} else {
						mCells[i][j] = new Cell(calendars[i][j].day, new Rect(rect), CELL_TEXT_SIZE);
					}
					date = mCells[i][j].getDayOfMonth();
				} else {
					// Days outside the shown month belong to the next or previous month
					mCells[i][j] = new GrayCell(calendars[i][j].day, new Rect(rect), CELL_TEXT_SIZE);
					date = mCells[i][j].getDayOfMonth();
					// Leading cells in the first row carry high days from the prior month, and
					// trailing cells carry low days of the next. Day 15 is used as the split to
					// decide which way year and month are shifted for the query.
					if (date < 15) {
						if (month == 12) {
							year++;
							month = 1;
						} else
							month++;
					} else {
						if (month == 1) {
							year--;
							month = 12;
						} else
							month--;
					}
				}
				// Cells sit edge to edge. With left 3 and width 58, the first rect spans 3–61 and
				// the next spans 61–119.
				rect.offset(CELL_WIDTH, 0);
				if (calendars[i][j].day == _today && calendars[i][j].thisMonth) {
					mToday = mCells[i][j];
					// onDraw uses these bounds when the today cell has no 0x08 status bit.
					mDecoration.setBounds(mToday.getBound());
				}
				// Setting day 1 first keeps setMonth from rolling over when the current day is
				// past the target month's length, such as day 31 moved into a 30-day month.
				dateNow.setDate(1);
				dateNow.setYear(year-1900);
				dateNow.setMonth(month);
				dateNow.setDate(date);
				String data = "mydatetime BETWEEN '" + ft.format(dateNow) + " 00:00:00.000' AND '" + ft.format(dateNow) + " 23:59:59.999'";
				// Each cell runs two queries, and each query opens and closes the database. A full
				// grid therefore costs 84 queries.
				mCells[i][j].setTemp(Read_SQL_Data(data));
				mCells[i][j].setDate(Read_SQL_Date(data));
			}
			// Moves down one row and resets the horizontal position to the left margin.
			rect.offset(0, CELL_HEIGH);
			rect.left = CELL_MARGIN_LEFT;
			rect.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout pass resets the left margin and rebuilds the whole grid, including its
		// queries.
		CELL_MARGIN_LEFT = 3;
		initCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Only mRightNow, which getDate returns, changes here. The grid is rebuilt from mHelper's
	 * month.
	 */
	public void setTimeInMillis(long millis) {
		mRightNow.setTimeInMillis(millis);
		initCells();
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		invalidate();
	}

	public boolean firstDay(int day) {
		if (day == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean lastDay(int day) {
		if (mHelper.getNumberOfDaysInMonth() == day) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Points the helper at the current month. mRightNow is left unchanged.
	 */
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		initCells();
		invalidate();
	}

	public Calendar getDate() {
		return mRightNow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}

	private GestureDetector detector = new GestureDetector(this);

	public void setOnCellTouchListener(OnCellTouchListener aOnCellTouchListener) {
		mOnCellTouchListener = aOnCellTouchListener;
	}

	@Override
	public boolean onDown(MotionEvent rMotionEvent) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent rMotionEvent, MotionEvent event, float rVelocityX, float rVelocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent rMotionEvent, MotionEvent event, float rVelocityX, float rVelocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent rMotionEvent) {
		if (mOnCellTouchListener != null) {
			for (Cell[] mCell : mCells) {
				for (Cell cell : mCell) {
					if (cell.hitTest((int) rMotionEvent.getX(), (int) rMotionEvent.getY())) {
						mOnCellTouchListener.onTouch(cell);
					}
				}
			}
		}
	}


	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Cell[] mCell : mCells) {
			for (Cell cell : mCell) {
				if (mToday == cell && mToday != null) {
					if((cell.getStatus()&0x08)==0x08){
						menses_today.setBounds(cell.getBound());
						menses_today.draw(canvas);
					}
						
					else
						mDecoration.draw(canvas);
				} else {
					if((cell.getStatus()&0x08)==0x08){
						menses.setBounds(cell.getBound());
						menses.draw(canvas);
					}
				}
				cell.draw(canvas);
			}
		}
	}

	/**
	 * In-month days use white text from Cell, while days outside the month are drawn in light
	 * gray.
	 */
	public class GrayCell extends Cell {
		public GrayCell(int dayOfMonth, Rect rect, float fontSize) {
			super(dayOfMonth, rect, fontSize);
			mPaint.setColor(Color.LTGRAY);
		}
	}

	/**
	 * Bold 54-point text for both paints, so status-flagged weekend days keep the same size.
	 */
	private class RedCell extends Cell {
		public RedCell(int dayOfMonth, Rect rect, float fontSize) {
			super(dayOfMonth, rect, fontSize);
			Typeface type = Typeface.DEFAULT_BOLD;
			mPaint.setTypeface(type);
			mPaint.setTextSize(54f);
			uPaint.setTypeface(type);
			uPaint.setTextSize(54f);
		}
	}
}
