package net.elnofen.communityclient.Bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 购物车实体类
 */
@Entity
public class CartBean {
    @Id
    private Long CommodityId;
    private String StoreId;
    private String Name;
    private float Price;
    private int count;
    private String HeadImage;
    private String productImg;

    @Generated(hash = 426653343)
    public CartBean(Long CommodityId, String StoreId, String Name, float Price,
            int count, String HeadImage, String productImg) {
        this.CommodityId = CommodityId;
        this.StoreId = StoreId;
        this.Name = Name;
        this.Price = Price;
        this.count = count;
        this.HeadImage = HeadImage;
        this.productImg = productImg;
    }
    @Generated(hash = 662383532)
    public CartBean() {
    }
    public Long getCommodityId() {
        return this.CommodityId;
    }
    public void setCommodityId(Long CommodityId) {
        this.CommodityId = CommodityId;
    }
    public String getStoreId() {
        return this.StoreId;
    }
    public void setStoreId(String StoreId) {
        this.StoreId = StoreId;
    }
    public String getName() {
        return this.Name;
    }
    public void setName(String Name) {
        this.Name = Name;
    }
    public float getPrice() {
        return this.Price;
    }
    public void setPrice(float Price) {
        this.Price = Price;
    }
    public int getCount() {
        return this.count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public String getHeadImage() {
        return this.HeadImage;
    }
    public void setHeadImage(String HeadImage) {
        this.HeadImage = HeadImage;
    }
    public String getProductImg() {
        return this.productImg;
    }
    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }


}
