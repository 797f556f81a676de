package com.talbebex.services;

import a3.a_2;
import a3.c_2;
import a3.e_2;
import a3.f_2;
import a3.k_2;
import a3.o_2;
import a3.s_2;
import a3.t_2;
import a3.u_2;
import a3.v_2;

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

/**
 * Endpoint definitions for the mobile backend. The annotation on each method picks the HTTP verb
 * and path; parameter annotations pick a query, path, form, header or body part. Several paths
 * exist in two generations, the licMobile "act=" style and the "/{api}/...json" style with the API
 * segment as a path parameter.
 */
public interface MobileService {
    @f_2("/aol_application_init?fmt=json")
    AolApplicationInitResponse aolApplicationInit(@t_2("platform") String platform,
                                                  @t_2("email") String email);

    /**
     * Uses the same path as dictionaryNew; only the third query parameter, hwid or category,
     * differs.
     */
    @f_2("/dictionary?fmt=json")
    DictionaryResponse dictionary(@t_2("appid") String appId,
                                  @t_2("email") String email,
                                  @t_2("hwid") String hwid);

    @f_2("/dictionary?fmt=json")
    DictionaryNewResponse dictionaryNew(@t_2("appid") String appId,
                                        @t_2("email") String email,
                                        @t_2("category") String category);

    @f_2("/mobile/licMobile?act=verify_password")
    VerifyPasswordResponse verifyPassword(@t_2("appid") String appId,
                                          @t_2("email") String email,
                                          @t_2("encrypted_password")String encryptedPassword);

    @f_2("/mobile/licMobile?act=encrypt_password")
    EncryptPasswordResponse encryptPassword(@t_2("appid") String appId,
                                            @t_2("email") String email,
                                            @t_2("password") String password);

    /**
     * A V2 form in which the server encrypts a cleartext password; api fills the first path
     * segment.
     */
    @f_2("/{api}/system/encrypt_password.json")
    EncryptPasswordResponse encryptPasswordV2(@s_2("api") String api,
                                              @t_2("appid") String appId,
                                              @t_2("email") String email,
                                              @t_2("cleartext_password") String cleartextPassword);

    @f_2("/mobile/licMobile?act=change_password")
    VerifyPasswordResponse changePassword(@t_2("appid") String appId,
                                          @t_2("email") String email,
                                          @t_2("encrypted_new_password") String newPassword,
                                          @t_2("encrypted_password") String oldPassword);

    @f_2("/mobile/licMobile?act=swap")
    BaseResponse swap(@t_2("appid") String appId,
                      @t_2("email") String email,
                      @t_2("encrypted_password") String encryptedPassword,
                      @t_2("devid") String devId,
                      @t_2("devname") String devName,
                      @t_2("old_device_id") String oldDeviceId);

    @f_2("/mobile/licMobile?act=register")
    BaseResponse register(@t_2("appid") String appId,
                          @t_2("email") String email,
                          @t_2("encrypted_password") String encryptedPassword,
                          @t_2("devid") String devId,
                          @t_2("devname") String devName);

    /**
     * POST with a form-encoded body, so the purchase data and signature travel in the body rather
     * than in the URL.
     */
    @o_2("/mobile/licMobile?act=purchase")
    @e_2
    BaseResponse purchase(@c_2("appid") String appId,
                          @c_2("email") String email,
                          @c_2("encrypted_password") String encryptedPassword,
                          @c_2("devid") String devId,
                          @c_2("sku") String sku,
                          @c_2("android_purchase_data") String android_purchase_data,
                          @c_2("android_data_signature") String android_data_signature);

    @f_2("/mobile/licMobile?act=reset_password")
    BaseResponse resetPassword(@t_2("appid") String appId,
                               @t_2("email") String email);

    /**
     * The two init overloads share one path; this one also sends the server list version and the
     * previous IP.
     */
    @f_2("/mobile/licMobile?act=init")
    InitResponse init(@t_2("appid") String appId,
                      @t_2("ovpn_android") Integer ovpn_android,
                      @t_2("server_list_version") int serverListVersion,
                      @t_2("old_ip") String oldIp);

    @f_2("/mobile/licMobile?act=init")
    InitResponse init(@t_2("appid") String appId,
            @t_2("ovpn_android") Integer ovpn_android);

    @f_2("/mobile/licMobile?act=devname")
    BaseResponse devName(@t_2("appid") String appId,
                         @t_2("email") String email,
                         @t_2("encrypted_password") String encryptedPassword,
                         @t_2("devid") String deviceId,
                         @t_2("devname") String deviceName);

    /**
     * Adds an "api-version: 2" header. It differs from the next overload only by that header and
     * the license_number parameter.
     */
    @f_2("/mobile/licMobile?act=profile")
    @k_2("api-version: 2")
    ProfileResponse profile(@t_2("email") String email,
                            @t_2("encrypted_password") String encryptedPassword,
                            @t_2("devid") String deviceId,
                            @t_2("appid") String appId);

    @f_2("/mobile/licMobile?act=profile")
    ProfileResponse profile(@t_2("email") String email,
                            @t_2("encrypted_password") String encryptedPassword,
                            @t_2("devid") String deviceId,
                            @t_2("appid") String appId,
                            @t_2("license_number") String licenseNumber);

    @f_2("/mobile/licMobile?act=getserial")
    SerialResponse getSerial(@t_2("appid") String appId,
                             @t_2("email") String email,
                             @t_2("encrypted_password") String encryptedPassword,
                             @t_2("devid") String deviceId);

    @f_2("/android/config")
    AndroidConfigResponse config(@t_2("appid") String appId,
                                 @t_2("email") String email,
                                 @t_2("encrypted_password") String encryptedPassword,
                                 @t_2("devid") String deviceId,
                                 @t_2("ovpn_android") Integer ovpn_android,
                                 @t_2("vpnhost") String vpnhost);

    @f_2("/mobile/licMobile?act=usage")
    UsageResponse usage(@t_2("appid") String appId,
                        @t_2("email") String email,
                        @t_2("encrypted_password") String encryptedPassword,
                        @t_2("devid") String deviceId,
                        @t_2("serial") String serialFile,
                        @t_2("spanflag") String span_flag,
                        @t_2("span") int dateAddition);

    /**
     * Takes no parameters; the closest DNS is chosen on the server side.
     */
    @f_2("/mobile/licMobile?act=get_closest_dns")
    GetClosestDnsResponse getClosestDns();

    @f_2("/mobile/licMobile?act=get_device_control_page")
    GetDeviceControlPageResponse getDeviceControlPage(@t_2("appid") String appId,
                                                      @t_2("email") String email,
                                                      @t_2("encrypted_password") String encryptedPassword,
                                                      @t_2("devid") String deviceId);

    /**
     * Besides the fixed query parameters, each map entry becomes one extra query parameter, such
     * as services[id]=on.
     */
    @f_2("/setup_connection")
    SetupConnectionRawResponse setupConnection(@t_2("appid") String appId,
                                               @t_2("email") String email,
                                               @t_2("encrypted_password") String encryptedPassword,
                                               @t_2("devid") String deviceId,
                                               @t_2("ovpn_android") Integer ovpn_android,
                                               @t_2("vpnhost") String vpnhost,
                                               @t_2("server_list_version") int serverListVersion,
                                               @t_2("old_ip") String oldIp,
                                               @u_2 Map<String, String> services);

    /**
     * encoded = true sends the list items as written, without further escaping, so the caller must
     * pass them already encoded.
     */
    @f_2("/service/set")
    BaseResponse setServices(@t_2("appid") String appId,
                             @t_2("email") String email,
                             @t_2("devid") String deviceId,
                             @v_2(encoded = true) List<String> adultAdBlockingParam);

    @f_2("/{api}/system/init.json")
    InitResponseV2 initV2(@s_2("api") String api,
                          @t_2("appid") String appId);

    @o_2("/{api}/device/create.json")
    @e_2
    CreateDeviceResponseV2 deviceCreateV2(@s_2("api") String api,
                                          @c_2("appid") String appId,
                                          @c_2("email") String email,
                                          @c_2("password") String encryptedPassword,
                                          @c_2("data[hwid]") String devId,
                                          @c_2("data[device_name]") String devName);

    /**
     * The hwid fills a path segment, so it has to be usable inside a URL path.
     */
    @f_2("/{api}/device/get/{hwid}.json")
    GetDeviceResponseV2 deviceGetV2(@s_2("api") String api,
                                    @s_2("hwid") String hwid,
                                    @t_2("email") String email,
                                    @t_2("password") String password,
                                    @t_2("appid") String appId);

    @o_2("/{api}/profile/create.json")
    @e_2
    ProfileResponseV2 profileCreateV2(@s_2("api") String api,
                                      @c_2("appid") String appId,
                                      @c_2("user[email]") String emailAddress,
                                      @c_2("user[password]") String encryptedPassword,
                                      @c_2("data[name]") String clusterId);

    /**
     * The two profileGetV2 overloads differ only by the password parameter.
     */
    @f_2("/{api}/profile/get.json")
    ProfileResponseV2 profileGetV2(@s_2("api") String api,
                                      @t_2("email") String emailAddress,
                                      @t_2("password") String password,
                                      @t_2("appid") String appId);

    @f_2("/{api}/profile/get.json")
    ProfileResponseV2 profileGetV2(@s_2("api") String api,
                                   @t_2("email") String emailAddress,
                                   @t_2("appid") String appId);

    @f_2("/service/get")
    GetServicesResponse getServices(@t_2("appid") String appId,
                                    @t_2("email") String email,
                                    @t_2("devid") String deviceId);

    @f_2("/mobile/licMobile?act=update")
    BaseResponse update(@t_2("appid") String appId,
                        @t_2("os") String os,
                        @t_2("serial") String serial,
                        @t_2("version") String version);

    /**
     * POST in which the metadata goes in the query and the JSON error list goes in the request
     * body.
     */
    @o_2("/mobile/licMobile?act=log_vpn_error")
    BaseResponse logVpnError(@t_2("appid") String appId,
                             @t_2("devid") String devid,
                             @t_2("distributor") String distributor,
                             @t_2("email") String email,
                             @t_2("osname") String osname,
                             @t_2("osversion") String osversion,
                             @t_2("clientversion") String clientversion,
                             @t_2("clientip") String clientip,
                             @a_2 String errorInfo);

}
