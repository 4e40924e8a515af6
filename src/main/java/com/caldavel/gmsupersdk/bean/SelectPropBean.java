/*
 * Carries one prop picked from GMStoreDialog.setProp's chooser, each field as the server's JSON
 * gave it or empty when that key was missing; only icon is a public field.
 */
package com.caldavel.gmsupersdk.bean;

public class SelectPropBean {

    public String icon;
    private String mid;
    private String amount;
    private String name;

    public SelectPropBean(String mid, String icon, String amount, String name) {
        this.mid = mid;
        this.icon = icon;
        this.amount = amount;
        this.name = name;
    }

    public String getMid() {
        return mid;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }
}
