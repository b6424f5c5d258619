/*
 * Customer profile, stored as JSON in preferences by LoginApis. It also holds the display helpers
 * for a masked mobile number and for gender.
 */
package com.valtavex.module;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class User extends BaseModule {

    private static final long serialVersionUID = 357655576601014842L;

    public String token;
    public String mobile;
    @SerializedName("custname")
    public String name;
    @SerializedName("sex")
    public String gender;
    public String tel;
    @SerializedName("address")
    public String address;
    @SerializedName("balance")
    public String balance;
    public long createTime;
    
    /**
     * Null, empty or up-to-11-character values are returned unchanged. Longer values keep their
     * first 7 characters followed by "***", so a 13-character value shows as 7 characters plus
     * ***.
     */
    public String getFormatMobile() {
        String formatMobile;
        if (TextUtils.isEmpty(mobile)) {
            formatMobile = mobile;
        } else if (mobile.length() <= 11) {
            formatMobile = mobile;
        } else {
            formatMobile = mobile.substring(0, 7) + "***";
        }
        return formatMobile;
    }
    
    /**
     * Any gender other than exactly "女", including null, counts as male.
     */
    public boolean isMale() {
        return gender == null ? true : gender.equals("女") == false;
    }
}
