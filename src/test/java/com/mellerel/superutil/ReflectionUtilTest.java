/*
 * Checks two helpers: that ReflectionUtil's user, role and token getters return what DoHandle's
 * static session fields hold at call time, and that MD5.String2MD5Method1 gives a lowercase hex
 * digest.
 */
package com.mellerel.superutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellerel.presenter.DoHandle;

import org.junit.Test;

public class ReflectionUtilTest {

    @Test
    public void sessionValuesAreNullBeforeSignInAndTheSignedInValuesAfter() {
        // These fields are static and shared with every other test, so they are cleared first for
        // the null checks to hold.
        DoHandle.superUserID = null;
        DoHandle.superRoleId = null;
        DoHandle.superToken = null;
        ReflectionUtil reflectionUtil = new ReflectionUtil();
        assertNull(reflectionUtil.getUserId());
        assertNull(reflectionUtil.getRoleId());
        assertNull(reflectionUtil.getToken());

        // Set only after the object is built, so these asserts pass only if each getter reads the
        // field when called.
        DoHandle.superUserID = "u1";
        DoHandle.superRoleId = "r1";
        DoHandle.superToken = "t1";
        assertEquals("u1", reflectionUtil.getUserId());
        assertEquals("r1", reflectionUtil.getRoleId());
        assertEquals("t1", reflectionUtil.getToken());
    }

    @Test
    public void md5IsTheLowerCaseHexDigestOfTheUtf8Bytes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.String2MD5Method1("abc"));
        // Non-ASCII input pins the charset, since another encoding would give different bytes and
        // so a different digest.
        assertEquals("9bc7f8eaba93ad47294f7dd971a66182", MD5.String2MD5Method1("礼包"));
    }
}
