/*
 * onCreate binds the views and starts two independent GETs: initOrgan fills the organ's name,
 * address, phone and intro, and initUsers rebuilds the rows of people. addUser posts the trimmed
 * phone and name to APP_USER; on status 200 it clears the form and calls initUsers so the new
 * person appears. In each response, status 200 updates the views and any other status toasts the
 * message. Malformed JSON is only printed.
 */
package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
 * 健康管理: the user's nutrition organ and the users who share meals with the user, to whom one can
 * be added by telephone and name.
 */
public class HealthManageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_organ_name, tv_organ_address, tv_organ_phone, tv_organ_intro;
    private LinearLayout ll_users;
    private EditText ed_name, ed_phone;
    private Button btn_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_manage);
        init();
        // The two requests may finish in either order; they touch different views.
        initOrgan();
        initUsers();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_organ_name = (TextView) findViewById(R.id.tv_organ_name);
        tv_organ_address = (TextView) findViewById(R.id.tv_organ_address);
        tv_organ_phone = (TextView) findViewById(R.id.tv_organ_phone);
        tv_organ_intro = (TextView) findViewById(R.id.tv_organ_intro);
        ll_users = (LinearLayout) findViewById(R.id.ll_users);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }

    public void initOrgan() {
        OkGo.<String>get(Urls.getInstance().ORGAN_INFO)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("营养机构", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // optString leaves a view empty when its key is missing, instead
                                // of failing the whole update.
                                tv_organ_name.setText(data.optString("organName"));
                                tv_organ_address.setText(data.optString("address"));
                                tv_organ_phone.setText(data.optString("phone"));
                                tv_organ_intro.setText(data.optString("intro"));
                            } else {
                                Toast.makeText(HealthManageActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void initUsers() {
        OkGo.<String>get(Urls.getInstance().HAS_LIST)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("共餐人列表", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Clears old rows so a reload after adding someone does not
                                // duplicate them.
                                ll_users.removeAllViews();
                                for (int i = 0; i < data.length(); i++) {
                                    TextView row = new TextView(HealthManageActivity.this);
                                    // getString throws on a missing name or telephone, which ends
                                    // the loop and keeps the rows already added.
                                    row.setText(data.getJSONObject(i).getString("name") + "    " + data.getJSONObject(i).getString("telephone"));
                                    row.setTextColor(getResources().getColor(R.color.text_black));
                                    row.setTextSize(15);
                                    // The text size 15 is in sp but the padding 12 is in raw
                                    // pixels, so the spacing shrinks relative to the text on
                                    // denser screens.
                                    row.setPadding(0, 12, 0, 12);
                                    ll_users.addView(row);
                                }
                            } else {
                                Toast.makeText(HealthManageActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The fields are not checked locally; empty strings are sent and the server's reply decides.
     */
    public void addUser() {
        OkGo.<String>post(Urls.getInstance().APP_USER)
                .tag(this)
                .params("telephone", ed_phone.getText().toString().trim())
                .params("name", ed_name.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("添加共餐人", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                ed_name.setText("");
                                ed_phone.setText("");
                                initUsers();
                            }
                            // The toast shows for every status, success included.
                            Toast.makeText(HealthManageActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_add:
                addUser();
                break;
        }
    }
}
