/*
 * Models a device lookup reply nested as data.device, adding partner login, a swapped flag and a
 * services string to the name and hardware id. Any level of the nesting is null when the reply
 * lacks it.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

public class GetDeviceResponseV2 extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private Device device;

        public Device getDevice() {
            return device;
        }

        public void setDevice(Device device) {
            this.device = device;
        }
    }

    public static class Device {
        @SerializedName("device_name")
        private String deviceName;
        /**
         * The uppercase "HWID" key matches the one in CreateDeviceResponseV2.
         */
        @SerializedName("HWID")
        private String hwid;
        @SerializedName("partner_login")
        private String partnerLogin;
        /**
         * Boxed, so the value is null rather than 0 when the key is absent.
         */
        private Integer swapped;
        /**
         * Kept as one unparsed string.
         */
        private String services;

        public String getDeviceName() {
            return deviceName;
        }

        public String getHWID() {
            return hwid;
        }

        public String getPartnerLogin() {
            return partnerLogin;
        }

        public String getServices() {
            return services;
        }

        public Integer getSwapped() {
            return swapped;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setHWID(String hwid) {
            this.hwid = hwid;
        }

        public void setPartnerLogin(String partnerLogin) {
            this.partnerLogin = partnerLogin;
        }

        public void setServices(String services) {
            this.services = services;
        }

        public void setSwapped(Integer swapped) {
            this.swapped = swapped;
        }
    }
}
