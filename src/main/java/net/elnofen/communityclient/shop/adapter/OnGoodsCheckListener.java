package net.elnofen.communityclient.shop.adapter;

/**
 * Check changes are addressed by store and good position. Count changes carry the id, skuid and
 * value.
 */
public interface OnGoodsCheckListener {
    void onCheckChange(boolean isChecked, int storePosition, int goodPosition);
    void onCountChange(String id,String skuid,int value,int position);
}
