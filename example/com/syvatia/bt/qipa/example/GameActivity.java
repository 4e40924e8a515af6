package com.syvatia.bt.qipa.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caldavel.gmsupersdk.dialog.GMStoreDialog;
import com.caldavel.gmsupersdk.view.StoreHnitView;
import com.mellerel.presenter.DoHandle;
import com.mellerel.presenter.SuperHelper;

/**
 * The host game's part: once the player has signed in through the aggregate SDK and the game has
 * reported its role, it shows the GM store's hint banner; tapping it opens the store.
 */
public class GameActivity extends Activity {

    StoreHnitView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // What the aggregate SDK keeps once the player has signed in, and the role the game reports.
        DoHandle.superUserID = "10001";
        DoHandle.superRoleId = "20001";
        DoHandle.superToken = "token-10001";
        SuperHelper.geApi().getGameHandle().setRemark("{\"role_name\":\"勇者\",\"role_level\":\"30\","
                + "\"service_id\":\"1\",\"service_name\":\"一区\",\"super_role_id\":\"20001\",\"cp_role_id\":\"cp20001\"}");

        // The first listener opens the store; the second removes the banner.
        banner = new StoreHnitView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GMStoreDialog(GameActivity.this).show();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.destory();
            }
        });
        // Sets the countdown text; 5 gives "5秒后关闭".
        banner.updateTime(5);
        banner.show();
    }
}
