/*
 * Inflates the popu_goodlist layout as this fragment's whole view without attaching it to the
 * container, and leaves handleCallBack with no action for any message.
 */
package net.elnofen.communityclient.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.elnofen.communityclient.Bean.BottomAdapter;
import net.elnofen.communityclient.R;

/**
 * 购物车
 */

public class CartFragment extends BaseFragment {

    private RecyclerView bottom_list;
    private BottomAdapter bottomAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popu_goodlist,container,false);
        return view;
    }

    /**
     * Messages passed here are ignored.
     */
    @Override
    public void handleCallBack(Message msg) {

    }

}
