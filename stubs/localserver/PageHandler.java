package localserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the local server stand-in: the app's web pages (privacy policy, agreements, SDK and
 * permission lists, ...) that CommentWebActivity shows, as plain text documents. It serves the
 * documents it holds, one per page path; {@link #put} adds or replaces one.
 */
public class PageHandler extends AreaHandler {
    private final Map<String, String> pages = new HashMap<>();

    public PageHandler() {
        put("/privacy", "隐私政策");
        put("/privacy_summary", "隐私政策摘要");
        put("/privacy_summary_majia", "隐私政策摘要");
        put("/children_privacy", "儿童隐私保护指引");
        put("/service_protocol", "用户协议");
        put("/sdk_description", "第三方SDK列表");
        put("/sdk_description_majia", "第三方SDK列表");
        put("/device_permission", "设备权限清单");
        put("/device_permission_majia", "设备权限清单");
        put("/info_collection", "个人信息收集清单");
        put("/info_collection_majia", "个人信息收集清单");
        put("/comment", "评价与建议");
        put("/deduction_guide", "扣费问题指引");
        put("/push_setting", "消息推送设置");
        put("/membership_majia", "会员服务协议");
        put("/auto_renewal_majia", "自动续费服务协议");
        put("/cloud_phone_tutorial_majia", "云手机使用教程");
        put("/beian", "备案信息");
        put("/faq", "常见问题");
    }

    public synchronized void put(String path, String text) {
        pages.put(path, text);
    }

    @Override
    protected String answer(String path, Map<String, String> query, String body) {
        return pages.get(path);
    }
}
