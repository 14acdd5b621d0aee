/*
 * Supplies StoreActivity with three tabs for a housekeeping store: its services, its reviews and
 * the shop's own page.
 */
package net.elnofen.communityclient.activity;

import androidx.fragment.app.Fragment;

import net.elnofen.communityclient.fragment.HsCommentFragment;
import net.elnofen.communityclient.fragment.HsShopListFragment;
import net.elnofen.communityclient.fragment.ShopFragment;

/**
 * One housekeeping store: the store screen with its services and their reviews.
 */
public class HsStoreActivity extends StoreActivity {

    @Override
    protected String[] tabTitles() {
        return new String[]{"服务", "评价", "商家"};
    }

    @Override
    protected Fragment createTab(int position) {
        // Positions 0 and 1 match the first two titles; every other position, including 2, gets
        // ShopFragment.
        switch (position) {
            case 0:
                return new HsShopListFragment();
            case 1:
                return new HsCommentFragment();
            default:
                return new ShopFragment();
        }
    }
}
