/*
 * Serializable value holder for one product: id, store, price, name, image, remark, good_num and
 * bad_num counts, sales figures and unit data. Being Serializable lets instances go into a Bundle
 * or Intent extra. No serialVersionUID is declared, so the runtime derives one from the class
 * shape, and changing the fields makes older serialized copies unreadable.
 */
package net.elnofen.communityclient.Bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
    /**
     * A primitive long, so an unset id is 0, unlike the nullable Long key in CartBean.
     */
    private long CommodityId;
    private String StoreId;
    private float Price;
    private String HeadImage;
    private String remark;
    private int bad_num;
    private String Name;
    private int good_num;
    /**
     * MonthlySales and monthly_sales are two independent fields with separate accessors; setting
     * one leaves the other unchanged.
     */
    private int MonthlySales;

    private int monthly_sales;

    /**
     * UnitPrice is a String, separate from the float Price, and nothing here keeps the two
     * consistent.
     */
    private String UnitPrice;

    private String unit;

    public int getMonthly_sales() {
        return monthly_sales;
    }

    public void setMonthly_sales(int monthly_sales) {
        this.monthly_sales = monthly_sales;
    }

    public String getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        UnitPrice = unitPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getGood_num() {
        return good_num;
    }

    public void setGood_num(int good_num) {
        this.good_num = good_num;
    }


    public int getMonthlySales() {
        return MonthlySales;
    }

    public void setMonthlySales(int monthlySales) {
        MonthlySales = monthlySales;
    }

    public long getCommodityId() {
        return CommodityId;
    }

    public void setCommodityId(long commodityId) {
        CommodityId = commodityId;
    }

    public String getStoreId() {
        return StoreId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public String getHeadImage() {
        return HeadImage;
    }

    public void setHeadImage(String headImage) {
        HeadImage = headImage;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getBad_num() {
        return bad_num;
    }

    public void setBad_num(int bad_num) {
        this.bad_num = bad_num;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

}
