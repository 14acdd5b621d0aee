/*
 * Wraps an address in two parts: contact data (id, name, phone, default flag) and a location split
 * into province, city, county and address line. Every level implements Serializable, so the whole
 * object can travel in an Intent extra or a Bundle.
 */
package net.elnofen.communityclient.shop.Bean;

import java.io.Serializable;

public class ShopAddressBean implements Serializable {
    private AddressDTO address;
    private AddressVoDTO addressVo;

    public AddressDTO getAddress() {
        return address;
    }

    public AddressVoDTO getAddressVo() {
        return addressVo;
    }

    public static class AddressDTO implements Serializable {
        private String id;
        private String contactName;
        private String phoneNumber;
        /**
         * Default marker held as an int, not a boolean. Callers compare its value; this bean does
         * not interpret it.
         */
        private int isDefault;

        public String getId() {
            return id;
        }

        public String getContactName() {
            return contactName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public int getIsDefault() {
            return isDefault;
        }
    }

    public static class AddressVoDTO implements Serializable {
        private String province;
        private String city;
        private String county;
        private String address;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCounty() {
            return county;
        }

        public String getAddress() {
            return address;
        }
    }
}
