package com.velvalix.mobile.constant;

public class Params {
    /**
     * Scheme, host and port with no trailing slash.
     */
    public static final String HOST = "http://203.0.113.18:9900";
}
