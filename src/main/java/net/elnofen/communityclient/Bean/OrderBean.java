/*
 * Holds one order's summary: id, store name and image path, paid amount, state and creation time.
 * The field names are snake_case, so a JSON mapper that matches on field names reads those keys
 * directly. The class has getters only.
 */
package net.elnofen.communityclient.Bean;

public class OrderBean {
    private String orderId;
    private String store_name;
    private String store_font_path;
    private int only;
    private double actual_pay_price;
    private int state;
    private String create_time;

    public String getOrderId() {
        return orderId;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_font_path() {
        return store_font_path;
    }

    public int getOnly() {
        return only;
    }

    public double getActual_pay_price() {
        return actual_pay_price;
    }

    public int getState() {
        return state;
    }

    public String getCreate_time() {
        return create_time;
    }
}
