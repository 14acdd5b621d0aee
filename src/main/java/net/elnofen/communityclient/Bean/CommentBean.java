/*
 * Plain value holder for one comment record: an elderly_id, the store it concerns, its text, up to
 * three image paths, a feed time, star ratings, order numbers and a reply. Every accessor just
 * reads or writes its field with no checks, so unset strings stay null and unset numbers stay 0.
 */
package net.elnofen.communityclient.Bean;

public class CommentBean {
    private String elderly_id;
    private String store_name;
    /**
     * The three image slots are independent; any of them may be null when fewer images were set.
     */
    private String image1_path;
    private String image2_path;
    private String image3_path;
    private String content;

    private String regist_path;
    private String storeId;
    /**
     * Kept as a raw String; no date parsing or format check happens in this class.
     */
    private String feed_time;

    /**
     * storeStar and userStar are separate ratings, and setting one leaves the other unchanged.
     */
    private float storeStar;

    private int mon_order_num;

    /**
     * orderNo and workOrderNo, which is declared further down, are two distinct fields with their
     * own accessors.
     */
    private String orderNo;

    private float userStar;
    /**
     * A plain String here, unlike the Object-typed reply in CommentListBean.
     */
    private String reply;

    private int server_type_id;

    public int getServer_type_id() {
        return server_type_id;
    }

    public void setServer_type_id(int server_type_id) {
        this.server_type_id = server_type_id;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public float getUserStar() {
        return userStar;
    }

    public void setUserStar(float userStar) {
        this.userStar = userStar;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getMon_order_num() {
        return mon_order_num;
    }

    public void setMon_order_num(int mon_order_num) {
        this.mon_order_num = mon_order_num;
    }

    public String getImage3_path() {
        return image3_path;
    }

    public void setImage3_path(String image3_path) {
        this.image3_path = image3_path;
    }

    public float getStoreStar() {
        return storeStar;
    }

    public void setStoreStar(float storeStar) {
        this.storeStar = storeStar;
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


    public String getRegist_path() {
        return regist_path;
    }

    public void setRegist_path(String regist_path) {
        this.regist_path = regist_path;
    }

    /**
     * Declared among the methods rather than with the other fields; Java allows this, and it
     * behaves like any other field.
     */
    private String workOrderNo;

    public String getWorkOrderNo() {
        return workOrderNo;
    }

    public void setWorkOrderNo(String workOrderNo) {
        this.workOrderNo = workOrderNo;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getElderly_id() {
        return elderly_id;
    }

    public void setElderly_id(String elderly_id) {
        this.elderly_id = elderly_id;
    }

    public String getImage1_path() {
        return image1_path;
    }

    public void setImage1_path(String image1_path) {
        this.image1_path = image1_path;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }



    public String getImage2_path() {
        return image2_path;
    }

    public void setImage2_path(String image2_path) {
        this.image2_path = image2_path;
    }


}
