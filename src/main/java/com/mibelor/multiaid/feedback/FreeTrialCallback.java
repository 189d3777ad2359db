package com.mibelor.multiaid.feedback;

/**
 * 领取免费试用的结果
 */
public interface FreeTrialCallback {
    /**
     * @param success  服务器已处理请求
     * @param received 本次领到了试用；false 表示本机或本账号已领过
     */
    void onResult(boolean success, boolean received);

    void onError();
}
