/*
 * Groups a device, an init and a profile V2 response in one object with its own status fields.
 * Nothing in this class fills them, so any of the three can be null.
 */
package com.talbebex.services.pojo;

public class CheckRegistrationData extends BaseResponse {
    private GetDeviceResponseV2 getDeviceResponse;
    private InitResponseV2 initResponse;
    private ProfileResponseV2 profileResponse;

    public GetDeviceResponseV2 getGetDeviceResponse() {
        return getDeviceResponse;
    }

    public InitResponseV2 getInitResponse() {
        return initResponse;
    }

    public ProfileResponseV2 getProfileResponse() {
        return profileResponse;
    }

    public void setGetDeviceResponse(GetDeviceResponseV2 getDeviceResponse) {
        this.getDeviceResponse = getDeviceResponse;
    }

    public void setInitResponse(InitResponseV2 initResponse) {
        this.initResponse = initResponse;
    }

    public void setProfileResponse(ProfileResponseV2 profileResponse) {
        this.profileResponse = profileResponse;
    }
}
