/*
 * Supplies, for one device model, the system component to open for each supported jump type,
 * through a singleton held in a nested holder class. Only types 4 and 5 map to a target, and both
 * map to the same component.
 */
package com.mibelor.multiaid.banner;

/**
 * 三星 sm-c5010 机型的管理页面配置
 */
public class SmartManagerConfig extends BaseSmartConfig {
    public static class SingletonHolder {
        public static final SmartManagerConfig instance = new SmartManagerConfig();

        public static SmartManagerConfig getInstance() {
            return instance;
        }
    }

    public static SmartManagerConfig getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 按类型获取要跳转的目标页面，不支持的类型返回 null
     */
    @Override
    public ComponentInfo getTarget(int type) {
        // Types 4 and 5 build identical ComponentInfo values, and each call creates a new object;
        // any other type yields null.
        ComponentInfo info = null;
        switch (type) {
            case 4: {
                info = new ComponentInfo("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.scoreboard.CstyleScoreBoardActivity", "qihu_assistance_prop", "");
                break;
            }
            case 5: {
                info = new ComponentInfo("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.scoreboard.CstyleScoreBoardActivity", "qihu_assistance_prop", "");
                break;
            }
            default:
                break;
        }
        return info;
    }

    /**
     * 匹配的设备型号
     */
    @Override
    public String getModel() {
        return "sm-c5010";
    }

    /**
     * Private, so the holder's static field is the only instance.
     */
    private SmartManagerConfig() {}
}
