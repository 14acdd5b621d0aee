// Stand-in for TwinklingRefreshLayout 1.0.x (com.lcodecore.tkrefreshlayout.Footer.LoadingView): a footer with
// a spinner and "正在加载..." shown while loading more.
package com.lcodecore.tkrefreshlayout.Footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;

public class LoadingView extends LinearLayout implements IBottomView {
    private final TextView textView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xfff5f5f5);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        addView(new ProgressBar(context), new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff666666);
        textView.setPadding(size / 2, 0, 0, 0);
        textView.setText("上拉加载");
        addView(textView);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingUp(float fraction) {
        textView.setText(fraction >= 1f ? "释放加载" : "上拉加载");
    }

    @Override
    public void startAnim() {
        textView.setText("正在加载...");
    }

    @Override
    public void reset() {
        textView.setText("上拉加载");
    }
}
