/*
 * Receives the prop picked in GMStoreDialog.setProp's chooser.
 */
package com.caldavel.gmsupersdk.listener;

import com.caldavel.gmsupersdk.bean.SelectPropBean;

public interface XianshiPropListent {

    void onPropBuy(SelectPropBean bean);
}
