/*
 * Plain value holder for one entry of a comment list. It carries several star scores, text, three
 * image paths, the commenter's image path and telephone, a feed time, order numbers and a reply.
 * Accessors do no checks or conversions, and each of the three image paths may be null on its own.
 */
package net.elnofen.communityclient.Bean;

public class CommentListBean {
    /**
     * A primitive int, so an unset id reads as 0 rather than null.
     */
    private int id;
    private float tasteStar;
    private String content;
    private float totalStar;
    private String image1Path;
    private String elderlyImgPath;
    private String image2Path;
    private float productStar;
    private String image3Path;
    /**
     * The time is a raw String with no parsing.
     */
    private String feedTime;
    /**
     * customTotalStar is kept apart from totalStar; neither is computed from tasteStar or
     * productStar here.
     */
    private float customTotalStar;

    private String orderNo;
    /**
     * Typed as Object, so any value can be stored; callers must check its runtime type before
     * casting.
     */
    private Object reply;
    private String telephone;

    /**
     * These accessors come before the workOrderNo field they use, which Java permits because
     * fields are visible throughout the class.
     */
    public String getWorkOrderNo() {
        return workOrderNo;
    }

    public void setWorkOrderNo(String workOrderNo) {
        this.workOrderNo = workOrderNo;
    }

    private String workOrderNo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTasteStar() {
        return tasteStar;
    }

    public void setTasteStar(float tasteStar) {
        this.tasteStar = tasteStar;
    }

    public float getTotalStar() {
        return totalStar;
    }

    public void setTotalStar(float totalStar) {
        this.totalStar = totalStar;
    }

    public float getProductStar() {
        return productStar;
    }

    public void setProductStar(float productStar) {
        this.productStar = productStar;
    }

    public float getCustomTotalStar() {
        return customTotalStar;
    }

    public void setCustomTotalStar(float customTotalStar) {
        this.customTotalStar = customTotalStar;
    }


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Object getReply() {
        return reply;
    }

    public void setReply(Object reply) {
        this.reply = reply;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getElderlyImgPath() {
        return elderlyImgPath;
    }

    public void setElderlyImgPath(String elderlyImgPath) {
        this.elderlyImgPath = elderlyImgPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage1Path() {
        return image1Path;
    }

    public void setImage1Path(String image1Path) {
        this.image1Path = image1Path;
    }

    public String getImage2Path() {
        return image2Path;
    }

    public void setImage2Path(String image2Path) {
        this.image2Path = image2Path;
    }

    public String getImage3Path() {
        return image3Path;
    }

    public void setImage3Path(String image3Path) {
        this.image3Path = image3Path;
    }

    public String getFeedTime() {
        return feedTime;
    }

    public void setFeedTime(String feedTime) {
        this.feedTime = feedTime;
    }
}
