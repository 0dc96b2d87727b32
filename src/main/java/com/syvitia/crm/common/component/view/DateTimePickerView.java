/*
 * Shows a title above a row with a date field and a time field, and tapping either field opens the
 * platform date or time dialog. The view keeps the chosen year, month, day, hour and minute in
 * fields. setTimeItem builds the child views and seeds every value from the current clock, so it
 * must run before the visibility setters, any click or any reliance on the getters. The dialogs
 * call back onDateSet and onTimeSet on this view, which update the stored numbers and the shown
 * text together. getContent joins that text with the default time zone's short name.
 */
package com.syvitia.crm.common.component.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.DensityUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimePickerView extends LinearLayout implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    private static final int TIP_WIDTH = DensityUtils.dpToPx(50);
    private static final int MARGIN_NORMAL = DensityUtils.dpToPx(10);
    private static final int MARGIN_SMALL = DensityUtils.dpToPx(5);

    private static final int MARGIN_TINY = DensityUtils.dpToPx(8);

    private TextView titleView;
    private EditText dateEdit;
    private EditText timeEdit;
    private Context context;

    //current values
    private int year;
    /**
     * Zero-based, as in Calendar (January is 0); only the displayed text adds one.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Display text of the date and time fields, kept so getContent returns exactly what the user
     * sees.
     */
    private String date;
    private String timeText;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public String getContent() {
        // For a date text D and a time of 09:05 this yields "D 09:05(", then the short,
        // non-daylight name of the device's default zone, then ")".
        return date + " " + timeText + "(" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")";
    }

    /**
     * Each call appends another title and row to this layout and resets every stored value to the
     * current moment.
     */
    public void setTimeItem(String content) {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);

        titleView = new TextView(context);
        titleView.setSingleLine(false);
        titleView.setTextColor(getResources().getColor(R.color.txt_black_color));
        titleView.setText(content);

        dateEdit = new BottomLineEditText(context);
        dateEdit.setGravity(Gravity.CENTER);
        dateEdit.setSingleLine(true);
        dateEdit.setTextColor(getResources().getColor(R.color.txt_black_color));
        dateEdit.setId(R.id.et_date);
        // Not focusable, so a tap fires onClick and opens the dialog instead of the keyboard; the
        // id set above is what onClick uses to tell the two fields apart.
        dateEdit.setFocusable(false);
        date = formatDate(year, (month + 1), day);
        dateEdit.setText(date);
        dateEdit.setOnClickListener(this);

        timeEdit = new BottomLineEditText(context);
        timeEdit.setGravity(Gravity.CENTER);
        timeEdit.setSingleLine(true);
        timeEdit.setTextColor(getResources().getColor(R.color.txt_black_color));
        timeEdit.setId(R.id.et_time);
        timeEdit.setFocusable(false);
        timeText = formatTime(hour, minute);
        timeEdit.setText(timeText);
        timeEdit.setOnClickListener(this);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);

        // Zero width with weights 2.5 and 1 gives the date field about 2.5/3.5 of the row, less
        // the time field's left margin.
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        dateParams.weight = 2.5f;
        linearLayout.addView(dateEdit, dateParams);

        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        timeParams.weight = 1;
        timeParams.leftMargin = MARGIN_SMALL;
        linearLayout.addView(timeEdit, timeParams);
        addView(linearLayout);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setDateVisibility(int visibility) {
        // The field is null until setTimeItem has built it, and in that case the call does
        // nothing.
        if (dateEdit != null) {
            dateEdit.setVisibility(visibility);
        }
    }

    public void setTimeVisibility(int visibility) {
        if (timeEdit != null) {
            timeEdit.setVisibility(visibility);
        }
    }

    /**
     * Expects a one-based month; each part is followed by its localized unit string, with no zero
     * padding.
     */
    private String formatDate(int year, int month, int day) {
        return year + getContext().getString(R.string.year) + month
                + getContext().getString(R.string.month) + day
                + getContext().getString(R.string.day);
    }

    private String formatTime(int hour, int minute) {
        // Pads each part to two digits, so 9 and 5 give "09:05" while 14 and 30 give "14:30".
        StringBuilder sBuilder = new StringBuilder("");
        if (hour < 10) {
            sBuilder.append("0");
        }
        sBuilder.append(hour);
        sBuilder.append(":");
        if (minute < 10) {
            sBuilder.append("0");
        }
        sBuilder.append(minute);
        return sBuilder.toString();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
        timeText = formatTime(hour, minute);
        timeEdit.setText(timeText);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The dialog reports a zero-based month: picking March gives 2, which is shown as 3 and
        // stored back as 2 so the next dialog opens on March.
        monthOfYear = monthOfYear + 1;
        IGGLogUtils.printInfo("============" + monthOfYear + "-" + dayOfMonth + "-" + year);
        this.year = year;
        this.month = monthOfYear - 1;
        this.day = dayOfMonth;
        date = formatDate(year, monthOfYear, dayOfMonth);
        dateEdit.setText(date);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_date) {
            // Each dialog opens on the stored values; the time dialog runs in 24-hour mode,
            // matching formatTime.
            new DatePickerDialog(context, this, year, month, day).show();
        }
        if (id == R.id.et_time) {
            new TimePickerDialog(context, this, hour, minute, true).show();
        }
    }

    public int getYear() {
        return year;
    }

    /**
     * Zero-based, like Calendar.MONTH.
     */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
