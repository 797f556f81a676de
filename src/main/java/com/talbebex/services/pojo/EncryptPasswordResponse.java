package com.talbebex.services.pojo;

/**
 * The field name matches the JSON key "encrypted_password"; the accessors use camelCase.
 */
public class EncryptPasswordResponse extends BaseResponse {
    private String encrypted_password;

    public String getEncryptedPassword() {
        return encrypted_password;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encrypted_password = encryptedPassword;
    }
}
