/*
 * Sends user feedback to the server and attaches screenshots to it. submit adds an installed-app
 * summary and system info to general feedback, then posts it through sendFeedback. When local
 * images exist, the feedbackId returned by that first post triggers requestPicUploadToken. Its
 * callback hands the token to uploadPics on a ThreadUtil worker, which compresses and uploads each
 * image through postMultipart and then calls sendFeedback again with the joined picture names. The
 * same FeedbackRequestInfo travels the whole path and is changed along the way (content,
 * feedbackId, picNames, uploadTime). getFeedbackRecords reads past reports back using the same
 * AES-encrypted request style.
 */
package com.mibelor.multiaid.feedback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.mibelor.multiaid.AppConfigManager;
import com.mibelor.multiaid.CleanManager;
import com.mibelor.multiaid.GameUtil;
import com.mibelor.multiaid.uuu.info.DAI;
import com.mibelor.multiaid.common.SpM;
import com.mibelor.multiaid.banner.ImagePicker;
import com.mibelor.multiaid.pay.PU;
import com.mibelor.multiaid.util.enc.AES;
import com.mibelor.multiaid.util.log.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.CdnData;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.model.FeedbackResult;
import com.galtenor.kxqp.model.ImageUploadInfo;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.FeedbackUtil;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import abtest.AbTestUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfoUtil;

import network.NetworkUtil;

import url.UrlUtil;

import ad.AdSwitch;

/**
 * 意见反馈网络工具类
 */
public class FeedbackNetUtil {
    /**
     * Lazily filled by getInstance; it is public and not final, so any code can replace it.
     */
    public static FeedbackNetUtil instance;
    // 多文件上传分隔符
    public static final String boundary = UUID.randomUUID().toString();

    private FeedbackNetUtil() {
    }

    /**
     * Creates the instance on the first call; there is no synchronization around the null check.
     */
    public static FeedbackNetUtil getInstance() {
        if (instance == null) {
            instance = new FeedbackNetUtil();
        }
        return instance;
    }

    /**
     * 提交意见反馈
     */
    public void submit(Context context, FeedbackRequestInfo requestInfo) {
        //添加游戏列表
        String gameList = buildAppList(context);
        // An empty app list becomes just "|", so the system info below still follows a separator.
        if (TextUtils.isEmpty(gameList)) {
            gameList = gameList + "|";
        }

        //获取系统信息
        String sys = "platform=" + DeviceInfoUtil.getPlatform();
        // Fields are joined with underscores, e.g. platform=P_api_level=N_abtest=A_abInfo=B, and
        // go straight after the app list's trailing "|".
        sys += "_api_level=" + DeviceInfoUtil.getApiLevel();
        sys += "_abtest=" + AbTestUtil.getAbTest(context);
        sys += "_abInfo=" + AdSwitch.getAbInfo();

        //添加游戏列表和系统信息
        if (requestInfo.getFeedbackType() == 0) {
            // Only type 0 feedback carries the app list and system info; with two apps the
            // appended tail looks like "|a_L1_0|b_L2_1|platform=...".
            requestInfo.setContent(requestInfo.getContent() + gameList + sys);
        }

        //没有图片时直接发送意见反馈
        if (requestInfo.getLocalPathList() == null || requestInfo.getLocalPathList().isEmpty()) {
            // Without images there is a single post; any feedbackId it sets is not used further
            // here.
            sendFeedback(context, requestInfo);
            return;
        }

        //发送意见反馈
        sendFeedback(context, requestInfo);

        //上传图片
        if (!TextUtils.isEmpty(requestInfo.getFeedbackId())) {
            // feedbackId is filled only when the preceding sendFeedback got code 1 with a
            // non-empty id, so a failed first post skips the image upload entirely; the picture
            // names are sent later by a second sendFeedback from uploadPics, which then carries
            // this id.
            requestPicUploadToken(context, requestInfo);
        }
    }

    /**
     * Collects package names from InitialData pages 0 through pageCount inclusive (pageCount + 1
     * pages), drops repeats while keeping first-seen order, and formats each as
     * package_apkList_rootState followed by "|", with one extra "|" before the first entry. With
     * packages a and b it returns "|a_X_0|b_Y_1|"; with none it returns an empty string. An
     * exception for one package is logged and that package is left out.
     */
    public final String buildAppList(Context context) {
        int pageCount = CleanManager.getPageCount(context);
        ArrayList<AppInfo> tmpAppInfos = new ArrayList<AppInfo>();
        for (int i = 0; i < pageCount + 1; i++) {
            List<AppInfo> appInfos = InitialData.getInstance(context).getAppList(-1, i);
            tmpAppInfos.addAll(appInfos);
        }

        ArrayList<String> gameList = new ArrayList<String>();
        for (int i = 0; i < tmpAppInfos.size(); i++) {
            AppInfo appInfo = tmpAppInfos.get(i);
            if (!gameList.contains(appInfo.getPackageName())) {
                gameList.add(appInfo.getPackageName());
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < gameList.size(); i++) {
            try {
                // The leading "|" is appended before the lookups, so it stays even if the first
                // package then throws.
                if (i == 0) {//添加在所有的前面
                    sb.append("|");
                }
                int isRoot = GameUtil.getRootState(context, gameList.get(i));
                String apkList = GameUtil.getApkList(context, gameList.get(i));
                sb.append(gameList.get(i)).append("_").append(apkList).append("_").append(isRoot).append("|");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("FeedBackNetUtil", "exception = " + e.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * 多图上传Token
     */
    public void requestPicUploadToken(Context context, FeedbackRequestInfo info) {
        LogUtil.log("FeedBackNetUtil", "queryPicUploadToken: ");

        String aid = NetworkUtil.getAid(context);
        String pkgname = context.getPackageName();
        String deviceBrand = DeviceInfoUtil.getModel();
        String screenSize = DeviceInfoUtil.getScreenSize(context);
        int apkVersion = DAI.getApkVersion(context);
        int subApkVersion = DAI.getCompVersion(context);
        int currentMainVersion = DAI.getMainVersion(context);
        int ota = DAI.getOTAVersion(context);
        int apkch = DAI.getApkMainCh(context);
        int apksubch = DAI.getApkSubCh(context);

        //创建请求参数
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            //固定存在的参数
            jsonObject.put("aid", aid);
            jsonObject.put("pkgName", pkgname);
            jsonObject.put("model", deviceBrand);
            jsonObject.put("screen", screenSize);
            jsonObject.put("vc", apkVersion);
            jsonObject.put("compVer", subApkVersion);
            jsonObject.put("mainVer", currentMainVersion);
            jsonObject.put("otaVer", ota);
            jsonObject.put("chid", apkch);
            jsonObject.put("subchid", apksubch);
            String rid = SpAesUtil.getInstance().getRid(context);
            //选填参数
            if (!TextUtils.isEmpty(rid)) {
                jsonObject.put("rid", rid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //构造请求
        String params = PU.encrypt(jsonObject.toString(), CommonData.AESKey);
        // The outcome arrives through the callback: image upload starts only from onSuccess, and
        // only when the decrypted reply parses with code 1; onFailed and parse errors are just
        // logged, so the feedback then stays without pictures.
        HttpClient.getInstance().post(CommonData.GET_IMAGE_UPLOAD_INFO_URL, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                String result = PU.decrypt(response, CommonData.AESKey, "utf-8");
                LogUtil.log("FeedBackNetUtil", "queryPicUploadToken onSuccess: " + result);
                try {
                    Gson gson = new Gson();
                    ResponseData<ImageUploadInfo> responseData =
                            gson.fromJson(result, new TypeToken<ResponseData<ImageUploadInfo>>() {
                            }.getType());
                    LogUtil.log("FeedBackNetUtil", "queryPicUploadToken: responseData = " + responseData);
                    if (responseData != null && responseData.code == 1) {
                        //上传图片
                        uploadPicsAsync(context, responseData.data, info);
                    }

                } catch (Exception e) {
                    Log.e("FeedBackNetUtil", "queryPicUploadToken onSuccess Exception ", e);
                }
            }

            @Override
            public void onFailed(String error) {
                LogUtil.log("FeedBackNetUtil", "queryPicUploadToken onFailed: " + error);
            }
        });
    }

    /**
     * Hands the work to a ThreadUtil worker because uploadPics makes blocking HttpURLConnection
     * calls through postMultipart.
     */
    public void uploadPicsAsync(final Context context, final ImageUploadInfo uploadTokenResponse, FeedbackRequestInfo info) {
        ThreadUtil.execute(() -> {
            uploadPics(info, uploadTokenResponse, context);
        });
    }

    /**
     * Uploads each local image in order, then calls sendFeedback once with the collected names,
     * even if every upload failed.
     */
    private void uploadPics(FeedbackRequestInfo info, ImageUploadInfo uploadTokenResponse, Context context) {
        ArrayList<String> imagePath = info.getLocalPathList();

        LogUtil.log("FeedBackNetUtil", "uploadPic: imagePath = " + imagePath);

        // partData is reused for every image: the token stays, and key is overwritten on each pass
        // with the token's path plus that image's file name.
        Map<String, String> partData = new HashMap<>();
        partData.put("token", uploadTokenResponse.token);
        String aid = NetworkUtil.getAid(context);
        StringBuilder sb = new StringBuilder();
        int length = imagePath.size();

        //循环上传照片
        for (int i = 0; i < length; i++) {
            Map<String, File> fileData = new HashMap<>();
            // Names look like aid_millis_index.jpg; the index keeps names distinct when two images
            // fall in the same millisecond.
            String fileName = aid + "_" + System.currentTimeMillis() + "_" + i + ".jpg";
            partData.put("key", uploadTokenResponse.path + fileName);
            // Compressed using the size from the token response; a null result skips this image
            // without adding a name.
            File image = ImagePicker.compressImage(context, imagePath.get(i), uploadTokenResponse.size);
            Log.d("FeedBackNetUtil", "run: pic = " + image);
            if (image != null) {
                fileData.put(image.getName(), image);
                //提交
                String response = postMultipart(uploadTokenResponse.upload, partData, fileData);
                Gson gson = new Gson();
                // postMultipart returns null on error, and Gson yields null for null input, so a
                // failed upload is skipped here.
                CdnData cdnData = gson.fromJson(response, CdnData.class);
                LogUtil.log("FeedBackNetUtil", "uploadPic: cdnData = " + cdnData);
                if (cdnData != null) {
                    // Type 1 records the domain plus the key returned by the server; other types
                    // record the generated file name.
                    String uploadedPic = fileName;
                    //报告还原类型,使用域名拼接返回的key
                    if (info.getFeedbackType() == 1) {
                        uploadedPic = uploadTokenResponse.domain + cdnData.key;
                    }

                    // Names are joined with "|"; three successful images give n0|n1|n2. picNames
                    // is updated after each success, so names from earlier images are kept if
                    // later ones fail.
                    if (i != length - 1) {
                        sb.append(uploadedPic).append("|");
                    } else {
                        sb.append(uploadedPic);
                    }
                    info.setPicNames(sb.toString());
                }
            }
        }

        //发送意见反馈
        sendFeedback(context, info);
    }

    /**
     * 上传多个文件到服务端
     */
    public static String postMultipart(String urlStr, Map<String, String> dataPart, Map<String, File> fileData) {
        // Returns the whole response body, or null when any step throws, including an HTTP error
        // status, for which getInputStream throws.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            //设置合理的请求方式和超时时间
            conn.setRequestMethod("POST"); // POST方式
            // Eight-second connect and read timeouts bound each upload on the worker thread.
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            conn.setDoOutput(true); // 设置输出模式
            conn.setDoInput(true);
            conn.setUseCaches(false); // Post方式不能使用缓存
            // 设置请求头信息
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // 设置边界
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            // The body order is: text parts from buildTextParts, then each file part, then the
            // closing --boundary-- line.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // dataPart 传递过来的数据参数
            StringBuilder dataSb = buildTextParts(dataPart);
            // writeBytes sends only the low byte of each char, so text part values must be ASCII
            // to arrive intact.
            dos.writeBytes(dataSb.toString());
            dos.flush();

            // 发送文件数据
            StringBuilder sb2 = new StringBuilder();
            for (Map.Entry<String, File> file : fileData.entrySet()) {
                // Each file goes in a part named "file" with the map key as its filename;
                // uploadPics passes one file per call.
                sb2.append("--");
                sb2.append(boundary);
                sb2.append("\r\n");
                sb2.append("Content-Disposition: form-data; " + "name=\""
                        + "file" + "\"; filename=\"" + file.getKey()
                        + "\"\r\n");
                sb2.append("Content-Type: application/octet-stream\r\n");
                sb2.append("Content-Transfer-Encoding: binary\r\n");
                sb2.append("\r\n");
                dos.writeBytes(sb2.toString());
                dos.flush();
                // Copies the file in 1024-byte chunks; try-with-resources closes the file stream
                // even if writing fails.
                try (InputStream is = new FileInputStream(file.getValue())) {
                    byte[] bytes = new byte[1024];
                    int len = -1;
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                }
                // CRLF ends this part's data before the next boundary line.
                dos.writeBytes("\r\n");
            }

            // 发送结尾数据
            dos.writeBytes("--" + boundary + "--" + "\r\n");
            dos.flush();
            dos.close();

            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder responseBuilder = new StringBuilder();
            String line;
            // readLine drops line endings, so a multi-line response comes back joined into one
            // line.
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            return responseBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FeedBackNetUtil", "postRequest:" + e.toString());
        } finally {
            // disconnect runs on both the success and the failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 组建请求参数
     */
    public static StringBuilder buildTextParts(Map<String, String> data) {
        // Each entry becomes one part: boundary line, headers, blank line, value, CRLF. No closing
        // boundary is written here because postMultipart adds it after the files. Part order
        // follows the map's iteration, which for a HashMap is not fixed.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; " + "name=\"" + entry.getKey() + "\"\r\n");
            sb.append("Content-Type: text/plain; charset=utf-8\r\n");
            sb.append("Content-Transfer-Encoding: 8bit\r\n");
            sb.append("\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }
        return sb;
    }

    /**
     * 反馈记录: the problem reports of this device (or of the signed-in user) as the server keeps
     * them, newest first, with their replies; null when the request fails.
     */
    public List<FeedbackRequestInfo> getFeedbackRecords(Context context) {
        // Sends aid, plus rid when stored and non-empty, as AES-encrypted JSON with 15000 ms
        // timeouts. Only code 1 returns data, and data can itself be null then; parse errors are
        // caught like network errors.
        try {
            JsonBuilder json = new JsonBuilder(new JSONObject()).put("aid", NetworkUtil.getAid(context));
            String rid = SpAesUtil.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid)) {
                json.put("rid", rid);
            }
            String result = HttpUtil.post(CommonData.FEEDBACK_RECORD_URL, AES.encrypt(json.toString()), 15000, 15000);
            ResponseData<List<FeedbackRequestInfo>> response = new Gson().fromJson(result,
                    new TypeToken<ResponseData<List<FeedbackRequestInfo>>>() {
                    }.getType());
            return response != null && response.code == 1 ? response.data : null;
        } catch (Exception e) {
            LogUtil.log("FeedBackNetUtil", "getFeedbackRecords e=" + e);
            return null;
        }
    }

    /**
     * 发送意见反馈
     */
    public void sendFeedback(final Context context, FeedbackRequestInfo info) {
        LogUtil.log("FeedBackNetUtil", "sendFeedback entered");
        try {
            GameUtil util = GameUtil.getInstance();
            // The default URL goes through UrlUtil.buildUrl; type 1 below replaces it with
            // REDUCTION_FEEDBACK_URL, which is used as is.
            String url = CommonData.USERFEEDBACK_URL;
            url = UrlUtil.buildUrl(url);
            LogUtil.log("FeedBackNetUtil", "sendFeedback:  logUrl = " + url);

            JsonBuilder jsonObject = new JsonBuilder(new JSONObject());
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("chid", util.getApkMainCh());
            jsonObject.put("subchid", util.getApkSubCh());
            jsonObject.put("vc", DualaidApkInfoUser.getApkVersion(context));
            jsonObject.put("vn", DualaidApkInfoUser.getApkVersionName(context));
            jsonObject.put("compver", AppConfigManager.getInstance().getCompVersion());
            jsonObject.put("mainver", DAI.getCurrentMainVersion(context));
            jsonObject.put("aid", NetworkUtil.getAid(context));
            //brand
            try {
                jsonObject.put("brand", Build.BRAND);
                jsonObject.put("manufacturer", Build.MANUFACTURER);
                jsonObject.put("model", Build.MODEL);
                jsonObject.put("product", Build.PRODUCT);
            } catch (Exception e) {
            }
            // uid is left out only when null, while rid is left out when null or empty.
            String uid = AppConfigManager.getInstance().getUid();
            if (uid != null) {
                jsonObject.put("uid", uid);
            }

            String rid = SpAesUtil.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid)) {
                jsonObject.put("rid", rid);
            }

            jsonObject.put("type", info.getType());
            jsonObject.put("mobile", info.getPhoneNum());
            jsonObject.put("qq", info.getQqNum());
            jsonObject.put("fmsg", info.getContent());
            jsonObject.put("appName", info.getAppName());
            jsonObject.put("picNames", info.getPicNames());

            //记录反馈ID
            jsonObject.put("feedbackId", info.getFeedbackId());
            //判断是否为"报告问题-报告还原"
            if (info.getFeedbackType() == 1) {
                url = CommonData.REDUCTION_FEEDBACK_URL;
                jsonObject.put("vipType", BiManager.INSTANCE.getVipType());

                //获取会员到期时间
                String vipEndTime = "0";
                if (VipStateChecker.isVip(context, false)) {
                    vipEndTime = VipStateChecker.getVipEndTime(context);
                } else if (VipStateChecker.isSecondaryVip(context, false)) {
                    vipEndTime = VipStateChecker.getSecondaryVipEndTime(context);
                } else if (PU.isFreeTrial(context)) {
                    vipEndTime = String.valueOf(
                            SpM.getLong(context, "alipay", "free_one_trial_endTime", 0L));
                }
                jsonObject.put("vipEnd", vipEndTime);

                //上传时间
                long currentTime = System.currentTimeMillis();
                // uploadTime is set before the local save below, so the saved entry includes it.
                info.setUploadTime(PU.formatTime(currentTime));

                //记录反馈信息
                if (TextUtils.isEmpty(info.getFeedbackId())) {
                    FeedbackUtil feedbackUtil = FeedbackUtil.INSTANCE;
                    List<FeedbackRequestInfo> infoList = feedbackUtil.getFeedbackList(context);
                    infoList.add(0, info);
                    //加上反馈信息
                    feedbackUtil.saveFeedbackList(context, infoList);
                }
            }
            JSONObject reqJson = jsonObject.getJson();
            LogUtil.log("FeedBackNetUtil", "sendFeedback: " + reqJson);
            // Encrypted with AES.encrypt, then posted with 15000 ms timeouts.
            String encryptMsg = AES.encrypt(reqJson.toString());
            LogUtil.log("FeedBackNetUtil", "sendFeedback: " + encryptMsg);
            String result = HttpUtil.post(url, encryptMsg, 15000, 15000);
            LogUtil.log("FeedBackNetUtil", "sendFeedback: result = " + result);

            //解析返回值
            Gson gson = new Gson();
            ResponseData<FeedbackResult> response = gson.fromJson(result,
                    new TypeToken<ResponseData<FeedbackResult>>() {
                    }.getType());

            if (response != null) {
                LogUtil.log("FeedBackNetUtil", "sendFeedback responseData:" + response);
                // Storing the returned feedbackId on info is what lets submit go on to the image
                // upload; any other reply is only logged and leaves feedbackId unchanged.
                if (response.code == 1 && response.data != null
                        && !TextUtils.isEmpty(response.data.feedbackId)) {
                    //记录反馈单号
                    info.setFeedbackId(response.data.feedbackId);
                } else {
                    LogUtil.log("FeedBackNetUtil", "sendFeedback error");
                }
            } else {
                LogUtil.log("FeedBackNetUtil", "sendFeedback error");
            }
        } catch (Exception e) {
            LogUtil.log("FeedBackNetUtil", "sendFeedback e=" + e);
            e.printStackTrace();
        }
    }
}
