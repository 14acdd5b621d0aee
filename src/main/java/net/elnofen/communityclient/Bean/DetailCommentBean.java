/*
 * Plain value holder for a detailed comment: a total star score, text, three image paths, a feed
 * time, a store id, an order number and order id, a product id string and a head image path. Each
 * getter and setter maps to one field with no checks.
 */
package net.elnofen.communityclient.Bean;

public class DetailCommentBean {

    /**
     * A float, so half-star values keep their fraction; an unset score reads as 0.0.
     */
    private float total_star;
    private String image1_path;
    private String image3_path;
    private String feed_time;
    private String storeId;
    private String image2_path;
    private String content;

    /**
     * orderNo and orderId are separate strings, and neither is derived from the other.
     */
    private String orderNo;

    private String orderId;

    /**
     * Held as a single String, not a List; this class does not split or parse it.
     */
    private String productIdList;

    /**
     * Unset paths stay null, so callers that display images must handle that.
     */
    private String head_img_path;

    public String getHead_img_path() {
        return head_img_path;
    }

    public void setHead_img_path(String head_img_path) {
        this.head_img_path = head_img_path;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductIdList() {
        return productIdList;
    }

    public void setProductIdList(String productIdList) {
        this.productIdList = productIdList;
    }

    public String getImage1_path() {
        return image1_path;
    }

    public void setImage1_path(String image1_path) {
        this.image1_path = image1_path;
    }

    public float getTotal_star() {
        return total_star;
    }

    public void setTotal_star(float total_star) {
        this.total_star = total_star;
    }

    public String getImage3_path() {
        return image3_path;
    }

    public void setImage3_path(String image3_path) {
        this.image3_path = image3_path;
    }

    public String getFeed_time() {
        return feed_time;
    }

    public void setFeed_time(String feed_time) {
        this.feed_time = feed_time;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getImage2_path() {
        return image2_path;
    }

    public void setImage2_path(String image2_path) {
        this.image2_path = image2_path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
