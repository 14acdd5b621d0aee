/*
 * Callback that reports a click by the item's position alone.
 */
package net.elnofen.communityclient.adapter;

public interface ItemClickListener {
    void onItemClick(int position);
}
