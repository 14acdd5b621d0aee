/*
 * Builds the user's profile tab: rows that each open another activity, two lines of clickable
 * legal links, and a header whose avatar, phone and balance are filled from the server. onResume
 * calls getUserInfo every time the screen comes back. A 200 reply marks the user logged in and
 * stores the parsed MyInfo in the static CommunityClientApplication.myInfo. A 505 reply clears the
 * flag, tries quickLogin with the stored credentials, and points the phone, balance and settings
 * views at LoginActivity. Both success paths put the normal listeners back, so these views switch
 * between the two modes as replies arrive.
 */
package net.elnofen.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.AddressListActivity;
import net.elnofen.communityclient.activity.BalanceActivity;
import net.elnofen.communityclient.activity.BonusActivity;
import net.elnofen.communityclient.activity.CollectActivity;
import net.elnofen.communityclient.activity.CommentListActivity;
import net.elnofen.communityclient.activity.HealthManageActivity;
import net.elnofen.communityclient.activity.LoginActivity;
import net.elnofen.communityclient.activity.MealActivity;
import net.elnofen.communityclient.activity.MyInfoActivity;
import net.elnofen.communityclient.activity.MyServiceActivity;
import net.elnofen.communityclient.activity.SettingActivity;
import net.elnofen.communityclient.activity.WebActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout rl_address;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_service;
    private RelativeLayout rl_balance;
    private RelativeLayout rl_comment;
    private RelativeLayout rl_my_info;
    private RelativeLayout rl_bonus;
    private RelativeLayout rl_health_manage;
    private RelativeLayout rl_meal;
    /**
     * Set from the getUserInfo and quick login responses. It gates only the rl_service entry.
     */
    private boolean login = false;

    private ImageView img_setting;
    private ImageView img_head;
    private TextView tv_phone;
    private TextView tv_balance;
    private TextView tv_text;
    private TextView tv_icp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs only here, so listeners and spans are set once per created view. User data is
        // loaded later, in onResume, not here.
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        init(v);
        return v;
    }

    public void init(View v) {
        // Every row and the settings icon share this fragment as their listener, and onClick picks
        // the target activity by view id.
        rl_address = v.findViewById(R.id.rl_address);
        rl_address.setOnClickListener(this);
        rl_collect = v.findViewById(R.id.rl_collect);
        rl_collect.setOnClickListener(this);
        rl_service = v.findViewById(R.id.rl_service);
        rl_service.setOnClickListener(this);
        rl_balance = v.findViewById(R.id.rl_balance);
        rl_balance.setOnClickListener(this);
        rl_comment = v.findViewById(R.id.rl_comment);
        rl_comment.setOnClickListener(this);
        img_setting = v.findViewById(R.id.img_setting);
        img_setting.setOnClickListener(this);
        rl_my_info = v.findViewById(R.id.rl_my_info);
        rl_my_info.setOnClickListener(this);
        rl_bonus = v.findViewById(R.id.rl_bonus);
        rl_bonus.setOnClickListener(this);
        rl_health_manage = v.findViewById(R.id.rl_health_manage);
        rl_health_manage.setOnClickListener(this);
        rl_meal = v.findViewById(R.id.rl_meal);
        rl_meal.setOnClickListener(this);
        img_head = v.findViewById(R.id.img_head);
        tv_phone = v.findViewById(R.id.tv_phone);
        tv_balance = v.findViewById(R.id.tv_balance);
        tv_text = v.findViewById(R.id.tv_text);
        tv_icp = v.findViewById(R.id.tv_icp);
        // Makes the ICP notice text a link that opens WebActivity on the filing lookup site with a
        // fixed page title.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "https://beian.miit.gov.cn");
                intent.putExtra("title", "ICP/IP地址/域名信息备案管理系统");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);//设置点击之后 画笔的一些状态
                // The base class sets the link colour and underline. Overriding the colour
                // afterwards keeps the underline but draws the link in text_grey.
                ds.setColor(getResources().getColor(R.color.text_grey));
            }
        };
        SpannableString spannableString = new SpannableString(getString(R.string.icp));
        // The bounds 0 to length cover the whole string, so a tap anywhere on that text opens the
        // page.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps any text the layout already put in tv_icp and adds the linked notice after
        // it.
        tv_icp.append(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        tv_icp.setMovementMethod(LinkMovementMethod.getInstance());

        // Opens the user agreement page in WebActivity with type "distribution". clickableSpan3
        // does the same for the privacy policy page.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("type","distribution");
                intent.putExtra("url", "https://www.llky.net.cn/user/protocol.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);//设置点击之后 画笔的一些状态
                // Same as the ICP link, except that the two agreement links are drawn in blue.
                ds.setColor(getResources().getColor(R.color.blue));
            }
        };
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("type","distribution");
                intent.putExtra("url", "https://www.llky.net.cn/user/privacyPolicy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);//设置点击之后 画笔的一些状态
                ds.setColor(getResources().getColor(R.color.blue));
            }
        };
        SpannableString spannableString2 = new SpannableString("阅读<<用户协议>>以及<<隐私政策>>");
        // Offsets count characters of the string. "阅读" fills 0 and 1, and "<<用户协议>>" fills 2 to 9,
        // so the exclusive end is 10. "以及" fills 10 and 11, and "<<隐私政策>>" fills 12 to 19, ending
        // at 20. Changing the wording means recomputing these bounds.
        spannableString2.setSpan(clickableSpan2, 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(clickableSpan3, 12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_text.append(spannableString2);
        tv_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //保留两位小数
    private static String big2(double value){
        // Going through Double.toString keeps the short decimal form, so 12.345 enters as exactly
        // 12.345 instead of its slightly smaller binary value, which would round down.
        BigDecimal amount = new BigDecimal(Double.toString(value));
        BigDecimal divisor = new BigDecimal(Integer.toString(1));
        // Dividing by 1 with scale 2 and ROUND_HALF_UP only rescales the value: 12.345 gives
        // "12.35", 5.0 gives "5.00" and 0.004 gives "0.00".
        return amount.divide(divisor, 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    @Override
    public void onClick(View v) {
        // Each case opens one activity with no extras. Ids without a case do nothing.
        switch (v.getId()) {
            case R.id.rl_address:
                startActivity(new Intent(getContext(), AddressListActivity.class));
                break;
            case R.id.rl_collect:
                startActivity(new Intent(getContext(), CollectActivity.class));
                break;
            case R.id.rl_service:
                // Only this row checks login. The other rows open their activities whatever the
                // login state.
                if (login) {
                    startActivity(new Intent(getContext(), MyServiceActivity.class));
                } else {
                    Toast.makeText(getContext(), "用户未登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_balance:
                startActivity(new Intent(getContext(), BalanceActivity.class));
                break;
            case R.id.rl_comment:
                startActivity(new Intent(getContext(), CommentListActivity.class));
                break;
            case R.id.img_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.rl_my_info:
                startActivity(new Intent(getContext(), MyInfoActivity.class));
                break;
            case R.id.rl_health_manage:
                startActivity(new Intent(getContext(), HealthManageActivity.class));
                break;
            case R.id.rl_bonus:
                startActivity(new Intent(getContext(), BonusActivity.class));
                break;
            case R.id.rl_meal:
                startActivity(new Intent(getContext(), MealActivity.class));
                break;
            case R.id.tv_icp:
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", "https://beian.miit.gov.cn");
                intent.putExtra("title", "ICP/IP地址/域名信息备案管理系统");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, returning from LoginActivity or settings refreshes
        // the header and the listeners.
        getUserInfo();
    }

    public void getUserInfo() {
        OkGo.<String>get(Urls.getInstance().CUSTOMERINFO)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dropped once the fragment has left its screen.
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            String result = response.body();
                            // A body that is not JSON, or that lacks status, throws JSONException.
                            // It is only printed, so the screen keeps its previous state.
                            JSONObject json = new JSONObject(result);
                            Log.d("获取个人信息",json.toString());
                            if (json.getInt("status") == 200) {
                                // login is set before data is parsed, so a JSONException further
                                // down still leaves the flag true.
                                login = true;
                                // The views that an earlier 505 pointed at the login screen get
                                // their own behaviour back.
                                img_setting.setOnClickListener(MineFragment.this);
                                tv_phone.setOnClickListener(null);
                                tv_balance.setOnClickListener(null);
                                JSONObject dataJson = json.getJSONObject("data");
                                Gson gson = new Gson();
                                // The parsed profile replaces the application-wide static on every
                                // resume that gets a 200.
                                CommunityClientApplication.myInfo = gson.fromJson(dataJson.toString(), MyInfo.class);
                                // The avatar is loaded only for a non-empty path, which is
                                // appended to IMG_URL. Otherwise img_head keeps its current image.
                                if (CommunityClientApplication.myInfo.getHeadImgPath() != null && !CommunityClientApplication.myInfo.getHeadImgPath().equals("")) {
                                    Glide.with(getContext())
                                            .load(Urls.getInstance().IMG_URL + CommunityClientApplication.myInfo.getHeadImgPath())
                                            .into(img_head);
                                }
                                // Balance and phone are filled only when getElderlyId is
                                // non-empty. Without it, both views keep their previous text. The
                                // phone number comes from the "telephone" preference, not from the
                                // response.
                                if (CommunityClientApplication.myInfo.getElderlyId() != null && !CommunityClientApplication.myInfo.getElderlyId().equals("")) {
                                    // big2 formats the wallet to two decimals, so a wallet of 3.5
                                    // shows as 余额￥3.50.
                                    tv_balance.setText("余额￥" + big2(CommunityClientApplication.myInfo.getWallet()));
                                    SharedPreferences sp = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
                                    tv_phone.setText(sp.getString("telephone", ""));
                                }
                            }else if (json.getInt("status") == 505){
                                login = false;
                                // quickLogin only starts an asynchronous request, so the redirects
                                // set below take effect first. They are undone only if that
                                // request later succeeds.
                                quickLogin();
                                //当用户未登录时,设置相应view的点击跳转事件
                                tv_phone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                tv_balance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                // This replaces the fragment's own listener, so after a 505 the
                                // settings icon opens the login screen until a log in succeeds.
                                img_setting.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // Any other status shows the server message and leaves login and
                                // the listeners as they were.
                                Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Re-authenticates with the telephone and secretKey saved in the "sp" preferences. On success
     * it fills the header much as getUserInfo does.
     */
    public void quickLogin() {
        SharedPreferences sp = getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Without a stored secretKey no request is sent, login stays false, and the redirects from
        // the 505 branch remain.
        if (!sp.getString("secretKey", "").equals("")) {
            OkGo.<String>post(Urls.getInstance().QUICKLOGIN)
                    .params("telephone", sp.getString("telephone", ""))
                    .params("secretKey", sp.getString("secretKey", ""))
                    .params("deviceToken", JPushInterface.getRegistrationID(getContext()))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Dropped once the fragment has left its screen.
                            if (getContext() == null) {
                                return;
                            }
                            try {
                                String result = response.body();
                                JSONObject json = new JSONObject(result);
                                Log.d("快速登录", json.toString());
                                // Non-200 replies are ignored here, which leaves the screen in its
                                // logged-out state.
                                if (json.getInt("status") == 200) {
                                    login = true;
                                    // This is the same listener restore as the 200 branch of
                                    // getUserInfo. A successful quick login returns the settings
                                    // icon to SettingActivity and stops phone and balance from
                                    // opening LoginActivity.
                                    img_setting.setOnClickListener(MineFragment.this);
                                    tv_phone.setOnClickListener(null);
                                    tv_balance.setOnClickListener(null);
                                    Gson gson = new Gson();
                                    CommunityClientApplication.myInfo = gson.fromJson(json.getJSONObject("data").toString(), MyInfo.class);
                                    // Unlike getUserInfo, this path fills balance and phone
                                    // without checking getElderlyId and does not load the avatar.
                                    tv_balance.setText("余额￥" + big2(CommunityClientApplication.myInfo.getWallet()));
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
                                    tv_phone.setText(sharedPreferences.getString("telephone", ""));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void handleCallBack(Message msg) {

    }
}
