/*
 * Login reply: the "data" object maps to a User, while the customer code and token arrive as
 * separate top-level fields.
 */
package com.valtavex.dto;

import com.valtavex.module.User;
import com.google.gson.annotations.SerializedName;

public class LoginUser extends BaseDto {
    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    public User user;    
    @SerializedName("cust_code")
    public String userId;
    public String token;
}
