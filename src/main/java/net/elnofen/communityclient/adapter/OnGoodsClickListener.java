package net.elnofen.communityclient.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Count buttons also receive the count text and the minus button.
 */
public interface OnGoodsClickListener {
    void onItemClick(View v,int position);
    void onMinus(View v,int position,TextView tvCount,ImageView minusImage);
    void onPlus(View v,int position,TextView tvCount,ImageView minusImage);
}
