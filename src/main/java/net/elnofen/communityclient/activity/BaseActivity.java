/*
 * Serves as the base for the app's screens. It stores the activity as context and offers
 * quickLogin, which re-authenticates with the credentials saved in the "sp" preferences and
 * replaces CommunityClientApplication.myInfo on success. It also checks the storage and camera
 * permissions and offers a centered progress bar. createProgressBar must be called before
 * showProgressBar or stopProgressBar have any effect; until then the bar is null and both do
 * nothing.
 */
package net.elnofen.communityclient.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate so asynchronous callbacks can use it for toasts.
     */
    public Context context;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Logs in again with the stored telephone and secret key; screens that reload after it override this.
     */
    public void quickLogin() {
        SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
        // An empty or missing secretKey skips the request entirely.
        if (sp.getString("secretKey", "").equals("")) {
            return;
        }
        OkGo.<String>post(Urls.getInstance().QUICKLOGIN)
                .params("telephone", sp.getString("telephone", ""))
                .params("secretKey", sp.getString("secretKey", ""))
                .params("deviceToken", JPushInterface.getRegistrationID(this))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Log.d("快速登录", json.toString());
                            // On success only the shared profile is replaced; the calling screen
                            // is not told.
                            if (json.getInt("status") == 200) {
                                CommunityClientApplication.myInfo = new Gson().fromJson(json.getJSONObject("data").toString(), MyInfo.class);
                            } else {
                                Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * True when the storage and camera permissions are granted; otherwise asks for them.
     */
    public boolean requestPermissions() {
        // As soon as one permission is missing, both are requested together with request code 1.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Returns at the first missing permission, so this call reports false and the grant
        // arrives later through the system's permission result.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a hidden ProgressBar centered in the activity's content frame. Calling this twice adds
     * a second bar, and only the newest one is controlled.
     */
    public void createProgressBar(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void stopProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
