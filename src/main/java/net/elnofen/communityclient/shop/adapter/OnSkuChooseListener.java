/*
 * Reports a chosen option as a group position and a position within that group.
 */
package net.elnofen.communityclient.shop.adapter;

public interface OnSkuChooseListener {
    void onSkuChosse(int groupPosition, int position);
}
