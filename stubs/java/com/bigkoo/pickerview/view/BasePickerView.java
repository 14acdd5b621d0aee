// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view.BasePickerView): a bottom Dialog with a
// 取消 (android.R.id.button2) / 确定 (android.R.id.button1) bar above a row of NumberPickers.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final Context context;
    private final int textColorCenter;
    private final int contentTextSize;
    private final boolean outSideCancelable;
    private LinearLayout pickerRow;
    private Dialog dialog;

    protected BasePickerView(Context context, int textColorCenter, int contentTextSize, boolean outSideCancelable) {
        this.context = context;
        this.textColorCenter = textColorCenter;
        this.contentTextSize = contentTextSize;
        this.outSideCancelable = outSideCancelable;
    }

    protected abstract void addPickers();

    protected abstract void onConfirm();

    /**
     * NumberPicker gained setTextColor and setTextSize only in API 29, so on older systems the
     * centre colour and content size set on the builder reach only the unit labels, not the wheel
     * itself, unlike the library's wheels, which always use them.
     */
    protected NumberPicker addPicker(int min, int max, int value, String[] labels, String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        if (labels != null) picker.setDisplayedValues(labels);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(labels == null);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(textColorCenter);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        pickerRow.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (unit != null) {
            TextView unitView = new TextView(context);
            unitView.setText(unit);
            unitView.setTextColor(textColorCenter);
            unitView.setTextSize(contentTextSize - 2);
            pickerRow.addView(unitView);
        }
        return picker;
    }

    public void show() {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xfff5f5f5);
        // The bar buttons carry android.R.id.button2 and android.R.id.button1 rather than the
        // library's own cancel and submit view ids.
        TextView cancel = barButton("取消", android.R.id.button2, pad);
        TextView confirm = barButton("确定", android.R.id.button1, pad);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        pickerRow = new LinearLayout(context);
        pickerRow.setGravity(Gravity.CENTER_VERTICAL);
        pickerRow.setPadding(pad, 0, pad, 0);
        root.addView(pickerRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addPickers();

        // A new Dialog is built on each show(), whereas the library by default adds its picker
        // view to the activity's android.R.id.content layout.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private TextView barButton(String text, int id, int pad) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xff057dff);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }
}
