/*
 * Lets the user pick a four-level address (province, city, county, street) with cascading wheel
 * pickers and returns the chosen names to the calling screen. Tapping a level's row sends a GET
 * request for that level, passing the id picked one level up. The JSON "data" array is parsed into
 * beans and shown in a single-wheel picker. A pick stores its id in a field, and the next level's
 * request reads that id, so levels must be chosen top-down. Confirm returns the four displayed
 * names, not the ids, under result code 1007.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.Bean.ProvinceBean;
import net.elnofen.communityclient.Bean.StreetBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout rl_province;
    RelativeLayout rl_city;
    RelativeLayout rl_local;
    RelativeLayout rl_street;
    private ImageView img_back;
    /**
     * These views hold the names the confirm button returns; a level that was never picked, or was
     * cleared by a change above it, returns whatever text its view currently holds.
     */
    private TextView tv_local, tv_city, tv_street, tv_province;
    private Context context;
    private Button btn_confirm;
    /**
     * These ids are null until their level is picked. When a level above changes to a different
     * value, they are reset to null, so the lower levels must be picked again.
     */
    String city_id_user;
    String county_id_user;
    String province_id_user;
    String town_id_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        context = this;
        init();
    }

    public void init() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        rl_province = (RelativeLayout) findViewById(R.id.rl_province);
        rl_province.setOnClickListener(this);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_city.setOnClickListener(this);
        rl_local = (RelativeLayout) findViewById(R.id.rl_local);
        rl_local.setOnClickListener(this);
        rl_street = (RelativeLayout) findViewById(R.id.rl_street);
        rl_street.setOnClickListener(this);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_local = (TextView) findViewById(R.id.tv_local);
        tv_street = (TextView) findViewById(R.id.tv_street);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The city, county and street rows check only the id of the level directly above, so each
        // level opens only after its parent has been picked in this screen.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_province:
                province();
                break;
            case R.id.rl_city:
                if (province_id_user == null)
                    Toast.makeText(context, "请先选择省市", Toast.LENGTH_SHORT).show();
                else
                    getCity();
                break;
            case R.id.rl_local:
                if (city_id_user == null)
                    Toast.makeText(context, "请先选择城市", Toast.LENGTH_SHORT).show();
                else
                    getLocal();
                break;
            case R.id.rl_street:
                if (county_id_user == null)
                    Toast.makeText(context, "请先选择区县", Toast.LENGTH_SHORT).show();
                else
                    street();
                break;
            case R.id.btn_confirm:
                // The result carries the visible text of each level, so a caller receiving it gets
                // names only; the picked ids stay in this activity.
                Intent intent = new Intent();
                intent.putExtra("province", tv_province.getText().toString());
                intent.putExtra("city", tv_city.getText().toString());
                intent.putExtra("county", tv_local.getText().toString());
                intent.putExtra("street", tv_street.getText().toString());
                // The caller must match result code 1007 in its onActivityResult to read these
                // extras.
                setResult(1007, intent);
                finish();
                break;

        }
    }

    public void province() {
        // The province list needs no parent id, so this is the only level that can be requested
        // first.
        OkGo.<String>get(Urls.getInstance().GETPROVINCE).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("查询省份", jsonObject.toString());
                            // Only status 200 leads to a picker; any other status shows the
                            // server's "ResultValue" text, and a body that is not valid JSON or
                            // lacks a key is only logged, so no picker appears.
                            if (jsonObject.getInt("status") == 200) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                // A TypeToken is needed because a plain List class cannot carry
                                // the element type Gson must build.
                                List<ProvinceBean> bean = gson.fromJson(data.toString(), new TypeToken<List<ProvinceBean>>() {
                                }.getType());
                                showProvince(bean);
                            } else {
                                Toast.makeText(context, jsonObject.getString("ResultValue"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void showProvince(List<ProvinceBean> list) {
        List<String> msg = new ArrayList<>();
        // Names are added in the same order as the beans, so the wheel index options1 maps
        // straight back to list.get(options1).
        for (ProvinceBean bean : list)
            msg.add(bean.getName());
        OptionsPickerView build = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                // With an empty list no entry can be read, so the selection is ignored and nothing
                // changes.
                if (list.size() != 0) {
                    tv_province.setText(list.get(options1).getName());
                    // Lower levels are cleared only when a province was already set and the new id
                    // differs. For example, first pick "A" (old id null, nothing cleared), then
                    // pick "B" (city, county and street cleared), then pick "B" again (ids equal,
                    // lower levels kept).
                    if (province_id_user != null && !province_id_user.equals(list.get(options1).getId())) {
                        tv_city.setText("");
                        city_id_user = null;
                        tv_local.setText("");
                        county_id_user = null;
                        tv_street.setText("");
                        town_id_user = null;
                    }
                    // The id is stored after the comparison above, so that comparison sees the
                    // previous province.
                    province_id_user = list.get(options1).getId();
                }
            }
        }).setDividerColor(Color.parseColor("#A0A0A0")).setTextColorCenter(Color.parseColor("#333333")).setContentTextSize(18).setOutSideCancelable(true).build();
        build.setPicker(msg);
        build.show();
    }

    public void getCity() {
        // The chosen province id is sent as the "id" parameter; cities come back in the same
        // name/id shape, so ProvinceBean is reused.
        OkGo.<String>get(Urls.getInstance().GETCITY).tag(this)
                .params("id", province_id_user)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("获取市", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                List<ProvinceBean> bean = gson.fromJson(data.toString(), new TypeToken<List<ProvinceBean>>() {
                                }.getType());
                                showCity(bean);
                            } else {
                                Toast.makeText(context, jsonObject.getString("ResultValue"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void showCity(List<ProvinceBean> list) {
        List<String> msg = new ArrayList<>();
        for (ProvinceBean bean : list)
            msg.add(bean.getName());
        OptionsPickerView build = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                if (list.size() != 0) {
                    tv_city.setText(list.get(options1).getName());
                    // Changing the city clears only county and street; the province stays as it
                    // is.
                    if (city_id_user != null && !city_id_user.equals(list.get(options1).getId())) {
                        tv_local.setText("");
                        county_id_user = null;
                        tv_street.setText("");
                        town_id_user = null;
                    }
                    city_id_user = list.get(options1).getId();
                }
            }
        }).setDividerColor(Color.parseColor("#A0A0A0")).setTextColorCenter(Color.parseColor("#333333")).setContentTextSize(18).setOutSideCancelable(true).build();
        build.setPicker(msg);
        build.show();
    }

    public void getLocal() {
        // Counties are requested with the chosen city id and reuse the same name/id bean.
        OkGo.<String>get(Urls.getInstance().GETCOUNTY).tag(this)
                .params("id", city_id_user)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("获取区县", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                List<ProvinceBean> bean = gson.fromJson(data.toString(), new TypeToken<List<ProvinceBean>>() {
                                }.getType());
                                showLocal(bean);
                            } else {
                                Toast.makeText(context, jsonObject.getString("ResultValue"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void showLocal(List<ProvinceBean> list) {
        List<String> msg = new ArrayList<>();
        for (ProvinceBean bean : list)
            msg.add(bean.getName());
        OptionsPickerView build = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                if (list.size() != 0) {
                    tv_local.setText(list.get(options1).getName());
                    // A different county clears only the street, the one level below it.
                    if (county_id_user != null && !county_id_user.equals(list.get(options1).getId())) {
                        tv_street.setText("");
                        town_id_user = null;
                    }
                    county_id_user = list.get(options1).getId();
                }
            }
        }).setDividerColor(Color.parseColor("#A0A0A0")).setTextColorCenter(Color.parseColor("#333333")).setContentTextSize(18).setOutSideCancelable(true).build();
        build.setPicker(msg);
        build.show();

    }

    public void street() {
        // Streets are requested with the chosen county id and parsed into StreetBean, whose
        // display text comes from getTown.
        OkGo.<String>get(Urls.getInstance().GETTOWN).tag(this)
                .params("id", county_id_user)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("查询街道", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                List<StreetBean> bean = gson.fromJson(data.toString(), new TypeToken<List<StreetBean>>() {
                                }.getType());
                                showStreet(bean);
                            } else {
                                Toast.makeText(context, jsonObject.getString("ResultValue"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void showStreet(List<StreetBean> list) {
        List<String> msg = new ArrayList<>();
        // Street names come from getTown rather than getName, in list order so the wheel index
        // matches.
        for (StreetBean bean : list)
            msg.add(bean.getTown());
        OptionsPickerView build = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                if (list.size() != 0) {
                    tv_street.setText(list.get(options1).getTown());
                    // Street is the last level, so picking it clears nothing further down.
                    town_id_user = list.get(options1).getId();
                }
            }
        }).setDividerColor(Color.parseColor("#A0A0A0")).setTextColorCenter(Color.parseColor("#333333")).setContentTextSize(18).setOutSideCancelable(true).build();
        build.setPicker(msg);
        build.show();

    }
}
