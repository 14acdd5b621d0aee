/*
 * Model of one store's group in the shopping cart: store details plus its cart lines. The store
 * and goods fields have getters only, while store_check, all_check, each line's choose and each
 * line's count also have setters, so selection state and quantities can change on the client after
 * the bean is built.
 */
package net.elnofen.communityclient.shop.Bean;

import java.math.BigDecimal;
import java.util.List;

public class CartBean {
    private String storeId;
    private String storeName;
    private String storeImg;
    private List<CartsDTO> carts;
    private boolean store_check;
    private boolean all_check;

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public List<CartsDTO> getCarts() {
        return carts;
    }

    public boolean isStore_check() {
        return store_check;
    }

    public void setStore_check(boolean store_check) {
        this.store_check = store_check;
    }

    public boolean isAll_check() {
        return all_check;
    }

    public void setAll_check(boolean all_check) {
        this.all_check = all_check;
    }

    public static class CartsDTO {
        private String id;
        private String title;
        /**
         * A BigDecimal keeps prices exact, so sums made with its add method stay exact, e.g. 0.1
         * plus 0.2 gives 0.3 where double arithmetic gives 0.30000000000000004.
         */
        private BigDecimal price;
        private int count;
        private GoodsDTO goods;
        private boolean choose;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public GoodsDTO getGoods() {
            return goods;
        }

        /**
         * Named getChoose rather than isChoose, unlike the store-level flags.
         */
        public boolean getChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        public static class GoodsDTO {
            private String pic;
            private String descript;
            /**
             * Held as an int, not a boolean; its values are not interpreted here.
             */
            private int isOnSale;

            public String getPic() {
                return pic;
            }

            public String getDescript() {
                return descript;
            }

            public int getIsOnSale() {
                return isOnSale;
            }
        }
    }
}
