/*
 * Stand-in for the aggregate SDK's payment listener.
 */
package com.mellerel.common.listen;

public interface PayListen {

    void defeat(String defeat);

    void pay_success(String json);

    void pay_defeat(String defeat);
}
