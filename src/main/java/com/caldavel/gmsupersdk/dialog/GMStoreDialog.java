/*
 * Opens a full-screen dialog whose constructor posts the user, game and role ids to the list
 * address on HttpManager's pool. When the reply comes back on the main thread, each pack becomes a
 * map for XianshiAdapter. setProp is a second entry point: it shows a plain list of props and
 * passes the chosen one on as a SelectPropBean. A non-200 status shows the server's msg as a
 * toast; transport and parse failures are only logged under Constant.tagError.
 */
package com.caldavel.gmsupersdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.caldavel.gmsupersdk.bean.SelectPropBean;
import com.caldavel.gmsupersdk.constant.Api;
import com.caldavel.gmsupersdk.http.HttpManager;
import com.caldavel.gmsupersdk.http.HttpPostStringAysn;
import com.caldavel.gmsupersdk.http.LoadListenString;
import com.caldavel.gmsupersdk.listener.XianshiPropListent;
import com.caldavel.gmsupersdk.util.Constant;
import com.caldavel.gmsupersdk.util.MResource;
import com.caldavel.gmsupersdk.util.SuperUtil;
import com.mellerel.superutil.ReflectionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The GM store's limited-time gift packs (限时礼包), loaded from the GM server into a ListView.
 */
public class GMStoreDialog extends Dialog {

    /**
     * Read once from ReflectionUtil when the dialog is built, and sent as super_user_id and
     * role_id.
     */
    public String user_id;
    public String role_id;
    private final Activity activity;
    private final ListView xianshiListview;

    public GMStoreDialog(final Activity activity) {
        // Full screen: a ListView measured to wrap its rows builds them anew on each layout pass.
        super(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        this.activity = activity;
        // Must run before Api is first touched at the request below. Api's addresses are built
        // from getManifest when that class loads, and getManifest needs this context.
        SuperUtil.setContext(activity);
        ReflectionUtil reflectionUtil = new ReflectionUtil();
        user_id = reflectionUtil.getUserId();
        role_id = reflectionUtil.getRoleId();
        setContentView(MResource.getIdByName(activity, "layout", "gm_fragment_xianshi"));
        xianshiListview = findViewById(MResource.getIdByName(activity, "id", "xianshiListview"));

        Map<String, Object> params = new HashMap<>();
        params.put("super_user_id", user_id);
        params.put("game_id", SuperUtil.getManifest("Super_Game_ID"));
        params.put("role_id", role_id);
        HttpPostStringAysn httpPostStringAysn = new HttpPostStringAysn(Api.XIANSHI_LIST, params);
        httpPostStringAysn.setLoadListenString(new LoadListenString() {
            @Override
            public void start_load_string() {
            }

            @Override
            public void loaded_string(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // getInt throws if status is missing or not a number, so that case is logged
                    // in the catch below rather than toasted.
                    if (jsonObject.getInt("status") != 200) {
                        Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray data = jsonObject.getJSONArray("data");
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject pack = data.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        for (Iterator<String> keys = pack.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            map.put(key, pack.get(key));
                        }
                        // Put after the copied keys, so each row starts with all three
                        // optional_select_mid entries at "0" even if the server sent its own.
                        map.put("optional_select_mid_1", "0");
                        map.put("optional_select_mid_2", "0");
                        map.put("optional_select_mid_3", "0");
                        list.add(map);
                    }
                    xianshiListview.setAdapter(new XianshiAdapter(GMStoreDialog.this, activity, list));
                } catch (JSONException e) {
                    // A missing status or data, or a data entry that is not an object, lands here
                    // and the list stays empty.
                    Log.e(Constant.tagError, "限时礼包列表解析失败:" + string, e);
                }
            }

            @Override
            public void load_deafalt_string(String string) {
                Log.e(Constant.tagError, "限时礼包列表获取失败:" + string);
            }
        });
        HttpManager.getHttpManager().submit(httpPostStringAysn);
    }

    /**
     * Lets the player pick one of the props in the JSON array; the pick goes to the listener.
     */
    public void setProp(String json, final XianshiPropListent listener) {
        try {
            final JSONArray props = new JSONArray(json);
            String[] items = new String[props.length()];
            for (int i = 0; i < props.length(); i++) {
                // Labels read "name xamount": 体力药水 with amount 10 gives "体力药水 x10". A prop lacking
                // either key throws, so no chooser opens.
                items[i] = props.getJSONObject(i).getString("name") + " x" + props.getJSONObject(i).getString("amount");
            }
            new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // which indexes items, built in the props' order, so it picks the same prop;
                    // optString gives "" for a missing key.
                    JSONObject prop = props.optJSONObject(which);
                    listener.onPropBuy(new SelectPropBean(prop.optString("mid"), prop.optString("icon"),
                            prop.optString("amount"), prop.optString("name")));
                }
            }).show();
        } catch (JSONException e) {
            Log.e(Constant.tagError, "道具解析失败:" + json, e);
        }
    }
}
