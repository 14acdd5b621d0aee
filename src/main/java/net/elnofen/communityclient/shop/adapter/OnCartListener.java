/*
 * Callbacks for a cart screen. They cover row taps, store-level and select-all check changes by
 * position, and a single good's check by store and good position. They also cover a count change
 * carrying the id and new count as strings, and settling with a view, position and goods total
 * text.
 */
package net.elnofen.communityclient.shop.adapter;

import android.view.View;

public interface OnCartListener {
    void onItemClick(View view);
    void onStoreCheck(boolean isChecked,int position);
    void onAllCheck(boolean isChecked,int position);
    void onGoodCheckChange(boolean isChecked, int storePosition, int goodPosition);
    void onCountChange(String id, String count, int storePosition, int goodPosition);
    void onSettleButton(View view,int position,String total_goods);
}
