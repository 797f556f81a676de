package com.talbebex.services.pojo;

/**
 * Reply of the dictionary endpoint by category; nothing reads its fields.
 */
public class DictionaryNewResponse extends BaseResponse {
}
