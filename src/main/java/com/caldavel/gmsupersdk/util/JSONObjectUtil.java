/*
 * True only when key holds a String; missing, null or numeric values give false.
 */
package com.caldavel.gmsupersdk.util;

import org.json.JSONObject;

public class JSONObjectUtil {

    public static boolean valueIsString(JSONObject object, String key) {
        return object.opt(key) instanceof String;
    }
}
