package net.elnofen.communityclient.adapter;

import android.view.View;

import org.json.JSONException;

/**
 * Row and button callbacks. The adapters here catch JSONException from onButtonClick.
 */
public interface OnOrderClickListener {
    void onItemClick(View v);
    void onButtonClick(View v,int position) throws JSONException;
}
