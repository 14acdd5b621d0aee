// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view.OptionsPickerView): one column of options
// (their toString()); 确定 reports the chosen index.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final List<T> options = new ArrayList<>();
    private NumberPicker picker;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int textColorCenter,
                             int contentTextSize, boolean outSideCancelable) {
        super(context, textColorCenter, contentTextSize, outSideCancelable);
        this.listener = listener;
    }

    /**
     * There is one column only, and its items are read when show() builds the wheel, so a list set
     * after show() appears only on the next show(), unlike the library, whose setPicker updates
     * the wheels at once.
     */
    public void setPicker(List<T> optionsItems) {
        options.clear();
        if (optionsItems != null) options.addAll(optionsItems);
    }

    @Override
    protected void addPickers() {
        picker = null;
        if (options.isEmpty()) return;
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        picker = addPicker(0, labels.length - 1, 0, labels, null);
    }

    @Override
    protected void onConfirm() {
        if (picker != null && listener != null) {
            listener.onOptionsSelect(picker.getValue(), 0, 0, null);
        }
    }
}
