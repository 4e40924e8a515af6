package com.caldavel.gmsupersdk.constant;

import com.caldavel.gmsupersdk.util.SuperUtil;

/** The GM server's addresses, built on the manifest's GM_Store_Url meta-data. */
public class Api {

    /**
     * Built once, when the class loads, so SuperUtil.setContext must run first. A missing
     * meta-data value makes the prefix "null".
     */
    public static final String XIANSHI_LIST = SuperUtil.getManifest("GM_Store_Url") + "xianshi/list";

    public static final String XIANSHI_ORDER = SuperUtil.getManifest("GM_Store_Url") + "xianshi/order";
}
