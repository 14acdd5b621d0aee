/*
 * Plain value holder for one store's data (id, name, address, path strings, an order count, a star
 * rating and a type id), with a getter and setter per field and no checks. Unset numbers read as 0
 * and unset strings as null, so callers must handle both.
 */
package net.elnofen.communityclient.Bean;

public class CollectBean {
    private String regist_path;
    private String storeId;
    private String storeName;
    private String storeFontPath;
    private int monOrderNum;
    private String address;

    /**
     * Kept as a float, so fractional ratings such as 4.5 survive; nothing here rounds or
     * range-checks it.
     */
    private float totalStar;

    /**
     * A plain int; setting it does not validate against any set of known types.
     */
    private int server_type_id;

    public int getServer_type_id() {
        return server_type_id;
    }

    public void setServer_type_id(int server_type_id) {
        this.server_type_id = server_type_id;
    }

    public float getTotalStar() {
        return totalStar;
    }

    public void setTotalStar(float totalStar) {
        this.totalStar = totalStar;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }



    public int getMonOrderNum() {
        return monOrderNum;
    }

    public void setMonOrderNum(int monOrderNum) {
        this.monOrderNum = monOrderNum;
    }

    public String getStoreFontPath() {
        return storeFontPath;
    }

    public void setStoreFontPath(String storeFontPath) {
        this.storeFontPath = storeFontPath;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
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
}
