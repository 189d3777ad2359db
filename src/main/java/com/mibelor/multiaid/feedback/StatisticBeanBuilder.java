/*
 * Builds one StatisticBean through chained calls and hands it to StatisticsManager on a worker
 * thread. obtain() gives a builder with no bean, so createBean() or its alias builder() must come
 * first, because every setter and both upload methods do nothing while bean is null. upload queues
 * the bean and uploadImmediately asks for an immediate send. Both first run the prepareBean hook
 * and skip beans whose isForbid is true. The second set of names near the end only forwards to the
 * first, and build() sets int key 0 to 1.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.beans.StatisticBean;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

public class StatisticBeanBuilder {

    /**
     * The worker task reads this field when it runs, not when upload is called, so calling
     * createBean again on this builder before then changes which bean is sent.
     */
    public StatisticBean bean;

    /**
     * Instances come only from obtain or getInstance.
     */
    private StatisticBeanBuilder() {

    }

    public static StatisticBeanBuilder obtain() {
        return new StatisticBeanBuilder();
    }

    public StatisticBeanBuilder createBean() {
        bean = new StatisticBean();
        return this;
    }

    public StatisticBeanBuilder withId(int id) {
        if (bean != null) {
            bean.setId(id);
        }
        return this;
    }

    public StatisticBeanBuilder withDescription(String description) {
        if (bean != null) {
            bean.description = description;
        }
        return this;
    }

    /**
     * Only when isNew is true does the id become passedId + 0x40000000; for example, 105 becomes
     * 1073741929. With isNew false the id is left as it was, so withId can still supply it.
     */
    public StatisticBeanBuilder withFlaggedId(int passedId, boolean isNew) {
        if (bean != null && isNew) {
            bean.setId(passedId + 0x40000000);
        }
        return this;
    }

    /**
     * Each enableIntKeyN sets its key to 1 and takes no value. This class offers no call that sets
     * a key back.
     */
    public StatisticBeanBuilder enableIntKey0() {
        if (bean != null) {
            bean.setIntKey0(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey1() {
        if (bean != null) {
            bean.setIntKey1(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey2() {
        if (bean != null) {
            bean.setIntKey2(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey3() {
        if (bean != null) {
            bean.setIntKey3(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey4() {
        if (bean != null) {
            bean.setIntKey4(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey5() {
        if (bean != null) {
            bean.setIntKey5(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey6() {
        if (bean != null) {
            bean.setIntKey6(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey7() {
        if (bean != null) {
            bean.setIntKey7(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey8() {
        if (bean != null) {
            bean.setIntKey8(1);
        }
        return this;
    }

    public StatisticBeanBuilder enableIntKey9() {
        if (bean != null) {
            bean.setIntKey9(1);
        }
        return this;
    }

    public StatisticBeanBuilder withLongKey1(long longKey1) {
        if (bean != null) {
            bean.setLongKey1(longKey1);
        }
        return this;
    }

    public StatisticBeanBuilder withLongKey2(long longKey2) {
        if (bean != null) {
            bean.setLongKey2(longKey2);
        }
        return this;
    }

    public StatisticBeanBuilder withPriKey1(int priKey1) {
        if (bean != null) {
            bean.setPriKey1(priKey1);
        }
        return this;
    }

    public StatisticBeanBuilder withPriKey2(int priKey2) {
        if (bean != null) {
            bean.setPriKey2(priKey2);
        }
        return this;
    }

    public StatisticBeanBuilder withPriKey3(int priKey3) {
        if (bean != null) {
            bean.setPriKey3(priKey3);
        }
        return this;
    }

    public StatisticBeanBuilder withStringKey1(String stringKey1) {
        if (bean != null) {
            bean.setStringKey1(stringKey1);
        }
        return this;
    }

    public StatisticBeanBuilder withStringKey2(String stringKey2) {
        if (bean != null) {
            bean.setStringKey2(stringKey2);
        }
        return this;
    }

    /**
     * Returns silently on a null context or a missing bean. Otherwise the upload happens later on
     * a worker thread, so the caller gets no result or error.
     */
    public void upload(Context context) {
        if (context == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                StatisticsManager sm = StatisticsManager.getInstance(context);
                // If no manager is returned, the event is dropped.
                if (sm != null) {
                    prepareBean(bean);
                    if (bean.isForbid()) {
                        LogUtil.warn("StatisticBean", "StatisticBean isForbid " + bean.description);
                    } else {
                        sm.uploadBean(bean);
                    }
                }
            }
        });
    }

    /**
     * Same checks and flow as upload, but it hands the bean to uploadBeanImmediate.
     */
    public void uploadImmediately(Context context) {
        LogUtil.debug("testUploadBeanImmediate", "buildImmediate ");
        if (context == null) {
            return;
        }
        if (bean == null) {
            return;
        }
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                StatisticsManager sm = StatisticsManager.getInstance(context);
                if (sm != null) {
                    prepareBean(bean);
                    if (bean.isForbid()) {
                        LogUtil.warn("StatisticBean", "StatisticBean isForbid " + bean.description);
                    } else {
                        LogUtil.debug("testUploadBeanImmediate", "buildImmediate: statttt");
                        sm.uploadBeanImmediate(bean);
                    }
                }
            }
        });
    }

    /**
     * The second form of the same chain: getInstance().builder().set...().build().send(context), or
     * sendNow(context) for uploadImmediately. build() counts the event once (int key 0).
     */
    public static StatisticBeanBuilder getInstance() {
        return obtain();
    }

    public StatisticBeanBuilder builder() {
        return createBean();
    }

    public StatisticBeanBuilder setEventId(int id) {
        return withId(id);
    }

    public StatisticBeanBuilder setDescription(String description) {
        return withDescription(description);
    }

    public StatisticBeanBuilder setPriKey1(int priKey1) {
        return withPriKey1(priKey1);
    }

    /**
     * setPriKey1 and setPriId both write priKey1, and setPriKey2 and setType both write priKey2,
     * so the later call wins.
     */
    public StatisticBeanBuilder setPriId(int priId) {
        return withPriKey1(priId);
    }

    public StatisticBeanBuilder setPriKey2(int priKey2) {
        return withPriKey2(priKey2);
    }

    public StatisticBeanBuilder setType(int type) {
        return withPriKey2(type);
    }

    /**
     * setIntExtra writes priKey3 and setExtra writes stringKey1.
     */
    public StatisticBeanBuilder setIntExtra(int value) {
        return withPriKey3(value);
    }

    public StatisticBeanBuilder setExtra(String extra) {
        return withStringKey1(extra);
    }

    public StatisticBeanBuilder build() {
        return enableIntKey0();
    }

    public StatisticBeanBuilder buildExposure() {
        return build();
    }

    /**
     * send does not call build, so int key 0 stays unset unless the chain called build.
     */
    public void send(Context context) {
        upload(context);
    }

    public void sendNow(Context context) {
        // sendNow calls build itself, so int key 0 is 1 whether or not the chain already called
        // build.
        build().uploadImmediately(context);
    }

    /**
     * Called on the worker thread just before the forbid check, so any change made here affects
     * what is checked and sent. This body leaves the bean unchanged.
     */
    public void prepareBean(StatisticBean bean) {
    }
}
