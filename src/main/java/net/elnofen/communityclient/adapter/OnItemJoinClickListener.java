package net.elnofen.communityclient.adapter;

import android.view.View;

/**
 * Callback receiving an item view and its position for adding.
 */
public interface OnItemJoinClickListener {
    void onItemAdd(View itemView,int position);
}
