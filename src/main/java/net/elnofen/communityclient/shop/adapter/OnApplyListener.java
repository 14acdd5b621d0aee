/*
 * Callbacks for an after-sales list: a tap on a whole row, and an apply request for one good by id
 * and position.
 */
package net.elnofen.communityclient.shop.adapter;

import android.view.View;

public interface OnApplyListener {
    void onItemClick(View view);
    void onGoodsApply(String id,int position);
}
