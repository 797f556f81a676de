/*
 * Extends the base response with a password timestamp held as a long and a date held as a string,
 * both exposed through plain getters and setters.
 */
package com.talbebex.services.pojo;

public class VerifyPasswordResponse extends BaseResponse {
    private long passwdtime;
    private String date;

    public String getDate() {
        return date;
    }

    public long getPasswdtime() {
        return passwdtime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPasswdtime(long passwdtime) {
        this.passwdtime = passwdtime;
    }
}
