/*
 * Checks MResource against the generated R class, and SuperUtil.getManifest against the test
 * manifest's meta-data.
 */
package com.caldavel.gmsupersdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syvatia.bt.qipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mResourceReadsTheAppsOwnRClassAndGivesZeroForANameItLacks() {
        assertEquals(R.layout.gm_item_xianshi, MResource.getIdByName(app, "layout", "gm_item_xianshi"));
        assertEquals(R.id.titleTv, MResource.getIdByName(app, "id", "titleTv"));
        assertEquals(0, MResource.getIdByName(app, "layout", "no_such_layout"));
        // An unknown type makes Class.forName fail and a missing field makes getField fail; both
        // give 0.
        assertEquals(0, MResource.getIdByName(app, "no_such_type", "titleTv"));
    }

    @Test
    public void getManifestGivesANumericMetaDataValueAsItsString() {
        // getManifest reads through the stored context, so it must be set first. Super_Game_ID is
        // stored as a number and comes back as "1001".
        SuperUtil.setContext(app);
        assertEquals("1001", SuperUtil.getManifest("Super_Game_ID"));
        assertEquals("http://127.0.0.1:18080/", SuperUtil.getManifest("GM_Store_Url"));
    }
}
