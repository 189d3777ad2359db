/*
 * Holds two built-in lists of app package names for on-screen guide prompts, a primary one and a
 * secondary one, and can replace them from a bundled JSON asset. initAppListFromConfig reads the
 * asset into a string, then parses the object under "data". The first 50 entries of its "hotList"
 * become the primary list and any entries after those become the secondary list, while
 * "forbidList" replaces BlacklistConfig.forbidList. The arrays are public, static and mutable, so
 * readers see the built-in defaults until this method runs and the configured values afterwards. A
 * missing, empty or unparsable part of the file leaves the matching list unchanged.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.multiaid.util.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import blacklist.BlacklistConfig;

/**
 *@description 用于存放要进行页面引导的应用一些列表
 */
public class GuideAppConstants {
    //默认在界面引导提醒列表
    public static String[] firstPackageList = {"com.ss.android.ugc.aweme"
            , "com.jingdong.app.mall", "com.sankuai.meituan", "com.tencent.mm", "com.taobao.taobao"
            , "com.yicong.ants", "zanyouninesix.say","com.chain.tourist.master" , "com.ifreetalk.ftalk"
            , "com.eg.android.AlipayGphone", "com.chain.tourist.xrs","com.taobao.idlefish", "com.tencent.mobileqq"
            , "com.kuaishou.nebula", "com.xunmeng.pinduoduo", "com.kuodong.ninesix.say", "com.smile.gifmaker"
            , "com.pggcn.pggvideo","com.sankuai.meituan.meituanwaimaibusiness", "com.sina.weibo","com.ninesixshop.say"
            , "com.blockchainvault", "cn.xuexi.android", "com.unionpay", "com.aniversary.videoline"
            , "com.yestuyouyixiang.tuyou", "com.ss.android.ugc.aweme.lite", "com.jlsh.internation","com.buli"
            , "com.jd.jdlite", "com.taobao.litetao", "com.miaojiahui.strategy", "com.example.mainapp"
            , "com.netease.sky","com.chain.tourist.tll", "com.immomo.momo", "com.faxianhui.strategy"
            , "cn.weizhennic.plus", "com.jd.pingou", "me.ele.napos","com.youlin.app", "com.hjst.app"
            , "com.zhongye.jnb", "com.zhilingshenghuo.app","com.taptap", "com.netease.sky.huawei"
            , "com.tencent.wework", "com.cd.eate.ktv", "com.netease.sky.vivo", "com.alibaba.android.rimet"
            ,"com.kidswant.ss"};

    //次级在界面引导提醒列表
    public static String[] secondPackageList = {"cn.longmaster.pengpeng", "com.sat21.global.pro", "com.xingin.xhs"
            ,"com.netease.sky.nearme.gamecenter" ,"me.ele", "com.example.youxyouy", "com.lilithgames.rok.offical.cn"
            ,"com.gbits.atm.leiting", "com.aoyou.victory_android" ,"com.pingan.lifeinsurance"
            , "com.guoao.youxuan", "com.whwy.equchong" ,"com.shibo.bx" ,"com.example.hmapp"
            , "com.sunboxsoft.charge.institute" ,"com.caike.ticket" ,"com.zhunong.znapp.zhunong" ,"com.ccb.longjiLife"
            , "com.tencent.wemeet.app","com.ss.android.article.lite"
            ,"com.mc.yyshop" ,"tv.danmaku.bili" ,"com.sxdachun.entrepreneurial_world" ,"com.tencent.Meng"
            , "com.xunmeng.merchant","com.changyou.zzb", "com.netease.mkey", "com.catstart.android"
            , "com.yiyou.ga", "com.tencent.karaoke", "cn.quxiaoyao.qxy", "com.example.csc", "cn.soulapp.android"
            , "jp.naver.line.android", "com.netease.mhxyhtb" ,"com.microsight.kuaibu", "com.igt.usa", "com.moutai.mall"
            , "com.kairui.discounts.gdlt","com.tokshine.shortvideo" ,"com.kpkphlby1.videohl1" , "com.vv51.mvbox"
            , "cn.com.hkgt.gasapp","com.wm.dmall" , "com.igg.android.lordsmobile_cn", "com.jd.jrapp"
            , "com.baidu.netdisk","com.haowanzb.live" ,"com.thg.shop" ,"com.jqsj.xxsj" ,"com.aiouysj.phone.cj"
            , "com.hizhg.tong","com.android.bankabc", "com.life.wd", "com.tencent.fenghuang", "com.tencent.aoshi"
            , "com.tmall.wireless","com.gy.fuyao", "com.netease.moyi", "cc.xlstar.xuelistar", "com.mlyp.stt"
            , "com.dianping.v1","com.mtbook34.capp", "com.a3xh1.phoenix", "com.tencent.tmgp.wec", "com.chinamworld.main"
            , "com.starnet.rainbow.cordova","com.taobao.qianniu", "com.p1.mobile.putong", "io.starnetwork.app"
            , "com.wuba.zhuanzhuan","com.gxyzcwl.microkernel", "com.camelgames.superking.cn", "com.sankuai.meituan.merchant"
            , "com.tencent.Mtown","com.douban.frodo" ,"com.netease.gl" ,"com.anjuke.android.newbroker"
            , "com.sina.weibog3","com.superapp.nfpz", "com.sagacious.market", "com.lightricks.pixaloop"
            , "com.tencent.tmgp.eyou.eygy","com.soft.blued" ,"com.netease.sky.mi" ,"com.mihoyo.hyperion"
            , "com.laoyouzhibo.app","com.wsecar.wsjc", "com.hhshshop", "vip.mytokenpocket", "com.dragon.read"
            , "com.keesail.leyou_shop.feas","com.ss.android.article.news", "cn.gyyx.phonekey"
            , "com.greenpoint.android.mc10086.activity","com.aligames.sgzzlb.aligames", "com.taobao.live"
            , "com.tencent.tmgp.sgqyz","com.caihonghezi.www", "games.bee.app", "com.exodus.myloveidol.china"
            , "com.sinovatech.unicom.ui","org.telegram.messenger.web", "com.tuoluo.shijie", "com.taobao.etao"
            , "com.whatsapp","com.mosheng", "com.weipaitang.wpt", "com.netease.sky.aligames", "com.ss.android.ugc.live"
            , "com.tencent.tmgp.pubgmhd","com.plm.qmsq", "com.lili.sky", "com.quyum.store", "com.tencent.tmgp.sgame"
            , "com.sina.wbsupergroup","com.duigood.dshopsly", "com.kiki.sky.android", "com.example.galaxy"
            , "com.meitukanglv.app","com.ainimei.worldcity", "com.sankuai.meituan.takeoutnew", "com.netease.dhxy"
            , "com.xingjiabi.shengsheng","com.cmbchina.ccd.pluto.cmbActivity", "com.dingdonghixuan.app"
            , "com.baidu.lbs.xinlingshou","com.citiccard.mobilebank", "com.zhilianyugg.shly", "com.shijieyun.kuaikanba.app"
            , "com.ximalaya.ting.android","uni.UNIEB59BB0", "com.tgc.yingnai", "com.sankuai.mhotel", "com.ulic.misp.asp"
            , "com.gbits.atm.huawei", "com.bankcomm.maidanba","com.imaginer.yunji", "com.sabac.hy", "com.tyt.paydex"
            , "com.anjuke.weiliaoke", "com.suning.mobile.ebuy","com.achievo.vipshop", "uni.zyst.com", "com.common.fuce"
            , "com.bbl.jyShortVideo","com.jx.cmcc.ict.ibelieve", "com.m475448737.ive", "com.JUDj.longju.driver"
            , "com.wodi.who", "com.hicorenational.antifraud","com.tsh.mall.tt", "com.chinamworld.bocmbci", "com.sjm.detao"
            , "com.netease.android.cloudgame", "com.baidu.tieba","com.wjkj.loosrun", "com.sesame.zgjjgame.huawei"
            , "com.midea.ccs", "com.app.aipass","com.jxnews.wmjx", "com.aligames.sgzzlb.huawei", "com.valvesoftware.android.steam.community"
            , "com.Hotel.EBooking","com.ubei365.youbei", "com.jifen.qukan", "com.sencent.mm", "com.ixx.app", "com.app.xkx"
            , "com.sankuai.meituan.dispatch.crowdsource","com.jd.b2b", "com.netease.sky.m4399", "com.ztgame.bob"
            , "com.tencent.Mengpro","com.alibaba.mmcHmjs" ,"uni.UNI8BC23BB" ,"uni.UNI35CC040","com.next.netcraft.m4399"
            , "com.videogo","com.netease.sky.bilibili" ,"com.ks1999.www", "com.lphtsccft" ,"carrot.chat.com"
            ,"com.zenmen.palmchat" ,"com.tencent.tmgp.gbits.atm" ,"com.app.jqg" ,"com.pingan.paces.ccms" ,"com.netease.XY2Pocket"
            , "com.xs.fm","com.jbdfw.huawei", "com.appprogram.huishenghuo","com.rivergame.ap.worldbattle", "com.tencent.ig"
            , "com.tencent.saoyao","com.tencent.qqmusic", "com.alibaba.wireless","com.netease.onmyoji", "com.onethingcloud.android"
            , "com.eastmoney.android.berlin","com.ataaw.tianyi", "com.gbits.atm.vivo", "com.app.lht","com.mszmapp.detective"
            , "com.earn.zysx","com.wuba" ,"com.supercell.clashofclans.huawei","io.dcloud.maiyatian" ,"com.netease.my"
            , "plus.H50DA80B5" ,"com.aworld.shortvideo" ,"com.tencent.Qfarm" ,"me.yidui" , "com.yinsx.yu","com.netease.lglr"
            ,"com.sofunny.Sausage" ,"com.jd.mrd.jingming" ,"com.tencent.mtt" ,"com.linglu.lecheng" ,"com.jsy.secret"
            , "com.haiba.video","com.mk39.skyhack", "com.xcwlkj.jxljhs", "com.UCMobile", "com.feimao.app", "com.baidu.searchbox"
            , "indi.mkkk.sky","com.alibaba.icbu.app.aliexpress.seller", "com.hby.byb", "com.jkyd100.tsyd"
            , "com.view.asim.enterprise","com.capelabs.leyou", "com.thestore.main", "com.hailang.app","com.bytedance.ls.merchant"
            , "com.landicorp.jd.delivery","io.xiaoshnegyi.app", "com.hsq.shouqianpay", "pi.browser", "com.dsyh.hbsc"
            , "com.aiouysj.phone.zc","com.supercell.clashofclans.uc" ,"com.st.tcnew" ,"com.zhihu.android" ,"com.tencent.yingnai"
            , "com.wosai.cashbar","com.anzhuojpzmg.ckhd.huawei","com.twitter.android" ,"com.supercell.clashofclans.baidu"
            , "com.tencent.news"};

    /**
     *  初始化在界面引导提醒列表
     */
    public static void initAppListFromConfig(Context context) {
        Log.d("GuideAddConstants", "initAppListFromConfig: start");
        //解析本地配置文件
        String readData = null;
        // The asset is opened through the application context, and try-with-resources closes both
        // the reader and the stream even when reading throws. The reader has no explicit charset,
        // so it uses the platform default, which is UTF-8 on Android.
        try (InputStream open = context.getApplicationContext().getAssets().open("recommend.json");
             InputStreamReader input = new InputStreamReader(open);
        ) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] charBytes = new char[1024];
            int length;
            // read returns -1 only at end of stream, so the >= 0 test runs until the whole file is
            // read. Each chunk is appended with its actual length, so a short last chunk adds no
            // stale characters; for example, 2500 chars arrive as 1024, 1024 and 452, then -1.
            while ((length = input.read(charBytes, 0, charBytes.length)) >= 0) {
                stringBuilder.append(charBytes, 0, length);
            }
            readData = stringBuilder.toString();
        } catch (IOException e) {
            // A missing or unreadable asset only prints the trace. readData then stays null, and
            // the emptiness check below skips all parsing, so every list keeps its current value.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("GuideAddConstants", "initAppListFromConfig: parse file over");
        // Null or empty text skips parsing entirely, so the defaults or the last configured values
        // stay in place.
        if (!TextUtils.isEmpty(readData)) {
            try {
                JSONObject root = new JSONObject(readData);
                // optJSONObject returns null instead of throwing when "data" is absent or not an
                // object. The null check that follows then leaves every list unchanged.
                JSONObject data = root.optJSONObject("data");
                if (null != data) {
                    JSONArray hotList = data.optJSONArray("hotList");
                    LogUtil.b("GuideAddConstants", "initAppListFromConfig: hotList = " + hotList);
                    // A missing or empty hotList leaves both guide lists as they were. forbidList
                    // is still handled below, independently.
                    if (null != hotList && hotList.length() > 0) {
                        // The primary array is capped at 50 slots: 120 entries give 50 slots, and
                        // 30 entries give 30.
                        String[] first = new String[hotList.length() > 50 ? 50 : hotList.length()];
                        int i = 0;
                        while (i < hotList.length() && i < 50) {
                            // optString does not throw on an out-of-range index or a non-string
                            // element; numbers and other values are turned into their text form.
                            first[i] = hotList.optString(i);
                            i++;
                        }
                        // The array is copied into an ArrayList because Arrays.asList returns a
                        // fixed-size list, on which remove and add would throw
                        // UnsupportedOperationException.
                        List<String> firstList = new ArrayList<>(Arrays.asList(first));
                        // If this one package is present, it is moved to index 3, or to the end
                        // when fewer than three other entries remain. For example, at index 10 of
                        // 50 it is removed (49 left) and reinserted at 3, the entries that were at
                        // 3 to 9 shift down by one, and the size returns to 50. With two entries
                        // [a, it], it is reinserted at min(3, 1) = 1, so the order is unchanged.
                        // remove(Object) drops only the first occurrence, so a duplicate later in
                        // the list stays where it is.
                        if (firstList.contains("com.tencent.mm")) {
                            firstList.remove("com.tencent.mm");
                            firstList.add(Math.min(3, firstList.size()), "com.tencent.mm");
                            first = firstList.toArray(new String[0]);
                        }
                        // The static reference is replaced as a whole rather than the old array
                        // being edited, so code holding the previous array keeps the old contents.
                        firstPackageList = first;
                        LogUtil.b("GuideAddConstants", "initAppListFromConfig: PACKAGE_ARR_FIRST = " + (null != firstPackageList ? firstPackageList.length : null));
                        // Entries beyond the first 50 become the secondary list; with 50 or fewer,
                        // the secondary list keeps its previous contents. For example, 120 entries
                        // give 70 slots, and the entry at index i2 is stored at i2 - 50, so index
                        // 50 lands at slot 0 and index 119 at slot 69.
                        if (hotList.length() > 50) {
                            String[] second = new String[hotList.length() - 50];
                            int i2 = 50;
                            while (i2 < hotList.length()) {
                                second[i2 - 50] = hotList.optString(i2);
                                i2++;
                            }
                            secondPackageList = second;
                            LogUtil.b("GuideAddConstants", "initAppListFromConfig: PACKAGE_ARR_SECOND = " + (null != secondPackageList ? secondPackageList.length : null));
                        }
                    }

                    // forbidList is read whether or not hotList was usable. An absent or empty
                    // forbidList leaves BlacklistConfig.forbidList unchanged, and entries are
                    // copied in order with no cap or deduplication.
                    JSONArray forbidList = data.optJSONArray("forbidList");
                    LogUtil.b("GuideAddConstants", "initAppListFromConfig: forbidList = " + forbidList);
                    if (null != forbidList && forbidList.length() > 0) {
                        String[] third = new String[forbidList.length()];
                        int i3 = 0;
                        while (i3 < forbidList.length()) {
                            third[i3] = forbidList.optString(i3);
                            i3++;
                        }
                        // This writes BlacklistConfig's shared static field, so this method also
                        // sets the blacklist that class exposes.
                        BlacklistConfig.forbidList = third;
                        LogUtil.b("GuideAddConstants", "initAppListFromConfig: blacklist = " + (null != BlacklistConfig.forbidList ? BlacklistConfig.forbidList.length : null));
                    }
                }
            } catch (JSONException e) {
                // A parse failure of the root text throws before any list is assigned, so in that
                // case every list keeps its current value.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("GuideAddConstants", "initAppListFromConfig: end");
    }

    /**
     * All members are static, so an instance carries no state of its own.
     */
    public GuideAppConstants() {
    }
}
