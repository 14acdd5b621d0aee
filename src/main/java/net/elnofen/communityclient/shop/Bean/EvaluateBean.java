/*
 * Read-only model of one review: its id, its star count, its follow-up text in addContent, the
 * store's name and image, and the reviewed goods' picture and name reached through orderItem.
 * There are no setters, so values come only from whatever fills the private fields.
 */
package net.elnofen.communityclient.shop.Bean;

public class EvaluateBean {
    private String id;
    /**
     * A plain int with no range check here.
     */
    private int star;
    private String addContent;
    private ShopStoreDTO shopStore;
    private OrderItemDTO orderItem;

    public String getId() {
        return id;
    }

    public int getStar() {
        return star;
    }

    public String getAddContent() {
        return addContent;
    }

    public ShopStoreDTO getShopStore() {
        return shopStore;
    }

    public OrderItemDTO getOrderItem() {
        return orderItem;
    }

    public static class ShopStoreDTO {
        private String storeImg;
        private String storeName;

        public String getStoreImg() {
            return storeImg;
        }

        public String getStoreName() {
            return storeName;
        }
    }

    public static class OrderItemDTO {
        private GoodsDTO goods;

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
