/*
 * Builds the payment requests. Deleting an order goes through BaseRequest.getRequest and returns
 * its string, the purchase page address is put together as a query string, and the content/sign
 * check posts its outcome to the caller's Handler through getRequest_java.
 */
package com.prilavia.date.payment;

import android.os.Handler;

import com.prilavia.date.AppConfig;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.utils.CommonMethod;

/**
 * 支付有关的处理
 *
 */
public final class PaymentService {
    private BaseRequest baseRequest;
    /**
     * Both endpoints are fixed when the class loads, from AppConfig's base URLs.
     */
    private static final String deleteOrderUrl = AppConfig.miBaseUrl + "charge.php?act=DelOrderByApp";
    private static final String payUrl = AppConfig.payBaseUrl + "xqcharge";

    public PaymentService() {
        baseRequest = new BaseRequest();
    }

    /**
     * 删除订单
     */
    public final String prilavia_Activ_Delete_Order(String orderId) {
        String result;
        HttpParams httpParams = new HttpParams();
        httpParams.put("orderid", orderId);
        // The result is whatever getRequest returns, which is null after a failed request.
        result = baseRequest.getRequest(httpParams, deleteOrderUrl);

        return result;
    }

    /**
     * 购买页面地址
     */
    public final String prilavia_GoMai_Url(String Uid, String ChannelID, String Type) {
        String url;
        CommonMethod
                .getNativePhoneNumber(PrilaviaDateApplication.getInstance());
        // Values are appended as given, without encoding. For example, Uid "42", ChannelID "c" and
        // Type "1" give payUrl + "?uid=42&channel=c&type=1&apver=2.2.0".
        url = payUrl + "?uid=" + Uid
                + "&channel=" + ChannelID + "&type=" + Type + "&apver=" + "2.2.0";
        return url;
    }

    public final void prilavia_Zhifubao_DoCheck(String Content, String Sign, Handler handler) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("content", Content);
        httpParams.put("sign", Sign);
        // The handler gets what 65586 with the body, or 65587 on failure, as set in
        // getRequest_java.
        baseRequest.getRequest_java(httpParams, "https://payment.example/alipayAndroidCheckAction.do", handler);
    }

    public final BaseRequest getBaseRequest() {
        return baseRequest;
    }

}
