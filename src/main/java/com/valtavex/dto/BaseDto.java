/*
 * Common reply envelope filled by Gson: "result" becomes code and "desc" becomes msg, with code 1
 * meaning success and 3 meaning a login code is required.
 */
package com.valtavex.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseDto implements Serializable {
    private static final long serialVersionUID = -8171864331831229264L;
    @SerializedName("result")
    public int code;
    @SerializedName("desc")
    public String msg;

    public boolean isSucceeded() {
        return code == 1;
    }
    
    public boolean isNeedLoginCode() {
        return code == 3 ;
    }

}
