/*
 * Describes one order: its serial number, a numeric status with a display name beside it, the
 * trade amount and a list of line items. Each item nests the picture and name of the goods it
 * refers to, and every field is read through getters only.
 */
package net.elnofen.communityclient.shop.Bean;

import java.math.BigDecimal;
import java.util.List;

public class OrderBean {
    private String id;
    private String orderSn;
    private int status;
    private String statusName;
    private BigDecimal tradeAmount;
    /**
     * Stays null when nothing assigns it. getItems hands out this list reference itself, so
     * changes made through it alter the order.
     */
    private List<ItemsDTO> items;

    public String getId() {
        return id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public BigDecimal getTradeAmount() {
        return tradeAmount;
    }

    public List<ItemsDTO> getItems() {
        return items;
    }

    public static class ItemsDTO {
        private String id;
        private String title;
        private BigDecimal price;
        private int count;
        private BigDecimal totalPrice;
        /**
         * Defaults to an empty string rather than null, so getRefundTypeName returns "" when
         * nothing else assigns it.
         */
        private String refundTypeName = "";
        private GoodsDTO goods;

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

        public BigDecimal getTotalPrice() {
            return totalPrice;
        }

        public String getRefundTypeName() {
            return refundTypeName;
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
