/*
 * Collects a service type and a reason for one order item and posts them to REFUND_ADD. The item
 * id comes from the "item_id" extra and is sent unchanged. On status 200 it shows the server
 * message, sets RESULT_OK and closes; other statuses except 505 show the message and keep the form
 * open.
 */
package net.elnofen.communityclient.shop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请售后 for one order item (extra item_id): service type and reason.
 */
public class ApplyAfterSaleActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private RadioGroup rg_type;
    private EditText ed_reason;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_after_sale);
        init();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        ed_reason = (EditText) findViewById(R.id.ed_reason);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    public void apply() {
        // Maps the checked radio button to the type sent: return "1", exchange "2", repair "3";
        // with no button checked the string stays empty and is sent as such.
        String type = "";
        switch (rg_type.getCheckedRadioButtonId()) {
            case R.id.rb_return:
                type = "1";
                break;
            case R.id.rb_exchange:
                type = "2";
                break;
            case R.id.rb_repair:
                type = "3";
                break;
        }
        // The reason is trimmed but not checked, so an empty reason is still posted.
        OkGo.<String>post(Urls.getInstance().REFUND_ADD).tag(this)
                .params("item_id", getIntent().getStringExtra("item_id"))
                .params("type", type)
                .params("reason", ed_reason.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("申请售后", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                // AfterSalesActivity starts this screen with startActivity, not
                                // for a result, and reloads its list in onResume instead.
                                setResult(RESULT_OK);
                                finish();
                            } else if (jsonObject.getInt("status") != 505) {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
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
            case R.id.btn_submit:
                apply();
                break;
        }
    }
}
