package alipay;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;
import com.galtenor.kxqp.pay.ali.AliOrderInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import network.NetworkUtil;

/**
 * 服务器下发的支付配置：支付方式列表、连续包月配置和是否展示免费试用。配置缓存在 alipay/order_info
 */
public class AliPayManager {
    public static final AliPayManager INSTANCE = new AliPayManager();

    /**
     * 缓存的支付方式，没有缓存时为 null
     */
    public AliOrderInfo getOrderInfo(Context context) {
        String config = SpM.getString(context, "alipay", "order_info", "");
        return TextUtils.isEmpty(config) ? null : new Gson().fromJson(config, AliOrderInfo.class);
    }

    public void refreshOrderInfo(Context context) {
        ThreadUtil.runOnSubThread(() -> requestOrderInfo(context));
    }

    /**
     * 取支付配置并缓存；在子线程调用
     */
    public void requestOrderInfo(Context context) {
        try {
            JSONObject request = new JSONObject().put("aid", NetworkUtil.getAid(context));
            String reply = HttpUtil.post(CommonData.PAY_CONFIG_URL, AES.encrypt(request.toString()));
            String config = TextUtils.isEmpty(reply) ? null : PU.decrypt(reply, CommonData.AESKey, "utf-8");
            if (config != null) {
                SpM.putString(context, "alipay", "order_info", config);
                SpM.putBoolean(context, "alipay", "js2_show_free_trial", new JSONObject(config).optBoolean("showFreeTrial"));
            }
        } catch (Exception e) {
            PU.c("requestOrderInfo: " + e);
        }
    }
}
