/*
 * Holds one product's display data: name, image path, remark, monthly sales and price. The price
 * is kept as text and the sales as an integer.
 */
package net.elnofen.communityclient.Bean;

public class MealBean {
    private String productName;
    private String productImg;
    private String remark;
    private int monthlySales;
    private String productPrice;

    public String getProductName() {
        return productName;
    }

    public String getProductImg() {
        return productImg;
    }

    public String getRemark() {
        return remark;
    }

    public int getMonthlySales() {
        return monthlySales;
    }

    public String getProductPrice() {
        return productPrice;
    }
}
