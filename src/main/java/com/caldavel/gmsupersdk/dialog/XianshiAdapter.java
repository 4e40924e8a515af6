/*
 * Shows a list of limited-time gift packs, lets the player fill up to three optional item slots
 * per pack, then requests an order from the server and starts payment. Each row is a map that
 * getView reads and also writes: the chosen item ids go under optional_select_mid_1 to
 * optional_select_mid_3, each optional item carries an isSelect flag, and is_buy records a
 * purchase. Tapping a slot opens the dialog's item picker with only the items not yet chosen, and
 * the pick is written back through setSelectProp. The pay button checks that the required slots
 * are filled, then calls getOrderId, which on success calls goToPay.
 */
package com.caldavel.gmsupersdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.myglide.Glide;
import com.caldavel.gmsupersdk.bean.SelectPropBean;
import com.caldavel.gmsupersdk.constant.Api;
import com.caldavel.gmsupersdk.http.HttpManager;
import com.caldavel.gmsupersdk.http.HttpPostStringAysn;
import com.caldavel.gmsupersdk.http.LoadListenString;
import com.caldavel.gmsupersdk.listener.XianshiPropListent;
import com.caldavel.gmsupersdk.util.Constant;
import com.caldavel.gmsupersdk.util.JSONObjectUtil;
import com.caldavel.gmsupersdk.util.MResource;
import com.caldavel.gmsupersdk.util.SuperUtil;
import com.mellerel.common.bean.MellerelPay;
import com.mellerel.common.listen.PayListen;
import com.mellerel.presenter.SuperHelper;
import com.mellerel.superutil.MD5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianshiAdapter extends BaseAdapter {

    /**
     * Row maps for the packs, indexed by list position. The adapter writes selections and the
     * purchase state into these same maps, so whoever passed the list in sees those changes.
     */
    private List<Map<String,Object>> list;
    private Context context;
    /**
     * The same object as context, cast once so that strings can be read through an Activity.
     */
    private Activity activity;
    /**
     * Owner dialog. It supplies the item picker (setProp) and the user and role ids used when
     * building the order request.
     */
    private GMStoreDialog dialog;

    public XianshiAdapter(GMStoreDialog dialog,Context context,List<Map<String,Object>> list){
        this.list = list;
        this.context = context;
        this.dialog = dialog;
        // The constructor requires an Activity as context; any other Context fails on this cast.
        this.activity = (Activity) this.context;
    }
    @Override
    public int getCount() {
        // One row per pack map; getView reads each map directly by position, not through getItem
        // or getItemId.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the views looked up once per inflated row; it is stored as the row's tag and reused
     * when the row view is recycled.
     */
    public final class ViewHolder {
        public TextView titleTv; //礼包标题
        public TextView subTitleTv; //选择商品
        public TextView addTv;//添加
        public TextView propName;//道具名称
        public TextView rechargeBtn;//充值

        public TextView fixedPropNum;//固定道具数量

        public TextView propNum_1;//道具数量
        public TextView propNum_2;//道具数量
        public TextView propNum_3;//道具数量

        public TextView propName_1;//道具名称
        public TextView propName_2;//道具名称
        public TextView propName_3;//道具名称

        public ImageView fixedImg;//固定道具图片
        public ImageView getPropImg_1;//道具图片
        public ImageView getPropImg_2;//道具图片
        public ImageView getPropImg_3;//道具图片

        public RelativeLayout propLayout1;
        public RelativeLayout propLayout2;
        public RelativeLayout propLayout3;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are looked up by resource name only when there is no
        // recycled view. Otherwise the holder is taken back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout", "gm_item_xianshi"),null);

            holder = new ViewHolder();
            holder.titleTv = convertView.findViewById(MResource.getIdByName(context, "id", "titleTv"));
            holder.subTitleTv = convertView.findViewById(MResource.getIdByName(context, "id", "subTitleTv"));
            holder.addTv = convertView.findViewById(MResource.getIdByName(context, "id", "addTv"));
            holder.propName = convertView.findViewById(MResource.getIdByName(context, "id", "propName"));
            holder.rechargeBtn = convertView.findViewById(MResource.getIdByName(context, "id", "rechargeBtn"));

            holder.fixedPropNum = convertView.findViewById(MResource.getIdByName(context, "id", "fixedPropNum"));

            holder.propNum_1 = convertView.findViewById(MResource.getIdByName(context, "id", "propNum_1"));
            holder.propNum_2 = convertView.findViewById(MResource.getIdByName(context, "id", "propNum_2"));
            holder.propNum_3 = convertView.findViewById(MResource.getIdByName(context, "id", "propNum_3"));

            holder.propName_1 = convertView.findViewById(MResource.getIdByName(context, "id", "propName_1"));
            holder.propName_2 = convertView.findViewById(MResource.getIdByName(context, "id", "propName_2"));
            holder.propName_3 = convertView.findViewById(MResource.getIdByName(context, "id", "propName_3"));

            holder.fixedImg = convertView.findViewById(MResource.getIdByName(context, "id", "fixedImg"));
            holder.getPropImg_1 = convertView.findViewById(MResource.getIdByName(context, "id", "getPropImg_1"));
            holder.getPropImg_2 = convertView.findViewById(MResource.getIdByName(context, "id", "getPropImg_2"));
            holder.getPropImg_3 = convertView.findViewById(MResource.getIdByName(context, "id", "getPropImg_3"));

            holder.propLayout1 = convertView.findViewById(MResource.getIdByName(context, "id", "propLayout1"));
            holder.propLayout2 = convertView.findViewById(MResource.getIdByName(context, "id", "propLayout2"));
            holder.propLayout3 = convertView.findViewById(MResource.getIdByName(context, "id", "propLayout3"));

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        //title
        holder.titleTv.setText(list.get(position).get("gift_name").toString());


        //固定道具
        JSONArray array = (JSONArray) list.get(position).get("fixed_gift");
        try {
            // Only the first fixed_gift entry is shown. If that array is empty or a field is
            // missing, the exception is caught here and the isSelect reset below is skipped for
            // this bind.
            JSONObject fixedObj = array.getJSONObject(0);
            Glide.with(context).load(fixedObj.get("icon").toString()).thumbnail(0.5f).into(holder.fixedImg);
            holder.fixedPropNum.setText(fixedObj.get("amount").toString());
            holder.propName.setVisibility(View.VISIBLE);
            holder.propName.setText(fixedObj.get("name").toString());

            // Clears every isSelect flag so that the pass below can rebuild the flags purely from
            // the stored optional_select_mid_n values.
            for (int i=0;i<((JSONArray) list.get(position).get("optional_gift")).length();i++){
                ((JSONArray) list.get(position).get("optional_gift")).getJSONObject(i).put("isSelect",false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //礼包购买是否被领取
        if ((Integer)list.get(position).get("is_buy")==0){
            holder.rechargeBtn.setText(activity.getString(MResource.getIdByName(activity,"string","str_quzhifu")));
            holder.rechargeBtn.setBackgroundResource(MResource.getIdByName(context,"drawable","shape_main"));
            holder.rechargeBtn.setEnabled(true);
        }else {
            holder.rechargeBtn.setText(activity.getString(MResource.getIdByName(activity,"string","str_yilingqu")));
            holder.rechargeBtn.setBackgroundResource(MResource.getIdByName(context,"drawable","shape_main_no"));
            holder.rechargeBtn.setEnabled(false);
        }

        // A recycled view may still show another row's slots, so all three slots are hidden, given
        // the default icon and emptied here before this row's state is applied.
        holder.getPropImg_1.setVisibility(View.GONE);
        holder.propLayout1.setVisibility(View.GONE);
        holder.getPropImg_2.setVisibility(View.GONE);
        holder.propLayout2.setVisibility(View.GONE);
        holder.getPropImg_3.setVisibility(View.GONE);
        holder.propLayout3.setVisibility(View.GONE);

        Glide.with(activity).load(
                MResource.getIdByName(context,"drawable","gm_ic_prop")).thumbnail(0.5f).into(holder.getPropImg_1);
        Glide.with(activity).load(
                MResource.getIdByName(context,"drawable","gm_ic_prop")).thumbnail(0.5f).into(holder.getPropImg_2);
        Glide.with(activity).load(
                MResource.getIdByName(context,"drawable","gm_ic_prop")).thumbnail(0.5f).into(holder.getPropImg_3);

        holder.propName_1.setText("");holder.propName_1.setVisibility(View.GONE);holder.propNum_1.setText("");
        holder.propName_2.setText("");holder.propName_2.setVisibility(View.GONE);holder.propNum_2.setText("");
        holder.propName_3.setText("");holder.propName_3.setVisibility(View.GONE);holder.propNum_3.setText("");
        //已选道具:重新绑定的行仍显示已选的道具,并不再供其他栏位选择
        ImageView[] selectImgs = {holder.getPropImg_1, holder.getPropImg_2, holder.getPropImg_3};
        TextView[] selectNums = {holder.propNum_1, holder.propNum_2, holder.propNum_3};
        TextView[] selectNames = {holder.propName_1, holder.propName_2, holder.propName_3};
        JSONArray optionalArray = (JSONArray) list.get(position).get("optional_gift");
        try {
            // For each slot, finds the optional item whose mid equals that slot's stored id. That
            // item is shown in the slot and flagged as taken. For example, if
            // optional_select_mid_2 is "7" and an item has mid "7", slot 2 shows that item's icon,
            // amount and name, and the item gets isSelect true. It is then left out of later
            // picker lists.
            for (int n = 0; n < 3; n++) {
                for (int i = 0; i < optionalArray.length(); i++) {
                    JSONObject object = optionalArray.getJSONObject(i);
                    if (object.getString("mid").equals(list.get(position).get("optional_select_mid_" + (n + 1)).toString())) {
                        object.put("isSelect", true);
                        Glide.with(context).load(object.getString("icon")).thumbnail(0.5f).into(selectImgs[n]);
                        selectNums[n].setText(object.getString("amount"));
                        selectNames[n].setVisibility(View.VISIBLE);
                        selectNames[n].setText(object.getString("name"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //可选道具适配
        switch (list.get(position).get("optional_num").toString()){
            case "0": break;
            case "1":
                holder.getPropImg_1.setVisibility(View.VISIBLE);
                holder.propLayout1.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.getPropImg_1.setVisibility(View.VISIBLE);
                holder.propLayout1.setVisibility(View.VISIBLE);
                holder.getPropImg_2.setVisibility(View.VISIBLE);
                holder.propLayout2.setVisibility(View.VISIBLE);
                break;
            case "3":
                holder.getPropImg_1.setVisibility(View.VISIBLE);
                holder.propLayout1.setVisibility(View.VISIBLE);
                holder.getPropImg_2.setVisibility(View.VISIBLE);
                holder.propLayout2.setVisibility(View.VISIBLE);
                holder.getPropImg_3.setVisibility(View.VISIBLE);
                holder.propLayout3.setVisibility(View.VISIBLE);
                break;
        }


        // When is_all_fixed is "2", there is no choice to make. The first one to three optional
        // items fill the slots in order, the slots are disabled so the picker cannot be opened,
        // and their mids are stored so the order remark includes them.
        if (list.get(position).get("is_all_fixed").equals("2")){
            holder.subTitleTv.setVisibility(View.GONE);
            holder.addTv.setVisibility(View.GONE);
            try {
                if (optionalArray.length()>0){
                    JSONObject object_1 = optionalArray.getJSONObject(0);
                    Glide.with(context).load(object_1.getString("icon")).thumbnail(0.5f).into(holder.getPropImg_1);
                    holder.getPropImg_1.setEnabled(false);
                    holder.propNum_1.setText(object_1.getString("amount"));
                    holder.propName_1.setVisibility(View.VISIBLE);
                    holder.propName_1.setText(object_1.getString("name"));
                    list.get(position).put("optional_select_mid_1",object_1.getString("mid"));
                }
                if (optionalArray.length()>1){
                    JSONObject object_2 = optionalArray.getJSONObject(1);
                    Glide.with(context).load(object_2.getString("icon")).thumbnail(0.5f).into(holder.getPropImg_2);
                    holder.getPropImg_2.setEnabled(false);
                    holder.propNum_2.setText(object_2.getString("amount"));
                    holder.propName_2.setVisibility(View.VISIBLE);
                    holder.propName_2.setText(object_2.getString("name"));
                    list.get(position).put("optional_select_mid_2",object_2.getString("mid"));
                }
                if (optionalArray.length()>2){
                    JSONObject object_3 = optionalArray.getJSONObject(2);
                    Glide.with(context).load(object_3.getString("icon")).thumbnail(0.5f).into(holder.getPropImg_3);
                    holder.getPropImg_3.setEnabled(false);
                    holder.propName_3.setVisibility(View.VISIBLE);
                    holder.propName_3.setText(object_3.getString("name"));
                    holder.propNum_3.setText(object_3.getString("amount"));
                    list.get(position).put("optional_select_mid_3",object_3.getString("mid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Packs with a choice show the selection prompt. The slots are re-enabled because a
            // recycled view may have been disabled by a fixed pack.
            holder.subTitleTv.setVisibility(View.VISIBLE);
            holder.addTv.setVisibility(View.VISIBLE);
            holder.getPropImg_1.setEnabled(true);
            holder.getPropImg_2.setEnabled(true);
            holder.getPropImg_3.setEnabled(true);
        }

        // Slot 1 tap: builds the picker list from the optional items whose isSelect is false, so
        // items already in other slots are not offered. An entry that fails to parse is left out
        // of the list and its error is shown in a toast.
        holder.getPropImg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray optional_gift_array = (JSONArray) list.get(position).get("optional_gift");
                JSONArray arrayNew = new JSONArray();
                for (int i=0;i<optional_gift_array.length();i++){
                    try {
                        JSONObject object = optional_gift_array.getJSONObject(i);
                        if (!object.getBoolean("isSelect")){
                            arrayNew.put(object);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity,e.getMessage(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                // The dialog shows the filtered items and calls back with the chosen one. The
                // callback updates this row's views through the captured holder and records the
                // pick.
                dialog.setProp(arrayNew.toString(), new XianshiPropListent() {
                    @Override
                    public void onPropBuy(SelectPropBean bean) {
                        Glide.with(context).load(bean.icon).thumbnail(0.5f).into(holder.getPropImg_1);
                        holder.propNum_1.setText(bean.getAmount());
                        holder.propName_1.setVisibility(View.VISIBLE);
                        holder.propName_1.setText(bean.getName());

                        // setSelectProp has to run before the new mid is stored, because it reads
                        // the key's old value to release the previously chosen item.
                        setSelectProp(position,bean.getMid(),"optional_select_mid_1");
                        list.get(position).put("optional_select_mid_1",bean.getMid());
                    }
                });

            }
        });

        // Same flow as slot 1 for slot 2; entries that fail to parse are skipped without a toast.
        holder.getPropImg_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray optional_gift_array = (JSONArray) list.get(position).get("optional_gift");
                JSONArray arrayNew = new JSONArray();
                for (int i=0;i<optional_gift_array.length();i++){
                    try {
                        JSONObject object = optional_gift_array.getJSONObject(i);
                        if (!object.getBoolean("isSelect")){
                            arrayNew.put(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.setProp(arrayNew.toString(), new XianshiPropListent() {
                    @Override
                    public void onPropBuy(SelectPropBean bean) {
                        Glide.with(context).load(bean.icon).thumbnail(0.5f).into(holder.getPropImg_2);
                        holder.propNum_2.setText(bean.getAmount());
                        holder.propName_2.setVisibility(View.VISIBLE);
                        holder.propName_2.setText(bean.getName());

                        // Releases the item previously in slot 2 and marks the new one taken, then
                        // stores the new mid.
                        setSelectProp(position,bean.getMid(),"optional_select_mid_2");
                        list.get(position).put("optional_select_mid_2",bean.getMid());

                    }
                });

            }
        });

        // Same flow as slot 1 for slot 3, recording under optional_select_mid_3.
        holder.getPropImg_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray optional_gift_array = (JSONArray) list.get(position).get("optional_gift");
                JSONArray arrayNew = new JSONArray();
                for (int i=0;i<optional_gift_array.length();i++){
                    try {
                        JSONObject object = optional_gift_array.getJSONObject(i);
                        if (!object.getBoolean("isSelect")){
                            arrayNew.put(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.setProp(arrayNew.toString(), new XianshiPropListent() {
                    @Override
                    public void onPropBuy(SelectPropBean bean) {
                        Glide.with(context).load(bean.icon).thumbnail(0.5f).into(holder.getPropImg_3);
                        holder.propNum_3.setText(bean.getAmount());
                        holder.propName_3.setVisibility(View.VISIBLE);
                        holder.propName_3.setText(bean.getName());

                        setSelectProp(position,bean.getMid(),"optional_select_mid_3");
                        list.get(position).put("optional_select_mid_3",bean.getMid());


                    }
                });

            }
        });

        // Pay tap: the button is disabled at once to block a second tap. Then each slot that
        // optional_num requires is checked in order, and the first one still holding "0"
        // re-enables the button and shows its prompt. For example, with optional_num "2", slot 1
        // "7" and slot 2 "0", the slot-2 prompt appears and no order is requested.
        holder.rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ///可选道具
                holder.rechargeBtn.setEnabled(false);
                switch (list.get(position).get("optional_num").toString()){
                    case "0":break;
                    case "1":
                        if (list.get(position).get("optional_select_mid_1").equals("0")){
                            Toast.makeText(context,
                                    MResource.getIdByName(context,"string","str_qxzzx1"),Toast.LENGTH_SHORT).show();
                            holder.rechargeBtn.setEnabled(true);
                            return;
                        }
                        break;
                    case "2":
                        if (list.get(position).get("optional_select_mid_1").equals("0")){
                            Toast.makeText(context,
                                    MResource.getIdByName(context,"string","str_qxzzx1"),Toast.LENGTH_SHORT).show();
                            holder.rechargeBtn.setEnabled(true);
                            return;
                        }else if (list.get(position).get("optional_select_mid_2").equals("0")){
                            Toast.makeText(context,
                                    MResource.getIdByName(context,"string","str_qxzzx2"),Toast.LENGTH_SHORT).show();
                            holder.rechargeBtn.setEnabled(true);
                            return;
                        }
                        break;
                    case "3":
                        if (list.get(position).get("optional_select_mid_1").equals("0")){
                            Toast.makeText(context,
                                    MResource.getIdByName(context,"string","str_qxzzx1"),Toast.LENGTH_SHORT).show();
                            holder.rechargeBtn.setEnabled(true);
                            return;
                        }else if (list.get(position).get("optional_select_mid_2").equals("0")){
                            Toast.makeText(context,
                                    MResource.getIdByName(context,"string","str_qxzzx2"),Toast.LENGTH_SHORT).show();
                            holder.rechargeBtn.setEnabled(true);
                            return;
                        }else if (list.get(position).get("optional_select_mid_3").equals("0")){
                            Toast.makeText(context,
                                    MResource.getIdByName(context,"string","str_qxzzx3"),Toast.LENGTH_SHORT).show();
                            holder.rechargeBtn.setEnabled(true);
                            return;
                        }
                        break;

                }

                //获取订单号
                getOrderId(position,holder.rechargeBtn);
            }
        });

        return convertView;
    }


    /**
     * Keeps the isSelect flags in step with one slot's change. The item whose mid equals mid
     * becomes taken, and the item whose mid equals the slot's currently stored value (under key)
     * is released. mid may be held as a string or as a number; numbers are compared after parsing
     * the given id. If both ids name the same item, the release runs last, so that item ends up
     * false.
     */
    public void setSelectProp(int position, String mid,String key){
        JSONArray jsonArray = (JSONArray) list.get(position).get("optional_gift");
        for (int i=0;i<jsonArray.length();i++){
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                boolean isPicked = false;
                boolean wasPicked = false;

                if (JSONObjectUtil.valueIsString(object,"mid")){
                    if (object.getString("mid").equals(mid)){
                        isPicked = true;
                    }
                }else {
                    if (object.getInt("mid")==Integer.parseInt(mid)){
                        isPicked = true;
                    }
                }

                if (JSONObjectUtil.valueIsString(object,"mid")){
                    if (object.getString("mid").equals(list.get(position).get(key).toString())){
                        wasPicked = true;
                    }
                }else {
                    if (object.getInt("mid")==Integer.parseInt(list.get(position).get(key).toString())){
                        wasPicked = true;
                    }
                }

                if (isPicked){
                    object.put("isSelect",true);
                }
                if (wasPicked){
                    object.put("isSelect",false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * An adapter-wide flag, so at most one order request is in flight across all rows.
     */
    private boolean isRequest = false;

    /**
     * The role info JSON last read from the game handle; getOrderId and goToPay each read it again
     * before using it.
     */
    private String sdk_remark;

    /**
     * 获取订单号
     */
    public void getOrderId(final int position, final TextView textView){
        // If a request is already running, the tap is dropped and the button re-enabled so it does
        // not stay locked.
        if (!isRequest){
            isRequest = true;
        }else {
            textView.setEnabled(true);
            return;
        }
        Map<String,Object> params = new HashMap<>();
        // The remark from the game handle is parsed as JSON for the server and role fields. A
        // parse failure or a missing field lands in the catch, which shows the role-info toast,
        // re-enables the button and clears the flag.
        sdk_remark = SuperHelper.geApi().getGameHandle().getRemark();
        try {
            JSONObject jsonObject = new JSONObject(sdk_remark);
            Log.e("zc","聚合返回的remark="+jsonObject.toString());
            if (jsonObject.optString("role_name")==null){
                Toast.makeText(context, MResource.getIdByName(context,"string","str_jssbsb"),Toast.LENGTH_SHORT).show();
                return;
            }
            String role_name = jsonObject.getString("role_name");
            String service_id = jsonObject.getString("service_id");
            String service_name = jsonObject.getString("service_name");
            String super_role_id= jsonObject.getString("super_role_id");
            params.put("super_user_id", dialog.user_id);
            params.put("game_id", SuperUtil.getManifest("Super_Game_ID"));
            params.put("service_id",service_id);
            params.put("service_name",service_name);
            params.put("role_id",super_role_id);
            params.put("role_name",role_name);
            params.put("good_id", list.get(position).get("good_id").toString());

            //拼接remark
            JSONArray array = (JSONArray) list.get(position).get("fixed_gift");
            JSONObject fixed_obj = (JSONObject) array.get(0);

            String remark=list.get(position).get("good_id").toString()
                    +"|"
                    +fixed_obj.getString("mid")
                    +"|"
                    +list.get(position).get("optional_select_mid_1").toString()
                    +"|"
                    +list.get(position).get("optional_select_mid_2").toString()
                    +"|"
                    +list.get(position).get("optional_select_mid_3").toString();
            Log.i("zc","remark="+remark);
            params.put("remark", remark);
            // The current time in milliseconds is sent as random and also goes into the signature,
            // so each request carries a different sign.
            String random = System.currentTimeMillis() + "";
            params.put("random", random);
            String key="YOUR_SIGN_KEY";
            // The sign is the MD5 of user id, game id, service id, role id, good id, remark,
            // random and key, concatenated in that order. Changing any sent value without changing
            // this input in the same way changes the signature.
            String sign = MD5.String2MD5Method1(dialog.user_id + SuperUtil.getManifest("Super_Game_ID") + service_id + dialog.role_id+ list.get(position).get("good_id").toString()+remark+ random+key);
            params.put("sign",sign);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, MResource.getIdByName(context,"string","str_jssbsb"),Toast.LENGTH_SHORT).show();
            textView.setEnabled(true);
            isRequest = false;
            return;
        }


        // Posts the order request asynchronously; the result arrives through the listener below.
        HttpPostStringAysn httpPostStringAysn = new HttpPostStringAysn(Api.XIANSHI_ORDER,params);
        httpPostStringAysn.setLoadListenString(new LoadListenString() {
            @Override
            public void start_load_string() {
                isRequest = true;
            }

            @Override
            public void loaded_string(String string) {
                // The flag is cleared and the button re-enabled before the response is parsed, so
                // a malformed reply still unlocks the row.
                isRequest = false;
                Log.e(Constant.tagError,"获取订单号返回的参数是:"+string);
                textView.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Status 200 carries the order id and a remark from the server in data, and
                    // these are passed on to payment. Any other status shows the server's msg.
                    if (jsonObject.getInt("status")==200){
                        JSONObject data = jsonObject.getJSONObject("data");
                        goToPay(position,textView,data.getString("order_id"),data.getString("remark"));
                    }else {
                        Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void load_deafalt_string(String string) {
                // A failed request only logs, clears the flag and re-enables the button.
                isRequest = false;
                Log.e(Constant.tagError,"GM商城信息获取失败:"+string);
                textView.setEnabled(true);
            }
        });
        HttpManager.getHttpManager().submit(httpPostStringAysn);
    }

    /**
     * Starts payment for one pack using the server's order id and remark, with role details read
     * again from the game handle's remark JSON. A success marks the row bought.
     */
    public void goToPay(final int position, final TextView textView, String order_id, String remark){
        try {
            sdk_remark = SuperHelper.geApi().getGameHandle().getRemark();
            JSONObject jsonObject = new JSONObject(sdk_remark);
            if (jsonObject.optString("role_name")==null){
                Toast.makeText(context, MResource.getIdByName(context,"string","str_jssbsb"),Toast.LENGTH_SHORT).show();
            }else {
                String role_name = jsonObject.getString("role_name");
                String role_level = jsonObject.getString("role_level");
                String service_id = jsonObject.getString("service_id");
                String service_name = jsonObject.getString("service_name");
                String cp_role_id = jsonObject.getString("cp_role_id");
                // gift_money must be a numeric string. An empty value stops here with a toast, and
                // a value such as "6" becomes 6.0f below.
                String money = list.get(position).get("gift_money").toString();
                if (TextUtils.isEmpty(money)){
                    Toast.makeText(activity,"数据异常",Toast.LENGTH_SHORT).show();
                }else {
                    MellerelPay mellerelPay = new MellerelPay();
                    // One pack per order, tied to the server's order id and the remark it
                    // returned.
                    mellerelPay.setCount(1);
                    mellerelPay.setGame_order_sn(order_id);
                    mellerelPay.setGood_id(list.get(position).get("good_id").toString());
                    mellerelPay.setGood_name(list.get(position).get("gift_name").toString());
                    mellerelPay.setMoney(Float.parseFloat(money));
                    mellerelPay.setPay_time(""+System.currentTimeMillis());
                    mellerelPay.setRemark(remark);
                    mellerelPay.setRole_id(cp_role_id);
                    mellerelPay.setRole_name(role_name);
                    mellerelPay.setRole_level(role_level);
                    mellerelPay.setService_id(service_id);
                    mellerelPay.setService_name(service_name);
                    // On success, is_buy is set to 1 so later binds show the claimed state, and
                    // the button is updated at once. Failures are only logged and leave the button
                    // enabled.
                    SuperHelper.geApi().pay(mellerelPay, new PayListen() {
                        @Override
                        public void defeat(String defeat) {
                            Log.e("zc","支付上报失败"+defeat);
                        }

                        @Override
                        public void pay_success(String json) {
                            Log.e("zc","支付上报成功"+json);
                            list.get(position).put("is_buy",1);
                            textView.setText(MResource.getIdByName(activity,"string","str_yilingqu"));
                            textView.setBackgroundResource(MResource.getIdByName(context,"drawable","shape_main_no"));
                            textView.setEnabled(false);
                        }

                        @Override
                        public void pay_defeat(String defeat) {
                            Log.e("zc","支付上报失败"+defeat);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, MResource.getIdByName(context,"string","str_jssbsb"),Toast.LENGTH_SHORT).show();
        }
    }


}
