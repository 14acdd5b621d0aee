// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view.TimePickerView): year / month / day / hour /
// minute / second columns as chosen by the type flags, starting at now; 确定 reports the Date, kept within
// the range when one is set.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private final boolean[] type;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private Calendar initial;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar startDate, Calendar endDate,
                          boolean[] type) {
        super(context, 0xff2a2a2a, 18, true);
        this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
    }

    @Override
    protected void addPickers() {
        initial = clamp(Calendar.getInstance());
        int minYear = startDate != null ? startDate.get(Calendar.YEAR) : 1900;
        int maxYear = endDate != null ? endDate.get(Calendar.YEAR) : 2100;
        // The month and day columns keep their full ranges even in the first and last years of a
        // set range, unlike the library, which narrows them there; a date outside the range is
        // instead pulled back to it by clamp when 确定 is pressed.
        int[][] ranges = {{minYear, maxYear}, {1, 12}, {1, initial.getActualMaximum(Calendar.DAY_OF_MONTH)},
                {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            pickers[i] = null;
            if (type != null && i < type.length && !type[i]) continue;
            int value = initial.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            pickers[i] = addPicker(ranges[i][0], ranges[i][1], value, null, UNITS[i]);
        }
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (pickers[2] != null) {
                    pickers[2].setMaxValue(selected().getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }
        };
        if (pickers[0] != null) pickers[0].setOnValueChangedListener(dayRange);
        if (pickers[1] != null) pickers[1].setOnValueChangedListener(dayRange);
    }

    private Calendar selected() {
        Calendar c = (Calendar) initial.clone();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (i == 2 || pickers[i] == null) continue;
            c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
        }
        int day = pickers[2] != null ? pickers[2].getValue() : initial.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private Calendar clamp(Calendar c) {
        if (startDate != null && c.before(startDate)) c.setTimeInMillis(startDate.getTimeInMillis());
        if (endDate != null && c.after(endDate)) c.setTimeInMillis(endDate.getTimeInMillis());
        return c;
    }

    @Override
    protected void onConfirm() {
        if (listener != null) listener.onTimeSelect(clamp(selected()).getTime(), null);
    }
}
