package net.elnofen.communityclient.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Count buttons also receive the count text and price image views.
 */
public interface OnGoodsClickListener {
    void onItemClick(View v,int data);
    void onMinus(View v,int id,TextView tvCount,ImageView tvTakePrice);
    void onPlus(View v,int id,TextView tvCount,ImageView tvTakePrice);
}
