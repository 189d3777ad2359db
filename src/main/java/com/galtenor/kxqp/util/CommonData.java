package com.galtenor.kxqp.util;

/**
 * Shared constants: the key of the protocol AES, the keys of the user preferences (USERINFO) and
 * the addresses of the app's server and web pages.
 */
public class CommonData {
    /**
     * Base address of the app's server, a setting: the system property "multiaid.server", by
     * default the local server on this machine.
     */
    public static final String SERVER = System.getProperty("multiaid.server", "http://localhost:8321");

    public static final String AESKey = "mUltiAid@2207key";

    public static final String USER_STATUS = "USER_STATUS";
    public static final String USER_PHONENUMBER = "USER_PHONENUMBER";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_EMAIL = "USER_EMAIL";

    public static String androidId = "";
    public static boolean DEBUG_AD_LOG = false;

    // account
    public static final String LOGIN_URL = SERVER + "/account/login";
    public static final String SMS_CODE_URL = SERVER + "/account/sms_code";
    public static final String registerUrl = SERVER + "/account/register";
    public static final String BOUND_PHONE_URL = SERVER + "/account/bind_phone";
    public static final String EMAIL_IDENTIFY_URL = SERVER + "/account/email_code";
    public static final String BIND_EMAIL_PHONE_URL = SERVER + "/account/change_phone";
    public static final String CANCELLATION_RUL = SERVER + "/account/cancel";
    public static final String GETBACKPWD_URL = SERVER + "/account/reset_pwd";

    // user id and folder services (Retrofit base addresses end with '/')
    public static final String userIconServerHostUrlSsl = SERVER + "/user/";
    public static final String folderHostUrlSsl = SERVER + "/folder/";

    // component updates
    public static final String UPDATE_LIST_URL = SERVER + "/update/list";
    public static final String APP_UPDATE_URL = SERVER + "/update/app";

    // purchase
    public static final String MY_TICKET_URL = SERVER + "/pay/tickets";
    public static final String CHECK_PAY_URL = SERVER + "/pay/check";
    public static final String switchDeviceUrl = SERVER + "/pay/switch_device";
    public static final String diffloginUidUrl = SERVER + "/pay/difflogin_uid";
    public static final String ONE_YUAN_GET_VIP_URL = SERVER + "/pay/one_yuan";
    public static final String ONE_YUAN_GET_VIP_URL_MAJIA = SERVER + "/pay/one_yuan_majia";
    public static final String VIP_PRICE_URL = SERVER + "/pay/price";
    public static final String PAY_CONFIG_URL = SERVER + "/pay/config";
    public static final String CREATE_ORDER_URL = SERVER + "/pay/create_order";
    public static final String FREE_TRIAL_URL = SERVER + "/pay/free_trial";
    public static final String CYCLE_PAY_RULES_URL = SERVER + "/pay/cycle_rules";
    public static final String SCRAP_RANDOM_COUPON_URL = SERVER + "/pay/random_coupon";

    // feedback
    public static final String GET_IMAGE_UPLOAD_INFO_URL = SERVER + "/feedback/upload_info";
    public static final String USERFEEDBACK_URL = SERVER + "/feedback/submit";
    public static final String REDUCTION_FEEDBACK_URL = SERVER + "/feedback/reduction";
    public static final String FEEDBACK_RECORD_URL = SERVER + "/feedback/records";
    public static final String CUSTOMER_SERVICE_URL = SERVER + "/feedback/service";

    // 32/64-bit assistant
    public static final String ASSISTANT_INFO_URL = SERVER + "/assistant/info";
    public static final String ABI_PACKAGES_URL = SERVER + "/assistant/packages";

    // the app's upgrade
    public static final String UPGRADE_URL = SERVER + "/upgrade/check";

    // the app's ad config
    public static final String AD_CONFIG_URL = SERVER + "/ad/config";
    // the home grid's promotion icons
    public static final String ACTIVITY_ICON_URL = SERVER + "/ad/activity_icons";

    // debug
    public static final String DEBUG_LOG_URL = SERVER + "/debug/log";

    // web pages
    public static final String APP_SERVICE_PROTOCOL_URL = SERVER + "/page/service_protocol";
    public static final String APP_COMMENT_URL = SERVER + "/page/comment";
    public static final String PRIVACY_17_URL = SERVER + "/page/privacy";
    public static final String CHILDREN_PRIVACY_URL = SERVER + "/page/children_privacy";
    public static final String PRIVACY_SUMMARY_URL = SERVER + "/page/privacy_summary";
    public static final String PRIVACY_SUMMARY_MAJIA_URL = SERVER + "/page/privacy_summary_majia";
    public static final String SDK_DESCRIPTION_URL = SERVER + "/page/sdk_description";
    public static final String MJB_SDK_DESCRIPTION_URL = SERVER + "/page/sdk_description_majia";
    public static final String DEVICE_PERMISSION_URL = SERVER + "/page/device_permission";
    public static final String MJB_DEVICE_PERMISSION_URL = SERVER + "/page/device_permission_majia";
    public static final String IN_COLLECTION_URL = SERVER + "/page/info_collection";
    public static final String MJB_IN_COLLECTION_URL = SERVER + "/page/info_collection_majia";
    public static final String DEDUCTION_GUIDE_URL = SERVER + "/page/deduction_guide";
    public static final String NEWS_PUSH_SETTING_URL = SERVER + "/page/push_setting";
    public static final String URL_MEMBERSHIP_MAJIA = SERVER + "/page/membership_majia";
    public static final String URL_AUTO_RENEWAL_MAJIA = SERVER + "/page/auto_renewal_majia";
    public static final String CLOUD_PHONE_TUTORIAL_MAJIA = SERVER + "/page/cloud_phone_tutorial_majia";
    public static final String CLOUD_APP_DATA_URL = SERVER + "/cloud/app_data";
    public static final String CLOUD_ENGINE_URL = SERVER + "/cloud/engine";
    public static final String GOV_BEIAN_URL = SERVER + "/page/beian";
    public static final String FAQ_URL = SERVER + "/page/faq";
}
