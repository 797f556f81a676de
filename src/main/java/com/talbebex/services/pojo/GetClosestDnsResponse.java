package com.talbebex.services.pojo;

/**
 * Reply of get_closest_dns; nothing reads its fields.
 */
public class GetClosestDnsResponse extends BaseResponse {
}
