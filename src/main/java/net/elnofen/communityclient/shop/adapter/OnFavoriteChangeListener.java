/*
 * Reports a favourite tap and a check change, each with the row position.
 */
package net.elnofen.communityclient.shop.adapter;

import android.view.View;

public interface OnFavoriteChangeListener {
    void onFavoriteClick(View view,int position);
    void onCheckChange(boolean isChecked,int position);
}
