/*
 * Callback receiving the clicked view together with its position.
 */
package net.elnofen.communityclient.adapter;

import android.view.View;

public interface OnCategoryClickListener {
    void  onclick(View v,int position);
}
