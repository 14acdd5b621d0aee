/*
 * Gson model of one after-sales application from the REFUND_LIST response, handed to
 * ApplyingAdapter and AfterSalesRecordAdapter; AfterSalesActivity uses getId to fetch its
 * progress. Fields take the JSON key names and have no setters; nested DTOs give the order item's
 * count and the goods' picture and name.
 */
package net.elnofen.communityclient.shop.Bean;

public class ApplyingBean {
    private String id;
    private String orderSn;
    private String statusName;
    private String refundTypeName;
    private String refundImg;
    private OrderItemDTO orderItem;

    public String getId() {
        return id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getRefundTypeName() {
        return refundTypeName;
    }

    public String getRefundImg() {
        return refundImg;
    }

    public OrderItemDTO getOrderItem() {
        return orderItem;
    }

    public static class OrderItemDTO {
        private int count;
        private GoodsDTO goods;

        public int getCount() {
            return count;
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
