// Stand-in for jp.co.genestream.monthview.MonthViewPager (no registry serves the month view):
// a month grid for the date set up, drawn here; a tapped day goes to the OnDayClickListener,
// a horizontal swipe turns to the month before or after. Days after the perform-by date
// (setmPerfomBy) are greyed and can't be picked.
package jp.co.genestream.monthview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonthViewPager extends View {

    private static final int ROWS = 8; // month title, week days, up to 6 weeks

    private Calendar selected = Calendar.getInstance();
    private Calendar month;            // first day of the month shown
    private Calendar performBy;        // last day that can be picked, or null
    private int firstDayOfWeek = Calendar.MONDAY;
    private OnDayClickListener listener;
    private float downX;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        selectedPaint.setColor(Color.rgb(0x6A, 0x1B, 0x9A));
        setup(selected, firstDayOfWeek);
    }

    /** Shows the month of date with date marked; weeks start on firstDayOfWeek (Calendar.MONDAY...). */
    public void setup(Calendar date, int firstDayOfWeek) {
        this.selected = (Calendar) date.clone();
        this.firstDayOfWeek = firstDayOfWeek;
        month = (Calendar) date.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    /** Days after this date can't be picked; null allows every day. */
    public void setmPerfomBy(Calendar performBy) {
        this.performBy = performBy;
        invalidate();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (7 * 44 * density), widthMeasureSpec);
        int height = resolveSize((int) (ROWS * 40 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) ROWS;
        float textDy = -(textPaint.ascent() + textPaint.descent()) / 2f;

        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        String title = new SimpleDateFormat("LLLL yyyy").format(month.getTime());
        canvas.drawText(title, getWidth() / 2f, cellH / 2f + textDy, textPaint);
        textPaint.setFakeBoldText(false);

        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        textPaint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            int dayOfWeek = (firstDayOfWeek - 1 + col) % 7 + 1;
            canvas.drawText(weekDays[dayOfWeek], cellW * (col + 0.5f), cellH * 1.5f + textDy, textPaint);
        }

        int offset = offset();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int index = offset + day - 1;
            float cx = cellW * (index % 7 + 0.5f);
            float cy = cellH * (index / 7 + 2.5f);
            if (isSelected(day)) {
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.45f, selectedPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(isEnabled(day) ? Color.BLACK : Color.LTGRAY);
            }
            canvas.drawText(String.valueOf(day), cx, cy + textDy, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > getWidth() / 7f) {
                    // swipe: left shows the next month, right the previous one
                    month.add(Calendar.MONTH, dx < 0 ? 1 : -1);
                    invalidate();
                    return true;
                }
                int day = dayAt(event.getX(), event.getY());
                if (day > 0 && isEnabled(day)) {
                    performClick();
                    Calendar date = (Calendar) selected.clone();
                    date.set(Calendar.DAY_OF_MONTH, 1);
                    date.set(Calendar.YEAR, month.get(Calendar.YEAR));
                    date.set(Calendar.MONTH, month.get(Calendar.MONTH));
                    date.set(Calendar.DAY_OF_MONTH, day);
                    selected = (Calendar) date.clone();
                    invalidate();
                    if (listener != null)
                        listener.onDayClick(date);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // empty cells before day 1 in the first week
    private int offset() {
        return (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
    }

    // day of the month in the cell at x, y, or 0
    private int dayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0)
            return 0;
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / (float) ROWS)) - 2;
        if (col < 0 || col > 6 || row < 0)
            return 0;
        int day = row * 7 + col - offset() + 1;
        return day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
    }

    private boolean isSelected(int day) {
        return selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && selected.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                && selected.get(Calendar.DAY_OF_MONTH) == day;
    }

    private boolean isEnabled(int day) {
        if (performBy == null)
            return true;
        int y = month.get(Calendar.YEAR);
        int m = month.get(Calendar.MONTH);
        int py = performBy.get(Calendar.YEAR);
        int pm = performBy.get(Calendar.MONTH);
        if (y != py)
            return y < py;
        if (m != pm)
            return m < pm;
        return day <= performBy.get(Calendar.DAY_OF_MONTH);
    }
}
