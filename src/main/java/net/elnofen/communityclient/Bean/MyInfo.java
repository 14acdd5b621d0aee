/*
 * Filled by Gson from the data object of the customer info and quick login responses and kept in
 * CommunityClientApplication.myInfo. It holds id, head image, wallet, address and default contact,
 * with getters only.
 */
package net.elnofen.communityclient.Bean;

public class MyInfo {
    private String elderlyId;
    private String headImgPath;
    private double wallet;
    private String address;
    private String defaultName;
    private String defaultPhone;

    public String getElderlyId() {
        return elderlyId;
    }

    public String getHeadImgPath() {
        return headImgPath;
    }

    public double getWallet() {
        return wallet;
    }

    public String getAddress() {
        return address;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getDefaultPhone() {
        return defaultPhone;
    }
}
