/*
 * Form for creating a delivery address or editing an existing one, then saving it to the server.
 * An "address" extra switches the form into edit mode and fills the fields from that extra. The
 * area row opens ChooseAddressActivity, and its result fills the area text. The save button sends
 * the same JSON fields through addAddress as a POST or, in edit mode, through editAddress as a PUT
 * that also carries the address id. The screen closes on status 200.
 */
package net.elnofen.communityclient.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.shop.Bean.ShopAddressBean;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class NewShopAddressActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView img_back;
    private SwitchCompat default_switch;
    private EditText ed_name;
    private EditText ed_phone;
    private TextView tv_address;
    private EditText ed_address_detail;
    private Button btn_add;
    private RelativeLayout rl_area;
    /**
     * Decided once in init from the presence of the extra; it selects between addAddress and
     * editAddress and is never reset.
     */
    private boolean edit = false;
    /**
     * Set only in edit mode; editAddress reads its id, so it must be non-null whenever edit is
     * true.
     */
    private ShopAddressBean shopAddressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_shop_address);
        context = this;
        init();
    }

    public void init() {
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        rl_area = findViewById(R.id.rl_area);
        rl_area.setOnClickListener(this);
        ed_name = findViewById(R.id.ed_name);
        ed_phone = findViewById(R.id.ed_phone);
        tv_address = findViewById(R.id.tv_address);
        ed_address_detail = findViewById(R.id.ed_address_detail);
        btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        default_switch = findViewById(R.id.default_switch);

        // Contact name, phone and default flag are read from getAddress(), while the area parts
        // and the detail come from getAddressVo(); the passed bean must carry both.
        if (getIntent().getSerializableExtra("address") != null) {
            edit = true;
            shopAddressBean = (ShopAddressBean) getIntent().getSerializableExtra("address");
            ed_name.setText(shopAddressBean.getAddress().getContactName());
            ed_phone.setText(shopAddressBean.getAddress().getPhoneNumber());
            String province = shopAddressBean.getAddressVo().getProvince();
            String city = shopAddressBean.getAddressVo().getCity();
            String county = shopAddressBean.getAddressVo().getCounty();
            // The area parts are shown separated by spaces here, so province P, city C and county
            // X give "P C X".
            tv_address.setText(province + " " + city + " " + county);
            ed_address_detail.setText(shopAddressBean.getAddressVo().getAddress());
            // Only an isDefault of 1 turns the switch on; any other value leaves it off.
            if (shopAddressBean.getAddress().getIsDefault()==1)
            {
                default_switch.setChecked(true);
            }else {
                default_switch.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_area:
                // Request code 1007 is not checked on return; onActivityResult accepts any result
                // that carries data.
                startActivityForResult(new Intent(context, ChooseAddressActivity.class), 1007);
                break;
            case R.id.btn_add:
                if (edit) {
                    editAddress();
                } else {
                    addAddress();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            String county = data.getStringExtra("county");
            String street = data.getStringExtra("street");
            tv_address.setText(province + city + county + street);
        }
    }


    public void addAddress() {
        // Maps the switch to the server's default flag, 1 for on and 0 for off.
        int is_default = 0;
        if (default_switch.isChecked()) {
            is_default = 1;
        } else {
            is_default = 0;
        }

        JSONObject json = new JSONObject();
        try {
            // The stored address is the area text and the detail text joined directly, so area "P
            // C X" and detail "Room 5" give "P C XRoom 5".
            json.put("address", tv_address.getText().toString() + ed_address_detail.getText().toString());
            json.put("contactName", ed_name.getText().toString());
            // The elderly id comes from the application-wide myInfo, which must be set before this
            // screen saves.
            json.put("elderlyId", CommunityClientApplication.myInfo.getElderlyId());
            json.put("isDefault", is_default);
            json.put("phoneNumber", ed_phone.getText().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // The JSON object is sent as the request body. Status 505 is ignored, and any other
        // non-200 status shows the server message; in both cases the form stays open.
        OkGo.<String>post(Urls.getInstance().ADDRESS_ADD)
                .tag(this)
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject jb = new JSONObject(result);
                            Log.d("新增收货地址", jb.toString());
                            if (jb.getInt("status") == 200) {
                                Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (jb.getInt("status") != 505) {
                                Toast.makeText(context, jb.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void editAddress() {
        int is_default = 0;
        if (default_switch.isChecked()) {
            is_default = 1;
        } else {
            is_default = 0;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("address", tv_address.getText().toString() + ed_address_detail.getText().toString());
            json.put("contactName", ed_name.getText().toString());
            json.put("elderlyId", CommunityClientApplication.myInfo.getElderlyId());
            json.put("isDefault", is_default);
            json.put("phoneNumber", ed_phone.getText().toString());
            // The only field editAddress adds over addAddress; it names the record that the PUT
            // updates.
            json.put("id", shopAddressBean.getAddress().getId());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Same response handling as addAddress, but sent with PUT to the update endpoint.
        OkGo.<String>put(Urls.getInstance().ADDRESS_UPDATE)
                .tag(this)
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject jb = new JSONObject(result);
                            Log.d("修改地址接口", jb.toString());
                            if (jb.getInt("status") == 200) {
                                Toast.makeText(context, "修改地址成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (jb.getInt("status") != 505) {
                                Toast.makeText(context, jb.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
