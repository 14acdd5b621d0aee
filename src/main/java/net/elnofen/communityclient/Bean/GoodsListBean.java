/*
 * Pairs a goods item with a quantity; the goods are fixed at construction while the count can be
 * changed afterwards.
 */
package net.elnofen.communityclient.Bean;

public class GoodsListBean {
    private GoodsBean goodsBean;
    private int count;

    public GoodsListBean(GoodsBean goodsBean, int count) {
        this.goodsBean = goodsBean;
        this.count = count;
    }

    public GoodsBean getGoodsBean() {
        return goodsBean;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
