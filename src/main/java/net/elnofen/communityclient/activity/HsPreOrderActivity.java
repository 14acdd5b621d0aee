/*
 * Collects a service address, a time within the coming week and an optional remark for one
 * housekeeping product, then posts them as an order. The address and its contact name and phone
 * start from the logged-in profile and are replaced by whatever AddressListActivity returns under
 * request code 3. The time picker writes its choice into tv_time as text, and order() reads both
 * text views back, so the views themselves hold the form state. On a 200 status it posts
 * HsOrderRefresh on the EventBus and closes.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.elnofen.communityclient.Bean.HsOrderRefresh;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books one housekeeping service (extra `productId`): service address, time and remark, then POST ORDER.
 */
public class HsPreOrderActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_address, tv_time, tv_done;
    private LinearLayout ll_time;
    private EditText ed_remark;
    private TimePickerView pvTime;
    /**
     * The pattern stops at minutes, matching the picker type that hides seconds; the formatted
     * text is sent unchanged as the time parameter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private long productId;
    /**
     * Contact sent with the order; both stay null if the profile has no address and no address was
     * picked.
     */
    private String name, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_pre_order);
        init();
        initPickerView();
    }

    public void init() {
        // A missing extra gives 0, and that 0 is then posted as productId.
        productId = getIntent().getLongExtra("productId", 0);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        ll_time.setOnClickListener(this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ed_remark = (EditText) findViewById(R.id.ed_remark);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);

        // Only a non-null profile address pre-fills the form, and the default name and phone are
        // copied with it so the contact matches the shown address.
        if (CommunityClientApplication.myInfo.getAddress() != null) {
            tv_address.setText(CommunityClientApplication.myInfo.getAddress());
            name = CommunityClientApplication.myInfo.getDefaultName();
            phone = CommunityClientApplication.myInfo.getDefaultPhone();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_address:
                Intent intent = new Intent(this, AddressListActivity.class);
                // The picked address comes back through onActivityResult under request code 3.
                intent.putExtra("index_sta", 1);
                startActivityForResult(intent, 3);
                break;
            case R.id.ll_time:
                pvTime.show();
                break;
            case R.id.tv_done:
                order();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked, not resultCode, so any returned
        // intent replaces address, name and phone together; a null intent leaves the earlier
        // values in place.
        if (requestCode == 3 && data != null) {
            tv_address.setText(data.getStringExtra("address_name"));
            name = data.getStringExtra("d_name");
            phone = data.getStringExtra("d_phone");
        }
    }

    private void initPickerView() {
        // The range runs from today to seven days ahead; for example, opened on the 1st of a
        // month, the last selectable day is the 8th, and month ends roll over through
        // Calendar.add.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_MONTH, 7);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_time.setText(sdf.format(date));
            }
        })
                .setRangDate(startDate, endDate)
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
    }

    //预约
    public void order() {
        // Both checks read the visible text, so an address or time counts only once it is shown in
        // its view; the remark may be empty.
        if (tv_address.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请选择服务地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tv_time.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请选择服务时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every text field is trimmed before sending, and name and phone may be null. tag(this)
        // lets OkGo cancel the request by this activity's tag.
        OkGo.<String>post(Urls.getInstance().ORDER)
                .params("productId", productId)
                .params("address", tv_address.getText().toString().trim())
                .params("time", tv_time.getText().toString().trim())
                .params("remark", ed_remark.getText().toString().trim())
                .params("name", name)
                .params("phone", phone)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("家政下单", jsonObject.toString());
                            // Only status 200 counts as booked; any other status shows the
                            // server's message and keeps the form open for another try, and a
                            // parse failure is only printed.
                            if (jsonObject.getInt("status") == 200) {
                                Toast.makeText(HsPreOrderActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                                // Posted before finish() so any subscriber to HsOrderRefresh can
                                // reload its orders.
                                EventBus.getDefault().post(new HsOrderRefresh());
                                finish();
                            } else {
                                Toast.makeText(HsPreOrderActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
