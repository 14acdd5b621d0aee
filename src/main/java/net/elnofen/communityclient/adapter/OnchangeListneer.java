package net.elnofen.communityclient.adapter;

import java.util.List;

import net.elnofen.communityclient.Bean.CartBean;

/**
 * Callback handed a list of CartBean objects.
 */
public interface OnchangeListneer {
    void onchange(List<CartBean> list);
}
