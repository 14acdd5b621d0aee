/*
 * Edits a personal profile held on the server. onCreate binds the views, then initData fetches the
 * profile and fills the form, the sex code and the id fields. Two address chains share the same
 * picker methods, chosen by a boolean: true drives province, city, area and organ, and false
 * drives province, city, county and town of the user's own address. Each level's picker is fed by
 * a GET for the children of the id chosen one level up. It writes the label and id on selection
 * and calls cleanAddress to blank the levels below. submit reads those ids and labels back into
 * one JSON body, with the second chain nested as a JSON string under address.
 */
package net.elnofen.communityclient.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elnofen.communityclient.Bean.OrganBean;
import net.elnofen.communityclient.Bean.ProvinceBean;
import net.elnofen.communityclient.Bean.StreetBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.city.CityPicker;
import net.elnofen.communityclient.city.Cityinfo;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Rows without the _s suffix belong to the first chain (picked with ORGAN, true). The _s rows
     * on the next line belong to the second chain (STORE, false), whose labels and ids submit
     * packs into the nested address object.
     */
    private RelativeLayout rl_back,rl_sex,rl_province,rl_city,rl_local,rl_organ;
    private RelativeLayout rl_province_s,rl_city_s,rl_local_s,rl_town_s;
    private Button btn_pay;
    private EditText ed_name,ed_address,ed_number;
    private TextView tv_sex,tv_province,tv_city,tv_local,tv_organ;
    private TextView tv_province_s,tv_city_s,tv_local_s,tv_town_s;
    /**
     * Rebuilt on every showSex call, so picker index 0 is always 男 and index 1 is always 女,
     * matching the sex codes 0 and 1.
     */
    private List<String> list_sex = new ArrayList<>();
    /**
     * Sex code sent as-is by submit: 0 for 男, 1 for 女. It stays 0 until initData or the picker
     * sets it.
     */
    private int sex;
    /**
     * Ids are kept as strings exactly as the server returns them. Unset ones are null, and
     * cleanAddress sets cleared ones to "". onClick treats both as "not chosen" through
     * TextUtils.isEmpty.
     */
    String province_id,city_id,local_id,province_id_s,city_id_s,local_id_s,town_id_user;
    List<String> province = new ArrayList<>();
    List<String> city = new ArrayList<>();
    List<String> local = new ArrayList<>();
    /**
     * Id of the chosen organ. 0 means none, and submit then leaves organId out of the body.
     */
    int organ_id;
    private List<Cityinfo> province_list = new ArrayList<>();
    /**
     * Values for the boolean type argument of province, getCity, getLocal and their show methods.
     * true writes the first chain's views and ids, false writes the second chain's.
     */
    private boolean ORGAN = true;
    private boolean STORE = false;
    private HashMap<String, List<Cityinfo>> city_map = new HashMap<String, List<Cityinfo>>();
    private HashMap<String, List<Cityinfo>> couny_map = new HashMap<String, List<Cityinfo>>();
    CityPicker.JSONParser parser = new CityPicker.JSONParser();
    /**
     * Controls whether the organ chain can be edited in onClick and whether organId goes into the
     * update; this class only ever sets it to true.
     */
    private boolean change = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window instead of resizing it, so the focused EditText stays
        // visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_my_info);
        // Views must be bound before initData, because its asynchronous callback writes straight
        // into these fields.
        init();
        initData();
    }

    /**
     * Binds every view and routes the clickable rows and the submit button to onClick. Label
     * TextViews that are only written in code get no listener.
     */
    public void init(){
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_address = (EditText) findViewById(R.id.ed_address);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_sex.setOnClickListener(this);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        ed_number = (EditText) findViewById(R.id.ed_number);

        rl_province = (RelativeLayout) findViewById(R.id.rl_province);
        rl_province.setOnClickListener(this);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_city.setOnClickListener(this);
        rl_local = (RelativeLayout) findViewById(R.id.rl_local);
        rl_local.setOnClickListener(this);
        rl_organ = (RelativeLayout) findViewById(R.id.rl_organ);
        rl_organ.setOnClickListener(this);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_local = (TextView) findViewById(R.id.tv_local);
        tv_organ = (TextView) findViewById(R.id.tv_organ);

        rl_province_s = (RelativeLayout) findViewById(R.id.rl_province_s);
        rl_province_s.setOnClickListener(this);
        rl_city_s = (RelativeLayout) findViewById(R.id.rl_city_s);
        rl_city_s.setOnClickListener(this);
        rl_local_s = (RelativeLayout) findViewById(R.id.rl_local_s);
        rl_local_s.setOnClickListener(this);
        rl_town_s = (RelativeLayout) findViewById(R.id.rl_town_s);
        rl_town_s.setOnClickListener(this);

        tv_town_s = (TextView) findViewById(R.id.tv_town_s);
        tv_province_s = (TextView) findViewById(R.id.tv_province_s);
        tv_city_s = (TextView) findViewById(R.id.tv_city_s);
        tv_local_s = (TextView) findViewById(R.id.tv_local_s);

    }

    /**
     * Fetches the profile once and copies it into the form. Only a status of 200 fills anything.
     * Any other status shows the server's message, read with optString so a missing message yields
     * an empty toast rather than an exception.
     */
    public void initData(){
        GetRequest<String> userinfo = OkGo.<String>get(Urls.getInstance().USERINFO)
                .tag(this);
        userinfo.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    Log.d("个人信息", object.toString());
                    if(object.getInt("status") == 200){
                        JSONObject data = object.getJSONObject("data");
                        // The name field is only overwritten when the key exists, so a profile
                        // without a name keeps whatever the EditText already shows.
                        if(data.has("elderly_name")) ed_name.setText(data.optString("elderly_name"));
                        // A missing or null organ_id reads as 0, no organ. getInt throws when sex
                        // is missing, and the catch below then skips every later field.
                        organ_id = data.optInt("organ_id");
                        // optString turns a missing key into "", which onClick's isEmpty checks
                        // treat the same as never chosen.
                        city_id = data.optString("city_id");
                        local_id = data.optString("area_id");
                        province_id = data.optString("province_id");
                        // address_json holds the second chain as a JSON string, the same shape
                        // submit sends under address. It is parsed in its own try, so a malformed
                        // value only skips this block and the sex and organ fields below still
                        // load.
                        if(data.has("address_json")){
                            try {
                                JSONObject jsonObject = new JSONObject(data.optString("address_json"));
                                tv_province_s.setText(jsonObject.optString("province"));
                                tv_city_s.setText(jsonObject.optString("city"));
                                tv_local_s.setText(jsonObject.optString("county"));
                                province_id_s = jsonObject.optString("provinceId");
                                city_id_s = jsonObject.optString("cityId");
                                local_id_s = jsonObject.optString("countyId");
                                ed_address.setText(jsonObject.optString("address"));
                                town_id_user = jsonObject.optString("townId");
                                tv_town_s.setText(jsonObject.optString("town"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only 0 maps to 男. Any other number, for example 2, shows 女 and stores
                        // sex = 1.
                        if(data.getInt("sex") == 0) {
                            tv_sex.setText("男");
                            sex = 0;
                        } else {
                            tv_sex.setText("女");
                            sex = 1;
                        }
                        change = true;
                        // The presence of organ_address decides whether the first chain's labels
                        // are filled, but the text comes from the separate province, city and area
                        // keys.
                        if(data.has("organ_address")){
                            tv_province.setText(data.optString("province"));
                            tv_city.setText(data.optString("city"));
                            tv_local.setText(data.optString("area"));
                        }
                        ed_number.setText(data.optString("id_number"));
                        tv_organ.setText(data.optString("organ_name"));
                    }else Toast.makeText(MyInfoActivity.this, object.optString("message"),
                            Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Rows of the first chain respond only while change is true; rows
        // of the second chain always respond.
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_sex:
                showSex();
                break;
            case R.id.rl_province:
                // Each lower level needs the id picked one level above. The checks below show a
                // prompt for the missing or cleared level instead of requesting a list without an id.
                if(change) province(ORGAN);
                break;
            case R.id.rl_city:
                if(change){
                    if(!TextUtils.isEmpty(province_id)) getCity(province_id,ORGAN);
                    else Toast.makeText(this, "请先选择省份", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_local:
                if(change){
                    if(!TextUtils.isEmpty(city_id)) getLocal(city_id,ORGAN);
                    else Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_organ:
                if(change){
                    if(!TextUtils.isEmpty(local_id)) organ();
                    else Toast.makeText(this, "请先选择地区", Toast.LENGTH_SHORT).show();
                }
                break;
            // The second chain follows the same top-down rule: each level needs the id chosen
            // above it and otherwise shows a prompt. Its town level is the last one and has no
            // organ step.
            case R.id.rl_province_s:
                province(STORE);
                break;
            case R.id.rl_city_s:
                if(!TextUtils.isEmpty(province_id_s)) getCity(province_id_s,STORE);
                else Toast.makeText(this, "请先选择省份", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_local_s:
                if(!TextUtils.isEmpty(city_id_s)) getLocal(city_id_s,STORE);
                else Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
                break;case R.id.rl_town_s:
                if(!TextUtils.isEmpty(local_id_s)) getTown(local_id_s,STORE);
                else Toast.makeText(this, "请先选择区域", Toast.LENGTH_SHORT).show();
                break;
            // btn_pay sends the profile update; see submit.
            case R.id.btn_pay:
                submit();
                break;
            default:break;
        }

    }

    /**
     * Shows a single-column picker of the two sex labels. The chosen label is compared back to set
     * the numeric code, so the label text and the code stay in step.
     */
    public void showSex(){
        list_sex.clear();
        list_sex.add("男");
        list_sex.add("女");
        // options1 is the index of the chosen row in list_sex. The other two indexes belong to
        // unused picker columns.
        OptionsPickerView sex_view =new OptionsPickerBuilder(MyInfoActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                tv_sex.setText(list_sex.get(options1));
                if(list_sex.get(options1).equals("男")) sex = 0;
                else if(list_sex.get(options1).equals("女")) sex = 1;
            }
        })

                .setDividerColor(Color.parseColor("#A0A0A0"))
                //设置选中项文字颜色
                .setTextColorCenter(Color.parseColor("#333333"))
                //滚轮文字大小
                .setContentTextSize(18)
                //点击空白处是否消失
                .setOutSideCancelable(true)
                .build();
        sex_view.setPicker(list_sex);
        sex_view.show();
    }

    /**
     * Requests the province list and opens the picker. The type flag is captured by the callback
     * and passed on, so the choice lands in the chain that was clicked.
     */
    public void province(boolean type){
        GetRequest<String> getprovince = OkGo.<String>get(Urls.getInstance().GETPROVINCE).tag(this);
        getprovince.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    Log.d("查询省份",object.toString());
                    // On any non-200 status, getString("ResultValue") throws if that key is
                    // absent. The catch below then only prints the stack trace and no toast
                    // appears.
                    if(object.getInt("status") == 200){
                        JSONArray data = object.getJSONArray("data");
                        // Gson maps each element of the data array to a ProvinceBean. Only its
                        // name and id are read later.
                        List<ProvinceBean> list = new Gson().fromJson(data.toString(), new TypeToken<List<ProvinceBean>>() {}.getType());
                        showProvince(list,type);
                    }else {
                        Toast.makeText(context, object.getString("ResultValue"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * list_s is built in the same order as list, so the picker index options1 picks the matching
     * bean. For example, index 2 in the wheel is list.get(2).
     */
    public void showProvince(List<ProvinceBean> list,boolean type){
        List<String> list_s = new ArrayList<>();
        for(ProvinceBean bean : list){
            list_s.add(bean.getName());
        }
        OptionsPickerView pvOptions =new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(type) {
                    tv_province.setText(list.get(options1).getName());
                    province_id = list.get(options1).getId();
                    // A new province makes every lower choice stale. cleanAddress clears the city,
                    // area and organ for the first chain, or the city, county and town for the
                    // second.
                    cleanAddress(R.id.tv_province);
                }else {
                    tv_province_s.setText(list.get(options1).getName());
                    province_id_s = list.get(options1).getId();
                    cleanAddress(R.id.tv_province_s);
                }
            }
        })

                .setDividerColor(Color.parseColor("#A0A0A0"))
                //设置选中项文字颜色
                .setTextColorCenter(Color.parseColor("#333333"))
                //滚轮文字大小
                .setContentTextSize(18)
                //点击空白处是否消失
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(list_s);
        pvOptions.show();
    }

    /**
     * Same flow as province, but the GET carries the chosen province id as the id parameter, so
     * the server returns only that province's cities.
     */
    public void getCity(String id,boolean type){
        GetRequest<String> getcity = OkGo.<String>get(Urls.getInstance().GETCITY).tag(this);
        getcity.params("id", id);
        getcity.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    Log.d("获取市",object.toString());
                    if(object.getInt("status") == 200){
                        JSONArray data = object.getJSONArray("data");
                        List<ProvinceBean> list = new Gson().fromJson(data.toString(), new TypeToken<List<ProvinceBean>>() {}.getType());
                        showCity(list,type);
                    }else {
                        Toast.makeText(context, object.getString("ResultValue"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Selecting a city stores its id, which later gates the area or county row in onClick and is
     * sent as cityId or inside the nested address.
     */
    public void showCity(List<ProvinceBean> list,boolean type){
        List<String> list_s = new ArrayList<>();
        for(ProvinceBean bean : list){
            list_s.add(bean.getName());
        }
        OptionsPickerView pvOptions =new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(type) {
                    tv_city.setText(list.get(options1).getName());
                    city_id = list.get(options1).getId();
                    // Clears the area and organ below the city, so organ_id becomes 0 and submit
                    // drops organId until an organ is picked again.
                    cleanAddress(R.id.tv_city);
                }else{
                    tv_city_s.setText(list.get(options1).getName());
                    city_id_s = list.get(options1).getId();
                    cleanAddress(R.id.tv_city_s);
                }
            }
        })

                .setDividerColor(Color.parseColor("#A0A0A0"))
                //设置选中项文字颜色
                .setTextColorCenter(Color.parseColor("#333333"))
                //滚轮文字大小
                .setContentTextSize(18)
                //点击空白处是否消失
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(list_s);
        pvOptions.show();
    }

    /**
     * Requests the counties for the given city id. The same ProvinceBean shape is reused for this
     * level.
     */
    public void getLocal(String id,boolean type){
        GetRequest<String> getlocal = OkGo.<String>get(Urls.getInstance().GETCOUNTY).tag(this);
        getlocal.params("id", id);
        getlocal.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    Log.d("获取区县",object.toString());
                    if(object.getInt("status") == 200){
                        JSONArray data = object.getJSONArray("data");
                        List<ProvinceBean> list = new Gson().fromJson(data.toString(), new TypeToken<List<ProvinceBean>>() {}.getType());
                        showLocal(list,type);
                    }else {
                        Toast.makeText(context, object.getString("ResultValue"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The size check means that selecting from an empty list changes nothing, so the previous area
     * and its lower levels stay as they were.
     */
    public void showLocal(List<ProvinceBean> list,boolean type){
        List<String> list_s = new ArrayList<>();
        for(ProvinceBean bean : list){
            list_s.add(bean.getName());
        }
        OptionsPickerView pvOptions =new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(list.size() != 0){
                    if(type){
                        tv_local.setText(list.get(options1).getName());
                        // local_id is the areaId sent by submit and the areaId parameter of the
                        // organ lookup.
                        local_id = list.get(options1).getId();
                        cleanAddress(R.id.tv_local);
                    }else {
                        tv_local_s.setText(list.get(options1).getName());
                        local_id_s = list.get(options1).getId();
                        cleanAddress(R.id.tv_local_s);
                    }
                }
            }
        })

                .setDividerColor(Color.parseColor("#A0A0A0"))
                //设置选中项文字颜色
                .setTextColorCenter(Color.parseColor("#333333"))
                //滚轮文字大小
                .setContentTextSize(18)
                //点击空白处是否消失
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(list_s);
        pvOptions.show();
    }

    /**
     * Requests the towns for a county id. showStreet writes only the second chain's town fields,
     * so type is not forwarded.
     */
    public void getTown(String id,boolean type){
        GetRequest<String> time = OkGo.<String>get(Urls.getInstance().GETTOWN).tag(this);
        time.params("id",id).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    Log.d("获取街道", object.toString());
                    if(object.getInt("status") == 200){
                        JSONArray data = object.getJSONArray("data");
                        // Towns use StreetBean, whose display text comes from getTown rather than
                        // a name field.
                        List<StreetBean> list = new Gson().fromJson(data.toString(),new TypeToken<List<StreetBean>>(){}.getType());
                        showStreet(list);
                    }else{
                        Toast.makeText(context, object.getString("ResultValue"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Town is the lowest level of the second chain, so no cleanAddress call follows a choice here.
     */
    public void showStreet(List<StreetBean> list){
        List<String> list_s = new ArrayList<>();
        for(StreetBean bean : list){
            list_s.add(bean.getTown());
        }
        OptionsPickerView pvOptions =new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(list.size() != 0){
                    tv_town_s.setText(list.get(options1).getTown());
                    // town_id_user goes into the nested address as townId.
                    town_id_user = list.get(options1).getId();
                }
            }
        })

                .setDividerColor(Color.parseColor("#A0A0A0"))
                //设置选中项文字颜色
                .setTextColorCenter(Color.parseColor("#333333"))
                //滚轮文字大小
                .setContentTextSize(18)
                //点击空白处是否消失
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(list_s);
        pvOptions.show();
    }

    /**
     * Looks up the organs for the area chosen in the first chain. The URL is built from Urls.IP
     * plus a fixed path rather than a Urls instance field.
     */
    public void organ(){
        GetRequest<String> organ = OkGo.<String>get(Urls.IP + "/sh/user/organ").tag(this);
        organ.params("areaId",local_id).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    Log.d("查询机构",object.toString());
                    if(object.getInt("status") == 200){
                        JSONArray data = object.getJSONArray("data");
                        List<OrganBean> list = new Gson().fromJson(data.toString(), new TypeToken<List<OrganBean>>() {}.getType());
                        // Gson maps the array to OrganBean. The display text comes from
                        // getOrganName and the stored value from getId.
                        showOrgan(list);
                    }else {
                        Toast.makeText(MyInfoActivity.this, object.getString("ResultValue"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Choosing an organ sets organ_id, which submit sends as organId as long as it is not 0.
     */
    public void showOrgan(List<OrganBean> list){
        List<String> list_s = new ArrayList<>();
        for(OrganBean bean : list){
            list_s.add(bean.getOrganName());
        }
        OptionsPickerView pvOptions =new OptionsPickerBuilder(MyInfoActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(list.size() != 0){
                    tv_organ.setText(list.get(options1).getOrganName());
                    organ_id = list.get(options1).getId();
                }
            }
        })

                .setDividerColor(Color.parseColor("#A0A0A0"))
                //设置选中项文字颜色
                .setTextColorCenter(Color.parseColor("#333333"))
                //滚轮文字大小
                .setContentTextSize(18)
                //点击空白处是否消失
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(list_s);
        pvOptions.show();
    }

    /**
     * Builds the update body from the current field values, not from what initData loaded.
     * Anything the user did not touch is resent as it was loaded. org.json's put removes a key
     * when the value is null, so a second-chain id that was never set is simply absent from the
     * nested address. A value cleared to "" is still sent.
     */
    public void submit(){
        JSONObject person = new JSONObject();
        // organId is added first and only when it is non-zero. After a province, city or area
        // change without a new organ, cleanAddress has reset it to 0, so the key is omitted.
        if(change && organ_id != 0) {
            try {
                person.put("organId",organ_id);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("address", ed_address.getText().toString().trim());
            jo.put("countyId", local_id_s);
            jo.put("cityId", city_id_s);
            jo.put("provinceId", province_id_s);
            jo.put("province",tv_province_s.getText().toString());
            jo.put("county",tv_local_s.getText().toString());
            jo.put("city",tv_city_s.getText().toString());
            jo.put("townId",town_id_user);
            jo.put("town",tv_town_s.getText().toString());
            // fullAddress joins the province, city and county labels with no separator and leaves
            // out the town and street. For example, labels P, C and K give PCK.
            jo.put("fullAddress",tv_province_s.getText().toString()+tv_city_s.getText().toString()+tv_local_s.getText().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        try {
            // The top-level areaId and cityId come from the first chain, while the user's own
            // address ids travel only inside the nested address.
            person.put("areaId",local_id);
            person.put("cityId",city_id);
            person.put("idNumber",ed_number.getText().toString().trim());
            person.put("name",ed_name.getText().toString().trim());
            person.put("sex",sex);
            // The address object is stored as its string form, so the server receives a JSON
            // string, the same form initData parses back from address_json.
            person.put("address",jo.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.e("organId","" + organ_id);
        Log.e("address",ed_address.getText().toString().trim());
        Log.e("areaId","" + local_id_s);
        Log.e("cityId","" + city_id_s);
        Log.e("idNumber","" + ed_number.getText().toString().trim());
        Log.e("name","" + ed_name.getText().toString().trim());
        Log.e("provinceId","" + province_id_s);
        Log.e("sex","" + sex);
        Log.e("address_json","" + jo.toString());
        Log.e("submit: ",person.toString());
        // upJson sends person as the JSON request body of the POST.
        PostRequest<String> craete = OkGo.<String>post(Urls.getInstance().UPDATEINFO)
                .upJson(person)
                .tag(this);
        craete.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    Log.d("修改个人信息",object.toString());
                    // A status of 200 shows the server message and closes the screen. Any other
                    // status shows the message and keeps the form open for another try.
                    if(object.getInt("status") == 200){
                        Toast.makeText(MyInfoActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(MyInfoActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears every level below the one whose label id is passed. The first chain's area level also
     * clears the organ, since organs are looked up by area. For example, tv_city clears the area
     * and organ and sets local_id to "" and organ_id to 0. The levels above, and any id not
     * listed, are left alone.
     */
    public void cleanAddress(int id){
        switch (id){
            case R.id.tv_province:
                tv_city.setText("");
                tv_local.setText("");
                city_id = "";
                local_id = "";
                tv_organ.setText("");
                organ_id = 0;
                break;
            case R.id.tv_city:
                tv_local.setText("");
                local_id = "";
                tv_organ.setText("");
                organ_id = 0;
                break;
            // For the second chain, a new city clears the county and town but keeps the province
            // and city just chosen.
            case R.id.tv_city_s:
                tv_local_s.setText("");
                local_id_s = "";
                tv_town_s.setText("");
                town_id_user = "";
                break;
            case R.id.tv_province_s:
                tv_city_s.setText("");
                tv_local_s.setText("");
                city_id_s = "";
                local_id_s = "";
                tv_town_s.setText("");
                town_id_user = "";
                break;
            case R.id.tv_local:
                tv_organ.setText("");
                organ_id = 0;
                break;
            // The lowest clearing step of the second chain: a new county only invalidates the
            // town.
            case R.id.tv_local_s:
                tv_town_s.setText("");
                town_id_user = "";
                break;
        }
    }
}
