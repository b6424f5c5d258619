/*
 * One driver evaluation as the server sends it, mapping the evaluator, date, text and star level
 * from the evaluation_* JSON fields.
 */
package com.valtavex.module;

import com.google.gson.annotations.SerializedName;

public class Comment extends BaseModule {

    private static final long serialVersionUID = 357655576601014842L;

    @SerializedName("evaluationb_by")
    public String userName;
    @SerializedName("evaluation_date")
    public String commentTime;
    @SerializedName("evaluation_desc")
    public String content;
    @SerializedName("evaluation_level")
    public float ratingStar;

    /**
     * Has no SerializedName, so Gson fills it only from a key named exactly driverId.
     */
    public String driverId;
}
