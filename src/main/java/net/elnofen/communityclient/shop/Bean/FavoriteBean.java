/*
 * Carries one favorited goods entry: identifiers, picture, name, price, an int sale flag and a
 * nested category description, all exposed only through getters.
 */
package net.elnofen.communityclient.shop.Bean;

import java.math.BigDecimal;

public class FavoriteBean {
    private String id;
    private String pic;
    private String name;
    private BigDecimal price;
    private int isOnSale;
    private CategoryDTO category;
    /**
     * Selection flag, false by default. It is the only field with a setter, so it is the one piece
     * of state a caller can change after the bean is built.
     */
    private boolean choose;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getIsOnSale() {
        return isOnSale;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public static class CategoryDTO {
        private String descript;

        public String getDescript() {
            return descript;
        }
    }
}
