package com.mibelor.multiaid.banner;

/**
 * 要打开的系统页面：包名、类名，以及要设置的系统属性及其值
 */
public class ComponentInfo {
    public final String packageName;
    public final String className;
    public final String property;
    public final String value;

    public ComponentInfo(String packageName, String className, String property, String value) {
        this.packageName = packageName;
        this.className = className;
        this.property = property;
        this.value = value;
    }
}
