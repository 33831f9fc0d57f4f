/*
 * A lazily created, process-wide singleton that owns one PaymentService and forwards the
 * delete-order, purchase-URL and content/sign check calls to it.
 */
package com.prilavia.date.payment;

import android.os.Handler;

/**
 * 支付
 */
public final class PaymentManager {

    private static PaymentManager instance;
    private PaymentService paymentService;

    private PaymentManager() {
        paymentService = new PaymentService();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    public final PaymentService getHwr(){
        return paymentService;
    }

    /**
     * Returns the service's result unchanged, including null.
     */
    public final String prilavia_Activ_Delete_Order(String orderId) {
        String result= paymentService.prilavia_Activ_Delete_Order(orderId);
        if(result==null){
            return null;
        }else{
            return result;
        }
    }

    public final String prilavia_GoMai_Url(String Uid,String Ver,String Type){
        return paymentService.prilavia_GoMai_Url(Uid, Ver,Type);
    }


    public final void prilavia_Zhifubao_Docheck(String content, String sign, Handler handler) {
        paymentService.prilavia_Zhifubao_DoCheck(content, sign, handler);
    }
}
