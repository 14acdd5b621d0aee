/*
 * Routes progress-bar calls to the host activity, which must be a BaseActivity. createProgressBar
 * has to run first to store the host; until then showProgressBar and stopProgressBar do nothing.
 */
package net.elnofen.communityclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import androidx.fragment.app.Fragment;

import net.elnofen.communityclient.activity.BaseActivity;

public class BaseFragment extends Fragment {
    private BaseActivity host;

    /**
     * Empty by default; subclasses can override it to handle a Message.
     */
    public void handleCallBack(Message msg) {
    }

    /** The progress bar is the host activity's (a BaseActivity). */
    public void createProgressBar(Context context, Activity activity) {
        host = (BaseActivity) activity;
        host.createProgressBar(activity);
    }

    public void showProgressBar() {
        if (host != null) {
            host.showProgressBar();
        }
    }

    public void stopProgressBar() {
        if (host != null) {
            host.stopProgressBar();
        }
    }
}
