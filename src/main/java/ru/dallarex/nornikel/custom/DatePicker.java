/*
 * Opens a transparent dialog flagged fullscreen that holds a month calendar, and returns the
 * chosen day through OnDatePickListener. Everything happens in the constructor. The dialog is
 * shown, its window is stretched to full height, and the picker layout is inflated into the
 * dialog's content frame. Day taps only update the header text and the pager. The listener gets
 * the date only when the clouse view is pressed; back dismisses without a callback.
 */
package ru.dallarex.nornikel.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.genestream.monthview.MonthViewPager;
import jp.co.genestream.monthview.OnDayClickListener;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.utils.Utils;

public class DatePicker {
    private Context context;
    private String title;
    public OnDatePickListener listener;

    private View view;
    private Calendar selectedDate;
    private MonthViewPager monthViewPager;
    private TextView titleView;
    private TextView dayView;
    private TextView monthYearView;
    private View back;
    private View clouse;
    /**
     * Handed to the calendar pager through setmPerfomBy; this class does not otherwise read it.
     */
    private Calendar mPerfomByParent;

    public DatePicker(Context context, Calendar selectedDate, String title, Calendar perfBy,
                      OnDatePickListener listener) {
        this.context = context;
        this.title = title;
        this.selectedDate = selectedDate;
        this.listener = listener;
        this.mPerfomByParent = perfBy;
        createView();
    }

    private void createView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alert = builder.create();
        Window window = alert.getWindow();
        // A color value of 0 is fully transparent, so only the inflated layout shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        alert.show();

        // The window size and the content frame below are applied to the dialog that is already
        // shown.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        // Full screen height, with the width wrapping the layout's content.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout frame = alert.findViewById(android.R.id.content);
        // The frame is passed as parent so the root's XML layout params apply, but attachment
        // happens through the addView below.
        view = inflater.inflate(Utils.isTablet() ? R.layout.alert_date_picker_tablet : R.layout.alert_date_picker_phone, frame, false);
        frame.addView(view);

        monthViewPager = view.findViewById(R.id.month_view);
        monthViewPager.setmPerfomBy(mPerfomByParent);
        dayView = view.findViewById(R.id.calendar_day);
        monthYearView = view.findViewById(R.id.calendar_month_year);

        back = view.findViewById(R.id.calendar_back);
        clouse = view.findViewById(R.id.calendar_clouse);
        titleView = view.findViewById(R.id.calendar_title);
        titleView.setText(title);

        // A null start date falls back to the current time.
        this.selectedDate = this.selectedDate == null ? Calendar.getInstance() : this.selectedDate;
        monthViewPager.setup(this.selectedDate, 2);
        final String[] months = context.getResources().getStringArray(R.array.months);
        // The month name is looked up by Calendar.MONTH, which runs 0 to 11, so the months array
        // needs twelve entries. For example, a Calendar in March reads months[2] followed by a
        // space and the year.
        String date = months[this.selectedDate.get(Calendar.MONTH)] + " " + this.selectedDate.get(Calendar.YEAR);
        monthYearView.setText(date);
        dayView.setText("" + this.selectedDate.get(Calendar.DAY_OF_MONTH));

        //set clicklistener for calendar
        monthViewPager.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(Calendar date) {
                // get data from pushed cell
                dayView.setText("" + date.get(Calendar.DAY_OF_MONTH));
                monthYearView.setText(months[date.get(Calendar.MONTH)] + " " + date.get(Calendar.YEAR));
                // setup is called again with the tapped Calendar, and selectedDate then holds that
                // same object for the confirm view.
                monthViewPager.setup(date, 2);
                selectedDate = date;
            }
        });

        clouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last tapped date, or the starting date if no day was tapped.
                listener.onDatePicked(selectedDate);
                alert.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                alert.dismiss();
            }
        });
    }

    public interface OnDatePickListener {
        void onDatePicked(Calendar calendar);
    }
}
