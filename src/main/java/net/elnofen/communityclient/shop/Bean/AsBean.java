/*
 * Gson model of one entry of the REFUND_TODO list: a store with its name and image, plus the order
 * items listed under it, each with id, count, service number and goods picture and name. Gson maps
 * JSON keys to these fields by name, so renaming a field breaks parsing; there are no setters.
 */
package net.elnofen.communityclient.shop.Bean;

import java.util.List;

public class AsBean {
    private StoreDTO store;
    private List<ItemsDTO> items;

    public StoreDTO getStore() {
        return store;
    }

    public List<ItemsDTO> getItems() {
        return items;
    }

    public static class StoreDTO {
        private String storeImg;
        private String storeName;

        public String getStoreImg() {
            return storeImg;
        }

        public String getStoreName() {
            return storeName;
        }
    }

    public static class ItemsDTO {
        private String id;
        private int count;
        private String refundServerNo;
        private GoodsDTO goods;

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        public String getRefundServerNo() {
            return refundServerNo;
        }

        public GoodsDTO getGoods() {
            return goods;
        }

        public static class GoodsDTO {
            private String pic;
            private String name;

            public String getPic() {
                return pic;
            }

            public String getName() {
                return name;
            }
        }
    }
}
