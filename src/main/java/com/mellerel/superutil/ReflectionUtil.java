/*
 * Instance getters that return DoHandle's static user id, role id and token as they are when
 * called.
 */
package com.mellerel.superutil;

import com.mellerel.presenter.DoHandle;

public class ReflectionUtil {

    public String getUserId(){
        return DoHandle.superUserID;
    }

    public String getRoleId(){
        return DoHandle.superRoleId;
    }

    public String getToken(){
        return DoHandle.superToken;
    }

}
