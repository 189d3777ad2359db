/*
 * Holds a payment order response that Gson maps through the SerializedName keys, with a nested
 * MiniProgramPay object. Callers read the order number, Alipay parameter, target URL and nested
 * object through getters, while mapCh and actualPrice have no getter. Both classes bind the
 * "toUrl" key, each at its own level of the JSON.
 */
package app.payment

import com.google.gson.annotations.SerializedName

class AppletBean {

    @SerializedName("actualPrice")
    private var actualPrice: String? = null

    @SerializedName("alipayParam")
    private var alipayParam: String? = null

    @SerializedName("mapCh")
    private var mapCh: Int = 0

    @SerializedName("outOrderNo")
    private var outOrderNo: String? = null

    @SerializedName("toUrl")
    private var toUrl: String? = null

    /**
     * Starts as an empty instance, so when the key is absent from the JSON the getter returns an
     * object whose fields are all null.
     */
    @SerializedName("miniProgramPay")
    private var miniProgramPay: MiniProgramPay = MiniProgramPay()

    fun getOutOrderNo() = this.outOrderNo
    fun getAlipayParam() = this.alipayParam
    fun getMiniProgramPay() = this.miniProgramPay
    fun getToUrl() = this.toUrl

    override fun toString(): String {
        return "AppletBean(outOrderNo=$outOrderNo, mapCh=$mapCh, miniProgramPay=$miniProgramPay, alipayParam=$alipayParam, toUrl=$toUrl)"
    }

    class MiniProgramPay {
        @SerializedName("toId")
        private var appletId: String? = null

        @SerializedName("toUrl")
        private var appletUrl: String? = null

        @SerializedName("urlLink")
        private var urlLink: String? = null

        fun getUrlLink() = this.urlLink

        override fun toString(): String {
            return "MiniProgramPay(appletUrl=$appletUrl, appletId=$appletId, urlLink=$urlLink)"
        }
    }
}
