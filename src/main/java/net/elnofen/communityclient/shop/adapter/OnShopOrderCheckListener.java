/*
 * Reports a row tap with its view and position, and left and right button presses by position.
 */
package net.elnofen.communityclient.shop.adapter;

import android.view.View;

public interface OnShopOrderCheckListener {
    void onItemClick(View view, int position);
    void onLeftButton(int position);
    void onRightButton(int position);
}
