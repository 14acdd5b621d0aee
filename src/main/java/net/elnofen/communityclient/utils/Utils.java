package net.elnofen.communityclient.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;
    private static boolean clicked;

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static boolean isFastClick() {
        long time = SystemClock.uptimeMillis();
        boolean fast = clicked && time - lastClickTime < MIN_CLICK_DELAY_TIME;
        clicked = true;
        lastClickTime = time;
        return fast;
    }

    /**
     * dark true gives dark status bar icons on a light bar, false gives light icons.
     */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
