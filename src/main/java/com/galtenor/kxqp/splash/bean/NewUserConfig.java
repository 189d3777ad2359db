package com.galtenor.kxqp.splash.bean;

/**
 * 广告位的新用户配置：新用户多少天后展示（自然安装与投放渠道安装各一份），以及是否要求先使用过应用
 */
public class NewUserConfig {
    private int showDay;
    private int userAct;
    private int touShowDay;
    private int touUserAct;

    public int getShowDay() {
        return showDay;
    }

    public int getUserAct() {
        return userAct;
    }

    public int getTouShowDay() {
        return touShowDay;
    }

    public int getTouUserAct() {
        return touUserAct;
    }
}
