package com.talbebex.services.pojo;

/**
 * Reply of the V2 init endpoint; nothing reads its fields.
 */
public class InitResponseV2 extends BaseResponse {
}
