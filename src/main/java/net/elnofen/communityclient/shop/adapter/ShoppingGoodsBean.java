/*
 * Holds one goods entry for a listing: id, picture, name, description and BigDecimal price, each
 * read-only through a getter.
 */
package net.elnofen.communityclient.shop.adapter;

import java.math.BigDecimal;

public class ShoppingGoodsBean {
    private String id;
    private String pic;
    private String name;
    private String descript;
    private BigDecimal price;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getDescript() {
        return descript;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
