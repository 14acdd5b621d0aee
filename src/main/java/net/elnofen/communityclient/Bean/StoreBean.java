/*
 * Holds a store's summary: id, name, image path, address, a star rating as float and a monthly
 * order count. Field names follow snake_case keys, and the class has getters only.
 */
package net.elnofen.communityclient.Bean;

public class StoreBean {
    private String id;
    private String store_name;
    private String store_font_path;
    private String address;
    private float total_star;
    private int mon_order_num;

    public String getId() {
        return id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_font_path() {
        return store_font_path;
    }

    public String getAddress() {
        return address;
    }

    public float getTotal_star() {
        return total_star;
    }

    public int getMon_order_num() {
        return mon_order_num;
    }
}
