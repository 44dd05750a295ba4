package com.velvalix.mobile.constant;

public class Params {
    /**
     * Scheme, host and port with no trailing slash: the position server, from the system property
     * velvalix.host.
     */
    public static final String HOST = System.getProperty("velvalix.host", "http://203.0.113.18:9900");

    /**
     * The version-check and registration server, from the system property velvalix.serviceHost.
     */
    public static final String SERVICE_HOST = System.getProperty("velvalix.serviceHost", "http://203.0.113.10:9900");
}
