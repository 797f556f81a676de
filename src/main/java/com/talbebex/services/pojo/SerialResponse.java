package com.talbebex.services.pojo;

/**
 * Reply of getserial: the device serial that usage and update requests send back.
 */
public class SerialResponse extends BaseResponse {
    private String serial;

    public String getSerial() {
        return serial;
    }
}
