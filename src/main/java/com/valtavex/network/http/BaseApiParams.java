package com.valtavex.network.http;

/**
 * Http请求基础参数.
 *
 */
public interface BaseApiParams {
    /**
     * The constant of parameter page.
     */
    public static final String PARAM_PAGE = "page";

    /**
     * The constant of parameter pagesize.
     */
    public static final String PARAM_PAGE_SIZE = "pagesize";

    /**
     * The constant of parameter keyword.
     */
    public static final String PARAM_KEYWORD = "keyword";
    
    /**
     * The constant of parameter token.
     */
    public static final String PARAM_TOKEN = "token";

    public static final String PARAM_USER_ID = "user_id";
    
    /**
     * The constant of parameter username.
     */
    public static final String PARAM_USERNAME = "username";

    /**
     * The constant of parameter password.
     */
    public static final String PARAM_PASSWORD = "password";
}
