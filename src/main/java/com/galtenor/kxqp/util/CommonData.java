package com.galtenor.kxqp.util;

/**
 * Shared constants: the addresses of the app's server and web pages.
 */
public class CommonData {
    /**
     * Base address of the app's server, a setting: the system property "multiaid.server", by
     * default the local server on this machine.
     */
    public static final String SERVER = System.getProperty("multiaid.server", "http://localhost:8321");

    public static final String USER_STATUS = "USER_STATUS";

    // cloud phone
    public static final String CLOUD_APP_DATA_URL = SERVER + "/cloud/app_data";
    public static final String CLOUD_ENGINE_URL = SERVER + "/cloud/engine";
    public static final String CLOUD_PHONE_TUTORIAL_MAJIA = SERVER + "/page/cloud_phone_tutorial_majia";
}
