/*
 * Stand-in for the aggregate SDK's session: the values it keeps once the player has signed in,
 * and the role info the game last reported to it.
 */
package com.mellerel.presenter;

public class DoHandle {

    public static String superUserID;
    public static String superRoleId;
    public static String superToken;

    private String remark = "";

    /** The game's report of its role info, as JSON. */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
