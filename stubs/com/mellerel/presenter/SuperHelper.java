/*
 * Stand-in for the aggregate SDK's sign-in and payment service. It takes no payment: pay() answers
 * unpaid (pay_defeat), unless a test's own call to setPaysForTest(true) lets it answer pay_success.
 */
package com.mellerel.presenter;

import com.mellerel.common.bean.MellerelPay;
import com.mellerel.common.listen.PayListen;

public class SuperHelper {

    private static final SuperHelper api = new SuperHelper();

    private final DoHandle gameHandle = new DoHandle();
    private boolean paysForTest;

    public static SuperHelper geApi() {
        return api;
    }

    public DoHandle getGameHandle() {
        return gameHandle;
    }

    public void setPaysForTest(boolean paysForTest) {
        this.paysForTest = paysForTest;
    }

    public void pay(MellerelPay mellerelPay, PayListen payListen) {
        if (paysForTest) {
            payListen.pay_success("{\"status\":\"paid\"}");
        } else {
            payListen.pay_defeat("unpaid: the payment service is a stand-in");
        }
    }
}
