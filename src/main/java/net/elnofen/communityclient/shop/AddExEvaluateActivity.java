/*
 * Posts a written review and closes on success. When the "first" extra is true, the screen is
 * titled 评价, shows the rating bar, posts to ADD_FEEDBACK with the selected star count and returns
 * RESULT_OK; otherwise it posts to ADD_FEEDBACK2 without stars and returns code 102 with the
 * submitted text under "content". The "id" extra is sent unchanged in both cases.
 */
package net.elnofen.communityclient.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.BaseActivity;
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追评 of a review ("id" = review id), or with "first" true the first review of a received goods
 * item ("id" = order item id) with its stars.
 */
public class AddExEvaluateActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_title;
    private RatingBar rb_score;
    private EditText ed_content;
    private Button btn_submit;
    /**
     * Read once in onCreate before init, which uses it to set the title and rating bar; submit
     * reads it again to pick the URL, the star param and the result.
     */
    private boolean first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ex_evaluate);
        first = getIntent().getBooleanExtra("first", false);
        init();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rb_score = (RatingBar) findViewById(R.id.rb_score);
        ed_content = (EditText) findViewById(R.id.ed_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        if (first) {
            tv_title.setText("评价");
            rb_score.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    public void submit() {
        // Trimmed before sending and reused for the result, e.g. "  好 " is posted and returned as
        // "好"; an empty text is still sent.
        final String content = ed_content.getText().toString().trim();
        PostRequest<String> request = OkGo.<String>post(first ? Urls.getInstance().ADD_FEEDBACK : Urls.getInstance().ADD_FEEDBACK2)
                .tag(this)
                .params("id", getIntent().getStringExtra("id"))
                .params("content", content);
        // Only the first review carries stars; a follow-up sends just id and content.
        if (first) {
            request.params("star", rb_score.getSelectedNumber());
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    Log.d("提交评价", jsonObject.toString());
                    // Status 200 shows the server message briefly and finishes; 505 shows nothing;
                    // any other status shows the message for longer and leaves the screen open for
                    // another try.
                    if (jsonObject.getInt("status") == 200) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if (first) {
                            setResult(RESULT_OK);
                        } else {
                            setResult(102, new Intent().putExtra("content", content));
                        }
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
}
