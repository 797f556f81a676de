/*
 * Declares the backend's Retrofit HTTP endpoints as blocking methods that return parsed response
 * objects. Request classes reach the interface through getService() and call one method inside
 * loadDataFromNetwork. Most legacy calls go to /mobile/licMobile, where the operation is chosen by
 * a fixed act query in the path and the @Query values are appended after it. The V2 calls put an
 * api segment at the front of the path and address .json resources. Every path starts with a
 * slash, so Retrofit resolves it against the host of the base URL and drops any path the base URL
 * has.
 */
package com.talbebex.services;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.QueryName;

import com.talbebex.services.pojo.AndroidConfigResponse;
import com.talbebex.services.pojo.AolApplicationInitResponse;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.CreateDeviceResponseV2;
import com.talbebex.services.pojo.DictionaryNewResponse;
import com.talbebex.services.pojo.DictionaryResponse;
import com.talbebex.services.pojo.EncryptPasswordResponse;
import com.talbebex.services.pojo.GetClosestDnsResponse;
import com.talbebex.services.pojo.GetDeviceControlPageResponse;
import com.talbebex.services.pojo.GetDeviceResponseV2;
import com.talbebex.services.pojo.GetServicesResponse;
import com.talbebex.services.pojo.InitResponse;
import com.talbebex.services.pojo.InitResponseV2;
import com.talbebex.services.pojo.ProfileResponse;
import com.talbebex.services.pojo.ProfileResponseV2;
import com.talbebex.services.pojo.SerialResponse;
import com.talbebex.services.pojo.SetupConnectionRawResponse;
import com.talbebex.services.pojo.UsageResponse;
import com.talbebex.services.pojo.VerifyPasswordResponse;

import java.util.List;
import java.util.Map;

public interface MobileService {
    @GET("/aol_application_init?fmt=json")
    AolApplicationInitResponse aolApplicationInit(@Query("platform") String platform,
                                                  @Query("email") String email);

    /**
     * Uses the same URL as dictionaryNew; this variant sends the hardware id as hwid and parses
     * the reply into a DictionaryResponse.
     */
    @GET("/dictionary?fmt=json")
    DictionaryResponse dictionary(@Query("appid") String appId,
                                  @Query("email") String email,
                                  @Query("hwid") String hwid);

    /**
     * Sends a category instead of hwid and parses into a DictionaryNewResponse, so choosing the
     * method picks both the query and the shape of the response.
     */
    @GET("/dictionary?fmt=json")
    DictionaryNewResponse dictionaryNew(@Query("appid") String appId,
                                        @Query("email") String email,
                                        @Query("category") String category);

    /**
     * Checks a password that is already encrypted; the act value in the path selects the operation
     * on the shared licMobile endpoint.
     */
    @GET("/mobile/licMobile?act=verify_password")
    VerifyPasswordResponse verifyPassword(@Query("appid") String appId,
                                          @Query("email") String email,
                                          @Query("encrypted_password")String encryptedPassword);

    /**
     * Sends the password exactly as it is passed and reads the reply as an
     * EncryptPasswordResponse.
     */
    @GET("/mobile/licMobile?act=encrypt_password")
    EncryptPasswordResponse encryptPassword(@Query("appid") String appId,
                                            @Query("email") String email,
                                            @Query("password") String password);

    @GET("/{api}/system/encrypt_password.json")
    EncryptPasswordResponse encryptPasswordV2(@Path("api") String api,
                                              @Query("appid") String appId,
                                              @Query("email") String email,
                                              @Query("cleartext_password") String cleartextPassword);

    /**
     * Mind the argument order: the new encrypted password comes before the old one and binds to
     * encrypted_new_password, while the old one binds to encrypted_password.
     */
    @GET("/mobile/licMobile?act=change_password")
    VerifyPasswordResponse changePassword(@Query("appid") String appId,
                                          @Query("email") String email,
                                          @Query("encrypted_new_password") String newPassword,
                                          @Query("encrypted_password") String oldPassword);

    /**
     * Sends the credentials with the current devid and devname, together with old_device_id.
     */
    @GET("/mobile/licMobile?act=swap")
    BaseResponse swap(@Query("appid") String appId,
                      @Query("email") String email,
                      @Query("encrypted_password") String encryptedPassword,
                      @Query("devid") String devId,
                      @Query("devname") String devName,
                      @Query("old_device_id") String oldDeviceId);

    /**
     * Takes the same arguments as swap, minus old_device_id.
     */
    @GET("/mobile/licMobile?act=register")
    BaseResponse register(@Query("appid") String appId,
                          @Query("email") String email,
                          @Query("encrypted_password") String encryptedPassword,
                          @Query("devid") String devId,
                          @Query("devname") String devName);

    @POST("/mobile/licMobile?act=purchase")
    @FormUrlEncoded
    BaseResponse purchase(@Field("appid") String appId,
                          @Field("email") String email,
                          @Field("encrypted_password") String encryptedPassword,
                          @Field("devid") String devId,
                          @Field("sku") String sku,
                          @Field("android_purchase_data") String android_purchase_data,
                          @Field("android_data_signature") String android_data_signature);

    /**
     * Needs only the app id and the email, with no password.
     */
    @GET("/mobile/licMobile?act=reset_password")
    BaseResponse resetPassword(@Query("appid") String appId,
                               @Query("email") String email);

    /**
     * Full overload of init: serverListVersion is a primitive int and is always sent, while a null
     * ovpn_android or oldIp is left out because Retrofit skips null query values.
     */
    @GET("/mobile/licMobile?act=init")
    InitResponse init(@Query("appid") String appId,
                      @Query("ovpn_android") Integer ovpn_android,
                      @Query("server_list_version") int serverListVersion,
                      @Query("old_ip") String oldIp);

    /**
     * Shorter overload of the same endpoint that sends no server_list_version or old_ip.
     */
    @GET("/mobile/licMobile?act=init")
    InitResponse init(@Query("appid") String appId,
            @Query("ovpn_android") Integer ovpn_android);

    /**
     * Sends the encrypted credentials along with devid and devname under act=devname.
     */
    @GET("/mobile/licMobile?act=devname")
    BaseResponse devName(@Query("appid") String appId,
                         @Query("email") String email,
                         @Query("encrypted_password") String encryptedPassword,
                         @Query("devid") String deviceId,
                         @Query("devname") String deviceName);

    /**
     * This overload adds the header api-version: 2 to every call; ProfileRequestOld uses it.
     */
    @GET("/mobile/licMobile?act=profile")
    @Headers("api-version: 2")
    ProfileResponse profile(@Query("email") String email,
                            @Query("encrypted_password") String encryptedPassword,
                            @Query("devid") String deviceId,
                            @Query("appid") String appId);

    /**
     * Overload without the header that also sends license_number; ProfileRequest passes null for
     * an empty stored number, so the parameter is omitted.
     */
    @GET("/mobile/licMobile?act=profile")
    ProfileResponse profile(@Query("email") String email,
                            @Query("encrypted_password") String encryptedPassword,
                            @Query("devid") String deviceId,
                            @Query("appid") String appId,
                            @Query("license_number") String licenseNumber);

    /**
     * Sends the same four values as getDeviceControlPage, under act=getserial.
     */
    @GET("/mobile/licMobile?act=getserial")
    SerialResponse getSerial(@Query("appid") String appId,
                             @Query("email") String email,
                             @Query("encrypted_password") String encryptedPassword,
                             @Query("devid") String deviceId);

    /**
     * There is no fixed query in this path, unlike the licMobile calls, so only the six given
     * parameters are sent and any null ones are omitted.
     */
    @GET("/android/config")
    AndroidConfigResponse config(@Query("appid") String appId,
                                 @Query("email") String email,
                                 @Query("encrypted_password") String encryptedPassword,
                                 @Query("devid") String deviceId,
                                 @Query("ovpn_android") Integer ovpn_android,
                                 @Query("vpnhost") String vpnhost);

    /**
     * The span value is a primitive int and is always sent, whereas serial and spanflag are
     * dropped when they are null.
     */
    @GET("/mobile/licMobile?act=usage")
    UsageResponse usage(@Query("appid") String appId,
                        @Query("email") String email,
                        @Query("encrypted_password") String encryptedPassword,
                        @Query("devid") String deviceId,
                        @Query("serial") String serialFile,
                        @Query("spanflag") String span_flag,
                        @Query("span") int dateAddition);

    /**
     * Takes no arguments; the request consists of the fixed act=get_closest_dns query alone.
     */
    @GET("/mobile/licMobile?act=get_closest_dns")
    GetClosestDnsResponse getClosestDns();

    @GET("/mobile/licMobile?act=get_device_control_page")
    GetDeviceControlPageResponse getDeviceControlPage(@Query("appid") String appId,
                                                      @Query("email") String email,
                                                      @Query("encrypted_password") String encryptedPassword,
                                                      @Query("devid") String deviceId);

    @GET("/setup_connection")
    SetupConnectionRawResponse setupConnection(@Query("appid") String appId,
                                               @Query("email") String email,
                                               @Query("encrypted_password") String encryptedPassword,
                                               @Query("devid") String deviceId,
                                               @Query("ovpn_android") Integer ovpn_android,
                                               @Query("vpnhost") String vpnhost,
                                               @Query("server_list_version") int serverListVersion,
                                               @Query("old_ip") String oldIp,
                                               @QueryMap Map<String, String> services);

    @GET("/service/set")
    BaseResponse setServices(@Query("appid") String appId,
                             @Query("email") String email,
                             @Query("devid") String deviceId,
                             @QueryName(encoded = true) List<String> adultAdBlockingParam);

    /**
     * V2 init: the api argument fills the first path segment and only appid is sent.
     */
    @GET("/{api}/system/init.json")
    InitResponseV2 initV2(@Path("api") String api,
                          @Query("appid") String appId);

    /**
     * A form POST whose field names use brackets, data[hwid] and data[device_name]; the
     * encryptedPassword argument goes in the field named password.
     */
    @POST("/{api}/device/create.json")
    @FormUrlEncoded
    CreateDeviceResponseV2 deviceCreateV2(@Path("api") String api,
                                          @Field("appid") String appId,
                                          @Field("email") String email,
                                          @Field("password") String encryptedPassword,
                                          @Field("data[hwid]") String devId,
                                          @Field("data[device_name]") String devName);

    /**
     * Both api and hwid are path segments, so an hwid of "abc" yields /{api}/device/get/abc.json,
     * and the credentials go in the query.
     */
    @GET("/{api}/device/get/{hwid}.json")
    GetDeviceResponseV2 deviceGetV2(@Path("api") String api,
                                    @Path("hwid") String hwid,
                                    @Query("email") String email,
                                    @Query("password") String password,
                                    @Query("appid") String appId);

    /**
     * A form POST: the credentials go in user[email] and user[password], and clusterId is sent as
     * data[name].
     */
    @POST("/{api}/profile/create.json")
    @FormUrlEncoded
    ProfileResponseV2 profileCreateV2(@Path("api") String api,
                                      @Field("appid") String appId,
                                      @Field("user[email]") String emailAddress,
                                      @Field("user[password]") String encryptedPassword,
                                      @Field("data[name]") String clusterId);

    /**
     * Overload that sends a password along with the email.
     */
    @GET("/{api}/profile/get.json")
    ProfileResponseV2 profileGetV2(@Path("api") String api,
                                      @Query("email") String emailAddress,
                                      @Query("password") String password,
                                      @Query("appid") String appId);

    /**
     * Fetches the same resource using only the email and appid.
     */
    @GET("/{api}/profile/get.json")
    ProfileResponseV2 profileGetV2(@Path("api") String api,
                                   @Query("email") String emailAddress,
                                   @Query("appid") String appId);

    /**
     * Called by GetServicesRequest.loadDataFromNetwork with the session's app id, email and device
     * id.
     */
    @GET("/service/get")
    GetServicesResponse getServices(@Query("appid") String appId,
                                    @Query("email") String email,
                                    @Query("devid") String deviceId);

    /**
     * Sends os, serial and version together with the app id under act=update.
     */
    @GET("/mobile/licMobile?act=update")
    BaseResponse update(@Query("appid") String appId,
                        @Query("os") String os,
                        @Query("serial") String serial,
                        @Query("version") String version);

    @POST("/mobile/licMobile?act=log_vpn_error")
    BaseResponse logVpnError(@Query("appid") String appId,
                             @Query("devid") String devid,
                             @Query("distributor") String distributor,
                             @Query("email") String email,
                             @Query("osname") String osname,
                             @Query("osversion") String osversion,
                             @Query("clientversion") String clientversion,
                             @Query("clientip") String clientip,
                             @Body String errorInfo);

}
