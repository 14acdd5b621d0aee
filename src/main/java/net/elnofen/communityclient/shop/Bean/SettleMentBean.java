/*
 * Pairs a quantity with the goods it applies to; the goods' picture, name and BigDecimal unit
 * price are nested in GoodsDTO, and everything is read-only through getters.
 */
package net.elnofen.communityclient.shop.Bean;

import java.math.BigDecimal;

public class SettleMentBean {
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
        private BigDecimal price;

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public BigDecimal getPrice() {
            return price;
        }
    }
}
