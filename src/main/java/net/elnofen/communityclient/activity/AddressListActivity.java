/*
 * onCreate binds the views and loads the list. initData GETs ADDRESS: status 200 lets showList
 * rebuild the rows, 505 calls quickLogin, and other statuses show the server message. addAddress
 * POSTs the form; on success it clears the form and calls initData again, so the list shows the
 * new entry. JSON parse errors in either response are only printed, and the screen stays as it
 * was.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's delivery addresses and a form to add one. Started with index_sta 1 (checkout), a tap
 * on an address returns address_name, d_name and d_phone.
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private LinearLayout ll_list;
    private EditText ed_name, ed_phone, ed_address;
    private CheckBox cb_default;
    private Button btn_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        init();
        initData();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_address = (EditText) findViewById(R.id.ed_address);
        cb_default = (CheckBox) findViewById(R.id.cb_default);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }

    public void initData() {
        OkGo.<String>get(Urls.getInstance().ADDRESS)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("地址列表", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                showList(jsonObject.getJSONArray("data"));
                            } else if (jsonObject.getInt("status") == 505) {
                                quickLogin();
                            } else {
                                Toast.makeText(AddressListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Clears earlier rows first, so a reload after adding an address does not duplicate entries. A
     * missing key throws and ends the loop, keeping only the rows added before it.
     */
    private void showList(JSONArray array) throws JSONException {
        ll_list.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            // Final so the click listener below can read this row's address.
            final JSONObject address = array.getJSONObject(i);
            View item = LayoutInflater.from(this).inflate(R.layout.item_address, ll_list, false);
            ((TextView) item.findViewById(R.id.tv_address)).setText(address.getString("address"));
            ((TextView) item.findViewById(R.id.tv_name)).setText(address.getString("name") + "  " + address.getString("phone"));
            // isDefault 1 shows the default badge; any other value hides it.
            item.findViewById(R.id.tv_default).setVisibility(address.getInt("isDefault") == 1 ? View.VISIBLE : View.GONE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read from the starting intent at click time; the default of 0 means taps are
                    // ignored.
                    if (getIntent().getIntExtra("index_sta", 0) == 1) {
                        Intent intent = new Intent();
                        // optString gives empty text for a missing key instead of throwing, so a
                        // result is still returned.
                        intent.putExtra("address_name", address.optString("address"));
                        intent.putExtra("d_name", address.optString("name"));
                        intent.putExtra("d_phone", address.optString("phone"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            ll_list.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_add:
                addAddress();
                break;
        }
    }

    //新增地址
    public void addAddress() {
        OkGo.<String>post(Urls.getInstance().ADDRESS)
                .params("name", ed_name.getText().toString().trim())
                .params("phone", ed_phone.getText().toString().trim())
                .params("address", ed_address.getText().toString().trim())
                .params("isDefault", cb_default.isChecked() ? "1" : "0")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("添加地址", jsonObject.toString());
                            // The message is shown for success and failure alike.
                            Toast.makeText(AddressListActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getInt("status") == 200) {
                                ed_name.setText("");
                                ed_phone.setText("");
                                ed_address.setText("");
                                cb_default.setChecked(false);
                                // Reloads from the server so the list matches its stored state,
                                // including which entry is the default.
                                initData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
