package net.elnofen.communityclient.shop.adapter;

/**
 * Check changes are addressed by store and good position. Count changes carry the id and the new
 * count, addressed the same way.
 */
public interface OnGoodsCheckListener {
    void onCheckChange(boolean isChecked, int storePosition, int goodPosition);
    void onCountChange(String id,String count,int storePosition,int goodPosition);
}
