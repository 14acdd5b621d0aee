// Stand-in for TwinklingRefreshLayout 1.0.x (com.lcodecore.tkrefreshlayout.header.SinaRefreshView): a text
// header that reads "下拉刷新", "释放刷新" or "正在刷新...".
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

public class SinaRefreshView extends FrameLayout implements IHeaderView {
    private final TextView textView;

    public SinaRefreshView(Context context) {
        super(context);
        setBackgroundColor(0xfff5f5f5);
        textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff666666);
        textView.setText("下拉刷新");
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction) {
        textView.setText(fraction >= 1f ? "释放刷新" : "下拉刷新");
    }

    @Override
    public void startAnim() {
        textView.setText("正在刷新...");
    }

    @Override
    public void reset() {
        textView.setText("下拉刷新");
    }
}
