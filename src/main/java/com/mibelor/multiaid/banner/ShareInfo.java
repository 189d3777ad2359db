package com.mibelor.multiaid.banner;

/**
 * 分享时带给服务器的版本、渠道和用户信息
 */
public class ShareInfo {
    private String sdkVer;
    private String vc;
    private String vn;
    private String compVer;
    private String mainVer;
    private String chId;
    private String subChId;
    private String uid;
    private String rid;
    private String aid;
    private String shareCode;
    private String code;
    private String name;

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public void setCompVer(String compVer) {
        this.compVer = compVer;
    }

    public void setMainVer(String mainVer) {
        this.mainVer = mainVer;
    }

    public void setChId(String chId) {
        this.chId = chId;
    }

    public void setSubChId(String subChId) {
        this.subChId = subChId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
