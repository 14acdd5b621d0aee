/*
 * FrameLayout subclass whose only constructor takes a Context and passes it to FrameLayout.
 */
package net.elnofen.communityclient.fragment;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class MyFrameLayout extends FrameLayout {
    public MyFrameLayout(@NonNull Context context) {
        super(context);
    }
}
