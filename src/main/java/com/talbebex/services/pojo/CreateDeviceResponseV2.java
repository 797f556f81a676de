/*
 * Models a device-creation reply nested as data.device, where the device carries the hardware id,
 * name and two timestamps. The same data.device path appears in GetDeviceResponseV2, but each
 * class has its own Device type.
 */
package com.talbebex.services.pojo;

import com.google.gson.annotations.SerializedName;

public class CreateDeviceResponseV2 extends BaseResponse {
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
        /**
         * The JSON key is uppercase "HWID", and the getter and setter use that spelling.
         */
        @SerializedName("HWID")
        private String hwid;
        @SerializedName("device_name")
        private String deviceName;
        /**
         * Both timestamps stay as unparsed strings.
         */
        @SerializedName("updated_at")
        private String updatedAt;
        @SerializedName("created_at")
        private String createdAt;

        public String getCreatedAt() {
            return createdAt;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getHWID() {
            return hwid;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setHWID(String hwid) {
            this.hwid = hwid;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }
    }
}
