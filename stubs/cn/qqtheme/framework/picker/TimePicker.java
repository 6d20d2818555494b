/*
 * Stand-in for AndroidPicker's TimePicker (cn.qqtheme.framework; no registry serves it): 24-hour hour
 * and minute wheels (tags "hour", "minute"), opening on the current time; reports both as 2 digits.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class TimePicker extends WheelPicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private OnTimePickListener listener;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    public TimePicker(Activity activity) {
        super(activity);
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        Calendar now = Calendar.getInstance();
        LinearLayout row = row();
        hourWheel = wheel(row, "hour", 0, 23, now.get(Calendar.HOUR_OF_DAY), "时");
        minuteWheel = wheel(row, "minute", 0, 59, now.get(Calendar.MINUTE), "分");
        return row;
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onTimePicked(two(hourWheel.getValue()), two(minuteWheel.getValue()));
        }
    }
}
