/*
 * Sends the typed telephone and password, with the push registration ID, to the login endpoint. On
 * a 200 status it saves the telephone and the returned secretKey in the "sp" preferences, sets the
 * application-wide token and MyInfo from the response data, and closes. Other statuses show the
 * server's message. Nothing is checked locally before the request, and the screen keeps no state
 * beyond its views.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Logs in with telephone and password and keeps what quickLogin and the other screens read later.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private EditText ed_telephone;
    private EditText ed_password;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        ed_telephone = (EditText) findViewById(R.id.ed_telephone);
        ed_password = (EditText) findViewById(R.id.ed_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    public void login() {
        // Final because the callback saves this exact value after the request returns, even if the
        // field is edited in the meantime.
        final String telephone = ed_telephone.getText().toString().trim();
        // Both inputs are trimmed but not validated, so empty strings are sent as they are.
        String password = ed_password.getText().toString().trim();
        OkGo.<String>post(Urls.getInstance().LOGIN)
                .tag(this)
                .params("telephone", telephone)
                .params("password", password)
                .params("deviceToken", JPushInterface.getRegistrationID(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("登录", jsonObject.toString());
                            // Only status 200 stores anything; otherwise the message is shown and
                            // the screen stays open for a retry.
                            if (jsonObject.getInt("status") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background.
                                SharedPreferences.Editor editor = getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
                                editor.putString("telephone", telephone);
                                // A missing secretKey throws here, before apply(), so neither
                                // value is saved and the token and profile stay untouched.
                                editor.putString("secretKey", data.getString("secretKey"));
                                editor.apply();
                                // With a null fallback, a response without a token field leaves
                                // token null instead of throwing.
                                CommunityClientApplication.token = data.optString("token", null);
                                // Gson maps the whole data object onto MyInfo, so fields absent
                                // from the response keep their defaults; HsPreOrderActivity later
                                // reads the address, name and phone from it.
                                CommunityClientApplication.myInfo = new Gson().fromJson(data.toString(), MyInfo.class);
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed body or missing required field ends up here; the user
                            // sees no message and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
