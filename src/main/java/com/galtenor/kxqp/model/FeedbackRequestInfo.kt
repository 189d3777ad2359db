/*
 * Holds one feedback entry. It serves both as what a user submits (type, content, contact numbers,
 * screenshot paths) and as a record read back from the server (id, upload time, reply). Gson maps
 * the fields through their @SerializedName keys, and feedbackType has no annotation, so it keeps
 * its own name. Fields declared val cannot be set from Kotlin code. They keep their defaults
 * unless they are filled reflectively, as Gson does when it parses.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * @title: FeedbackRequestInfo
 */
class FeedbackRequestInfo {
    /**
     * 反馈类型
     */
    var feedbackType: Int = 0

    /**
     * 查看类型
     */
    @SerializedName("type")
    var type: Int = 0

    /**
     * 反馈内容
     */
    @SerializedName("content")
    var content: String? = null

    /**
     * 联系QQ
     */
    @SerializedName("qqNum")
    var qqNum: String? = null

    /**
     * 联系手机
     */
    @SerializedName("phoneNum")
    var phoneNum: String? = null

    /**
     * 出现问题的应用名
     */
    @SerializedName("appName")
    val appName: String? = null

    /**
     * 出现问题的截图
     */
    @SerializedName("localPathList")
    var localPathList: ArrayList<String> = arrayListOf()

    /**
     * 反馈图片
     */
    @SerializedName("pic_names")
    var picNames: String? = null
    /**
     * 反馈id
     */
    @SerializedName("id")
    var feedbackId: String = ""

    /**
     * 反馈时间
     */
    @SerializedName("ctime")
    var uploadTime: String =""

    /**
     * 回复时间
     */
    @SerializedName("reply_time")
    val replyTime: String = ""

    /**
     * 回复内容
     */
    @SerializedName("reply_content")
    val replyContent: String? = null

    /**
     * 是否回复
     */
    @SerializedName("is_reply")
    val replyStatus : Int = 0


    override fun toString(): String {
        // Builds a debug string. Null values print as "null", and numeric fields such as
        // feedbackType and replyStatus are wrapped in quotes. feedbackType is printed after
        // feedbackId, not in declaration order.
        return "FeedbackRequestInfo{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", qqNum='" + qqNum + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", appName='" + appName + '\'' +
                ", localPathList=" + localPathList +
                ", picNames=" + picNames +
                ", feedbackId='" + feedbackId + '\'' +
                ", feedbackType='" + feedbackType + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", replyTime='" + replyTime + '\'' +
                ", replyContent='" + replyContent + '\'' +
                ", replyStatus='" + replyStatus + '\'' +
                '}'
    }

}
