package com.mibelor.multiaid.banner;

/**
 * 某一机型的系统管理页面配置：按类型给出要打开的页面
 */
public abstract class BaseSmartConfig {

    public abstract ComponentInfo getTarget(int type);

    /**
     * 适用的设备型号
     */
    public abstract String getModel();
}
