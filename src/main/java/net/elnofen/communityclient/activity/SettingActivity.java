/*
 * Sends two authenticated actions for the current user: logout and password change. init binds the
 * back area and the two buttons, and onClick routes each tap. Each action is one OkGo POST tagged
 * with this activity. Each callback parses the body as JSON and treats status 200 as success; any
 * other status shows the server's message in a toast. A body that is not JSON, or lacks a key read
 * with getInt or getString, is only printed to the stack trace, so the user sees nothing.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs out, or changes the password of the logged-in user.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private EditText ed_old_password;
    private EditText ed_new_password;
    private Button btn_change_password;
    private Button btn_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById searches the inflated
     * activity_setting layout; an id missing from it gives null, and the following
     * setOnClickListener call would throw.
     */
    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        ed_old_password = (EditText) findViewById(R.id.ed_old_password);
        ed_new_password = (EditText) findViewById(R.id.ed_new_password);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(this);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three registered views send clicks here; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_change_password:
                changePassword();
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    public void logout() {
        // The request sends no parameters of its own, and .tag(this) labels it with this activity
        // so OkGo can find or cancel it by tag.
        OkGo.<String>post(Urls.getInstance().LOGOUT)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("退出登录", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // Overwrites secretKey in the sp preferences with an empty string
                                // instead of removing the key; apply writes it asynchronously.
                                getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("secretKey", "").apply();
                                // Replaces the shared static profile with a fresh MyInfo and
                                // clears the token, so any code that reads these fields afterwards
                                // gets an empty profile and a null token.
                                CommunityClientApplication.myInfo = new MyInfo();
                                CommunityClientApplication.token = null;
                                finish();
                            } else {
                                Toast.makeText(SettingActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void changePassword() {
        OkGo.<String>post(Urls.getInstance().CHANGEPASSWORD)
                .tag(this)
                .params("oldPassword", ed_old_password.getText().toString().trim())
                .params("newPassword", ed_new_password.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("修改密码", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                // On success the typed passwords stay in the fields and the screen
                                // stays open.
                                Toast.makeText(SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SettingActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
