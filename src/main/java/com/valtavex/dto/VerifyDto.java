/*
 * Verification-code reply, where the "captcha" field is read into verifyCode.
 */
package com.valtavex.dto;

import com.google.gson.annotations.SerializedName;

public class VerifyDto extends BaseDto {
    private static final long serialVersionUID = 1L;
    @SerializedName("captcha")
    public String verifyCode;
}
