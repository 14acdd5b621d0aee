/*
 * Static helpers over the shared CartBeanDao from CommunityClientApplication.getDaoInstant(), used
 * as the cart's storage. insert removes any stored rows with the same name before writing the new
 * one.
 */
package net.elnofen.communityclient.Bean;

import java.util.List;

import net.elnofen.communityclient.app.CommunityClientApplication;

public class CartDao {
    /**
     * 插入一条记录，先删除名称相同的记录，再插入或替换
     */
    public static void insert(CartBean cartBean){
        // Example: rows 5 "Apple" and 6 "Pear" are stored. Inserting "Apple" with id 7 deletes row
        // 5 and then writes row 7. If the new id were 6 instead, insertOrReplace would overwrite
        // Pear.
        List<CartBean> cartBeans = queryAll();
        for (int i = 0;i<cartBeans.size();i++){
            if (cartBeans.get(i).getName().equals(cartBean.getName())){
                deleteByKey(cartBeans.get(i).getCommodityId());
            }
        }
        CommunityClientApplication.getDaoInstant().getCartBeanDao().insertOrReplace(cartBean);
    }
    public static void deleteByKey(long CommodityId){
        CommunityClientApplication.getDaoInstant().getCartBeanDao().deleteByKey(CommodityId);
    }
    public static void update(CartBean cartBean){
        CommunityClientApplication.getDaoInstant().getCartBeanDao().update(cartBean);
    }
    public static void deleteAll(){
        CommunityClientApplication.getDaoInstant().getCartBeanDao().deleteAll();

    }
    public static List<CartBean> queryAll(){
        return CommunityClientApplication.getDaoInstant().getCartBeanDao().loadAll();
    }
    /**
     * Returns null when no row has this key; matching on the primary key means at most one row can
     * match.
     */
    public static CartBean load(long key){
        return CommunityClientApplication.getDaoInstant().getCartBeanDao().queryBuilder()
                .where(CartBeanDao.Properties.CommodityId.eq(key)).build().unique();

    }
}
