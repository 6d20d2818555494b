/*
 * Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework; no registry serves it): year, month
 * and day wheels (tags "year", "month", "day") within the range set; months and days outside it, or
 * past the month's end, are not offered. It opens on the item set with setSelectedItem, else on today
 * (kept inside the range). Reports the year as 4 digits and month and day as 2 ("2024", "03", "05").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePicker extends WheelPicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private int startYear = 2010;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2030;
    private int endMonth = 12;
    private int endDay = 31;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private boolean resetWhileWheel = true;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    /** Whether moving the year (or month) wheel sets the wheels after it back to their first item. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(selectedYear);
    }

    public String getSelectedMonth() {
        return two(selectedMonth);
    }

    public String getSelectedDay() {
        return two(selectedDay);
    }

    /**
     * The library's DatePicker builds its year, month and day columns from its own wheel views.
     * This stub uses the platform NumberPicker instead, and each of its wheels holds the year,
     * month or day number itself rather than a position in a list.
     */
    @Override
    protected View makeCenterView() {
        long start = key(startYear, startMonth, startDay);
        long end = key(endYear, endMonth, endDay);
        long selected = Math.max(start, Math.min(end, key(selectedYear, selectedMonth, selectedDay)));
        LinearLayout row = row();
        yearWheel = wheel(row, "year", startYear, endYear, (int) (selected / 10000), "年");
        monthWheel = wheel(row, "month", 1, 12, (int) (selected / 100 % 100), "月");
        dayWheel = wheel(row, "day", 1, 31, (int) (selected % 100), "日");
        sync();
        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (resetWhileWheel) {
                    monthWheel.setValue(monthWheel.getMinValue());
                    dayWheel.setValue(dayWheel.getMinValue());
                }
                sync();
                if (wheelListener != null) {
                    wheelListener.onYearWheeled(newVal - startYear, getSelectedYear());
                }
            }
        });
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (resetWhileWheel) {
                    dayWheel.setValue(dayWheel.getMinValue());
                }
                sync();
                if (wheelListener != null) {
                    wheelListener.onMonthWheeled(selectedMonth - monthWheel.getMinValue(), getSelectedMonth());
                }
            }
        });
        dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                sync();
                if (wheelListener != null) {
                    wheelListener.onDayWheeled(selectedDay - dayWheel.getMinValue(), getSelectedDay());
                }
            }
        });
        return row;
    }

    @Override
    protected void onSubmit() {
        sync();
        if (pickListener != null) {
            pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    /** Fits the month and day wheels to the year and month shown, and takes the wheels' values. */
    private void sync() {
        int year = yearWheel.getValue();
        setRange(monthWheel, year == startYear ? startMonth : 1, year == endYear ? endMonth : 12);
        int month = monthWheel.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayWheel, year == startYear && month == startMonth ? startDay : 1,
                year == endYear && month == endMonth ? Math.min(endDay, monthDays) : monthDays);
        selectedYear = year;
        selectedMonth = month;
        selectedDay = dayWheel.getValue();
    }

    private static long key(int year, int month, int day) {
        return year * 10000L + month * 100 + day;
    }
}
