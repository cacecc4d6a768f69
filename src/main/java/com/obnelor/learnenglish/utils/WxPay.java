/*
 * Collects the fields of a WeChat Pay order in a builder and turns them into a PayReq for the
 * WeChat SDK. pay sends the fields as given, including a sign made elsewhere. payWithKey adds
 * extData and replaces the sign with one computed here from the same fields plus a key. Both paths
 * go through send, which registers the app id and reports only whether the request could be handed
 * over.
 */
package com.obnelor.learnenglish.utils;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sends a WeChat Pay request (PayReq) for an order through the WeChat SDK. The result comes back
 * to wxapi.WXPayEntryActivity.
 */
public class WxPay {
    private static final String TAG = "WxPay";

    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public static class Builder {
        /**
         * The builder fills a single instance, so build returns the same object every time and
         * later setter calls still change it; fields never set stay null.
         */
        private final WxPay wxPay = new WxPay();

        public Builder appId(String appId) {
            wxPay.appId = appId;
            return this;
        }

        public Builder partnerId(String partnerId) {
            wxPay.partnerId = partnerId;
            return this;
        }

        public Builder prepayId(String prepayId) {
            wxPay.prepayId = prepayId;
            return this;
        }

        public Builder packageValue(String packageValue) {
            wxPay.packageValue = packageValue;
            return this;
        }

        public Builder nonceStr(String nonceStr) {
            wxPay.nonceStr = nonceStr;
            return this;
        }

        public Builder timeStamp(String timeStamp) {
            wxPay.timeStamp = timeStamp;
            return this;
        }

        public Builder sign(String sign) {
            wxPay.sign = sign;
            return this;
        }

        public WxPay build() {
            return wxPay;
        }
    }

    private PayReq buildRequest() {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        return req;
    }

    private void send(Activity activity, PayReq req) {
        // appId must be set before send, since it is used both to create the API object and to
        // register it.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        // sendReq returns false when the request cannot be handed to WeChat; true means only that
        // it was handed over, not that the payment went through.
        if (!api.sendReq(req)) {
            Logger.log(TAG, "sendReq refused");
            Toast.makeText(activity, "微信支付失败，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void pay(Activity activity) {
        send(activity, buildRequest());
    }

    /** The same request with extData, signed here: MD5 of the sorted fields plus "&key=", upper case. */
    public void payWithKey(Activity activity, String extData, String key) {
        PayReq req = buildRequest();
        req.extData = extData;
        // The keys appear in ASCII order and use the payment API's field names rather than the
        // Java ones, so packageValue is signed as package. extData is left out of the signed
        // string.
        String fields = "appid=" + appId
                + "&noncestr=" + nonceStr
                + "&package=" + packageValue
                + "&partnerid=" + partnerId
                + "&prepayid=" + prepayId
                + "&timestamp=" + timeStamp;
        // For example, "appid=A&...&timestamp=T" becomes "appid=A&...&timestamp=T&key=K" before
        // hashing; a null field is joined in as the text null.
        req.sign = md5Upper(fields + "&key=" + key);
        send(activity, req);
    }

    private static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X gives two upper-case hex digits per byte, 32 characters for the 16-byte
                // digest.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this wrapping is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }
}
