package net.elnofen.communityclient.adapter;

import android.view.View;

/**
 * Callback that receives only the clicked view, with no position.
 */
public interface OnItemClickListener {
    void  onItemClick(View v);
}
