package com.torvavan;

/**
 * Base URLs of the recharge server, tried in this order. Each ends with a separator so that an
 * endpoint name can be appended. JSON_URL is replaced at run time by the server that answered.
 */
public class Config {
    /**
     * Every request reads this field when it is sent, so a reassignment applies to all later
     * requests.
     */
    public static String JSON_URL = "http://localhost:8085/json/";
    public static String BASE_URL = "http://localhost:8085/base/";
    public static String NEW_URL = "http://localhost:8085/new/";
    public static String TEMP_URL = "http://localhost:8085/temp/";
}
