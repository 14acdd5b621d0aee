/*
 * Callbacks for item clicks and check changes at a position.
 */
package net.elnofen.communityclient.adapter;

import android.view.View;

public interface OnCollectListener {
    void onItemClick(View v);
    void onCancelChecked(View v,int position,boolean isCehcked);
}
