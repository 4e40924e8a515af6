/*
 * Drives GMStoreDialog against a local GmServer on port 18080, the port the manifest's
 * GM_Store_Url names, after signIn sets the user, role and remark the dialog reads. The
 * 2000dp-tall screen lets all six rows be laid out at once, since getChildAt reaches only laid-out
 * rows; the two h470dp tests shorten it so rows scroll away and are reused. Helpers tap a slot and
 * read the chooser's labels, pick an item, press buy, and wait by polling while advancing the main
 * looper.
 */
package com.caldavel.gmsupersdk.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerel.presenter.DoHandle;
import com.mellerel.presenter.SuperHelper;
import com.sun.net.httpserver.HttpServer;
import com.syvatia.bt.qipa.R;

import gmserver.GmServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The store list, picking props and buying a pack, against the GM server stand-in on the manifest's port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GMStoreDialogTest {

    private static final String ROLE = "{\"role_name\":\"勇者\",\"role_level\":\"30\",\"service_id\":\"1\","
            + "\"service_name\":\"一区\",\"super_role_id\":\"20001\",\"cp_role_id\":\"cp20001\"}";

    private HttpServer server;
    private ListView list;

    @Before
    public void signIn() {
        DoHandle.superUserID = "10001";
        DoHandle.superRoleId = "20001";
        SuperHelper.geApi().getGameHandle().setRemark(ROLE);
        // Pays is off by default; aPaidBuyTurnsTheButtonToClaimedAndDisabled turns it on before
        // opening the store.
        SuperHelper.geApi().setPaysForTest(false);
    }

    @After
    public void stopServer() {
        // server is set only in openStore, which every test calls.
        server.stop(0);
    }

    private void openStore(String signKey) throws Exception {
        server = GmServer.start(18080, signKey);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GMStoreDialog dialog = new GMStoreDialog(activity);
        dialog.show();
        list = dialog.findViewById(R.id.xianshiListview);
        // Rows appear only after the list request returns and its callback runs on the main
        // looper.
        waitFor(() -> list.getChildCount() > 0);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 20 ms real sleep plus 20 ms of looper time, about 4 s. A final check
        // then fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private int visibleSlots(int row) {
        int slots = 0;
        for (int id : new int[]{R.id.propLayout1, R.id.propLayout2, R.id.propLayout3}) {
            slots += list.getChildAt(row).findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return slots;
    }

    private String[] tapSlot(int row, int imageId) {
        list.getChildAt(row).findViewById(imageId).performClick();
        // Returns the labels of the latest alert dialog, the chooser the tap opened.
        return Arrays.stream(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
                .map(CharSequence::toString).toArray(String[]::new);
    }

    private void pick(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Idles the main looper so anything the pick posted runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView buy(int row) {
        TextView button = list.getChildAt(row).findViewById(R.id.rechargeBtn);
        button.performClick();
        return button;
    }

    private void scrollDownAndBack() {
        // Six steps of 150 px down, then six of 150 px up, 900 px each way, ending where it began.
        // Each step is idled so rows are laid out and recycled.
        for (int step = -6; step < 6; step++) {
            list.scrollListBy(step < 0 ? 150 : -150);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int color(TextView button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void theListShowsTheCataloguesPacks() throws Exception {
        openStore("YOUR_SIGN_KEY");
        String[] titles = {"新手礼包", "成长礼包", "豪华礼包", "至尊礼包", "全固定礼包", "首充礼包"};
        // Visible prop slots per row, in list order.
        int[] slots = {0, 1, 2, 3, 2, 0};
        for (int row = 0; row < 6; row++) {
            assertEquals(titles[row], text(row, R.id.titleTv));
            assertEquals(slots[row], visibleSlots(row));
            assertEquals("钻石", text(row, R.id.propName));
        }
        assertEquals("100", text(0, R.id.fixedPropNum));
        TextView open = list.getChildAt(0).findViewById(R.id.rechargeBtn);
        assertEquals("去支付", open.getText().toString());
        assertTrue(open.isEnabled());
        TextView bought = list.getChildAt(5).findViewById(R.id.rechargeBtn);
        assertEquals("已领取", bought.getText().toString());
        assertFalse(bought.isEnabled());
        // The open button and the claimed button are drawn in different colours.
        assertTrue(color(open) != color(bought));

        // Row 4 hides its subtitle and shows preset props in its first two prop fields, while row
        // 1 keeps its subtitle.
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.subTitleTv).getVisibility());
        assertEquals("经验卷轴", text(4, R.id.propName_1));
        assertEquals("3", text(4, R.id.propNum_1));
        assertEquals("强化石", text(4, R.id.propName_2));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.subTitleTv).getVisibility());
    }

    @Test
    public void aPickShowsInItsSlotIsLeftOutOfTheNextSlotsChoicesAndPickingAgainFreesIt() throws Exception {
        openStore("YOUR_SIGN_KEY");
        assertArrayEquals(new String[]{"体力药水 x10", "经验卷轴 x5", "强化石 x3"}, tapSlot(2, R.id.getPropImg_1));
        pick(0);
        assertEquals("体力药水", text(2, R.id.propName_1));
        assertEquals("10", text(2, R.id.propNum_1));
        assertArrayEquals(new String[]{"经验卷轴 x5", "强化石 x3"}, tapSlot(2, R.id.getPropImg_2));
        // Dismissed without a pick, so slot 2 stays empty.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Slot 1's own chooser also leaves out its current pick. Picking 经验卷轴 then frees 体力药水 for
        // slot 2.
        assertArrayEquals(new String[]{"经验卷轴 x5", "强化石 x3"}, tapSlot(2, R.id.getPropImg_1));
        pick(0);
        assertEquals("经验卷轴", text(2, R.id.propName_1));
        assertArrayEquals(new String[]{"体力药水 x10", "强化石 x3"}, tapSlot(2, R.id.getPropImg_2));
    }

    /**
     * With every slot of row 2 filled and pays off, the buy ends in the "支付上报失败" log under tag zc,
     * with no toast and the button unchanged.
     */
    @Test
    public void aBuyWithEverySlotChosenIsSignedAndReachesThePaymentWhichAnswersUnpaid() throws Exception {
        openStore("YOUR_SIGN_KEY");
        tapSlot(2, R.id.getPropImg_1);
        pick(0);
        tapSlot(2, R.id.getPropImg_2);
        pick(1);
        TextView button = buy(2);
        waitFor(() -> ShadowLog.getLogsForTag("zc").stream().anyMatch(log -> log.msg.startsWith("支付上报失败")));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("去支付", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aPaidBuyTurnsTheButtonToClaimedAndDisabled() throws Exception {
        // With pays on, the button turns to 已领取 and is disabled, in the same colour as row 5's
        // already-claimed button.
        SuperHelper.geApi().setPaysForTest(true);
        openStore("YOUR_SIGN_KEY");
        TextView button = buy(0);
        waitFor(() -> button.getText().toString().equals("已领取"));
        assertFalse(button.isEnabled());
        assertEquals(color((TextView) list.getChildAt(5).findViewById(R.id.rechargeBtn)), color(button));
    }

    /**
     * After the scroll, row 1's view can be one recycled from another row. A real down/up touch on
     * its first slot must still open a chooser.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void aSlotStaysTappableInARowReusedFromTheAllFixedPack() throws Exception {
        openStore("YOUR_SIGN_KEY");
        scrollDownAndBack();
        assertEquals("成长礼包", text(1, R.id.titleTv));
        View slot = list.getChildAt(1).findViewById(R.id.getPropImg_1);
        long now = SystemClock.uptimeMillis();
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        slot.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // A click from touch is posted to the main looper rather than run at once, so this idle is
        // what runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A pick in row 1 survives the row scrolling away and back: the slot still shows it, and its
     * chooser still leaves it out.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void aPickStillShowsAndStaysOutOfTheChoicesAfterItsRowIsScrolledAwayAndBack() throws Exception {
        openStore("YOUR_SIGN_KEY");
        tapSlot(1, R.id.getPropImg_1);
        pick(0);
        scrollDownAndBack();
        assertEquals("成长礼包", text(1, R.id.titleTv));
        assertEquals("体力药水", text(1, R.id.propName_1));
        assertEquals("5", text(1, R.id.propNum_1));
        assertArrayEquals(new String[]{"经验卷轴 x2", "强化石 x1"}, tapSlot(1, R.id.getPropImg_1));
    }

    /**
     * Row 3 has three slots; with only two picked, buying keeps the button enabled and toasts for
     * slot 3.
     */
    @Test
    public void anEmptySlotGivesItsToast() throws Exception {
        openStore("YOUR_SIGN_KEY");
        tapSlot(3, R.id.getPropImg_1);
        pick(0);
        tapSlot(3, R.id.getPropImg_2);
        pick(0);
        assertTrue(buy(3).isEnabled());
        assertEquals("请选择自选道具3", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An empty remark makes the buy stop with a toast, leaving the button enabled.
     */
    @Test
    public void missingRoleInfoGivesItsToast() throws Exception {
        SuperHelper.geApi().getGameHandle().setRemark("");
        openStore("YOUR_SIGN_KEY");
        assertTrue(buy(0).isEnabled());
        assertEquals("角色识别失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The server is started with another sign key and refuses the order; its msg is toasted and
     * the button stays enabled.
     */
    @Test
    public void aRefusedOrderShowsTheServersMsg() throws Exception {
        openStore("ANOTHER_KEY");
        TextView button = buy(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
    }
}
