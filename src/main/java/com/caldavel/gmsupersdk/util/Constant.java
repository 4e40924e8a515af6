/*
 * Holds the Logcat tag that GMStoreDialog's error logs use.
 */
package com.caldavel.gmsupersdk.util;

public class Constant {

    public static final String tagError = "gmsupersdk";
}
