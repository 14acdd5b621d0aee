/*
 * Confirms a finished order, shows the total price passed in the intent, and offers three exits:
 * the order's details, the main screen, or back. Both forward buttons call finish, so pressing
 * back from the next screen does not return here.
 */
package net.elnofen.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elnofen.communityclient.MainActivity;
import net.elnofen.communityclient.R;

public class CompleteActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_check,btn_again;
    private RelativeLayout rl_back;
    private TextView tv_price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);
        init();
    }

    //初始化组件
    public void init(){
        btn_check=findViewById(R.id.btn_check);
        btn_check.setOnClickListener(this);
        btn_again=findViewById(R.id.btn_again);
        btn_again.setOnClickListener(this);
        rl_back=findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_price=findViewById(R.id.tv_price);
        // The total_price extra is shown with 元 appended; if the extra is absent, the
        // concatenation yields the text null元.
        tv_price.setText(getIntent().getStringExtra("total_price")+"元");
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.btn_check:
                // The orderId extra received here is passed on unchanged to OrderDetailActivity.
                Intent intent=new Intent(this,OrderDetailActivity.class);
                intent.putExtra("orderId",getIntent().getStringExtra("orderId"));
                startActivity(intent);
                finish();
                break;
            case R.id.btn_again:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
