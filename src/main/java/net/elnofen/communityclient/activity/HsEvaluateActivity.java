/*
 * Lets the user rate a finished order: three star ratings, a text message and up to three photos
 * are posted as form parameters to the order-appraisal endpoint. The launching Intent supplies
 * "img_head" and "StoreName" for the header and "orderId", which submit reads when it sends.
 * Tapping any photo slot opens the image picker. Its result replaces imagePaths and is redrawn by
 * refresh, and submit later sends that same list. A ProgressBar laid over the content view is
 * shown during the request and hidden on reply or error.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.ImagePicker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.utils.GlideLoader;
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class HsEvaluateActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private Button btn_submit;
    /**
     * Custom rating widgets; submit sends each one's getSelectedNumber() value as totalStar,
     * productStar and tasteStar.
     */
    private RatingBar rb_total,rb_product,rb_taste;
    private EditText ed_message;
    private TextView tv_name;
    private ImageView img_store_head,upload_img1,upload_img2,upload_img3;
    /**
     * Created in code by createProgressBar, not taken from the layout, and it must exist before
     * submit runs; its visibility is the only in-flight marker.
     */
    ProgressBar mProgressBar;
    private Context mContext;
    /**
     * Local paths returned by the picker, in the order that becomes image1, image2 and image3.
     * Each successful pick replaces the whole list rather than appending to it.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Request code handed to the picker and checked in onActivityResult to recognise the picker's
     * reply.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_evaluate);
        init();
        // Runs after setContentView, so android.R.id.content already holds the inflated layout and
        // the bar is appended on top of it.
        createProgressBar();
    }

    //初始化
    public void init() {

        //总体评分
        rb_total = (RatingBar) findViewById(R.id.rb_total);
        //菜品评分
        rb_product = (RatingBar) findViewById(R.id.rb_product);
        //味道评分
        rb_taste = (RatingBar) findViewById(R.id.rb_taste);
        //留言
        ed_message = (EditText) findViewById(R.id.ed_message);

        //上传图片1
        upload_img1 = (ImageView) findViewById(R.id.upload_img1);
        upload_img1.setOnClickListener(this);
        //上传图片2
        upload_img2 = (ImageView) findViewById(R.id.upload_img2);
        upload_img2.setOnClickListener(this);
        //上传图片3
        upload_img3 = (ImageView) findViewById(R.id.upload_img3);
        upload_img3.setOnClickListener(this);

        //返回键
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        //提交
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        //商铺头像
        img_store_head = (ImageView) findViewById(R.id.img_store_head);
        // The extra holds only a relative path; IMG_URL is prefixed to build the full address
        // Glide loads.
        Glide.with(this).load(Urls.getInstance().IMG_URL + getIntent().getStringExtra("img_head")).into(img_store_head);

        //店铺名称
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(getIntent().getStringExtra("StoreName"));



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:   //提交
                submit();
                break;
            case R.id.rl_back:  //返回
                finish();
                break;
            // All three slots open the same picker for the whole set, so tapping slot 3 does not
            // target the third image; the returned list redraws every preview.
            case R.id.upload_img1:
            case R.id.upload_img2:
            case R.id.upload_img3: {

                // Passing the current imagePaths pre-selects earlier picks, so reopening the
                // picker edits the selection instead of starting over; the picker is capped at
                // three items.
                ImagePicker.getInstance()
                        .setTitle("标题")//设置标题
                        .showCamera(true)//设置是否显示拍照按钮
                        .showImage(true)//设置是否展示图片
                        .showVideo(true)//设置是否展示视频
                        .setSingleType(true)//设置图片视频不能同时选择
                        .setMaxCount(3)//设置最大选择图片数目
                        .setImagePaths(imagePaths)//设置历史选择记录
                        .setImageLoader(new GlideLoader())//设置自定义图片加载器
                        .start(this, REQUEST_SELECT_IMAGES_CODE);//REQUEST_SELECT_IMAGES_CODE为Intent调用的requestCode
            }

            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult   : ", requestCode + "  " + resultCode);
        // A cancelled pick, or any other request code, leaves imagePaths and the previews as they
        // were.
        if (requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == RESULT_OK) {
            // The picker returns its chosen paths under "selectItems"; this list replaces the old
            // one, so submit sends exactly what is previewed.
            imagePaths = data.getStringArrayListExtra("selectItems");
            refresh(imagePaths);
        }
    }

    //提交
    public void submit() {
        // The bar is visible while an evaluation is on its way, so a second tap sends nothing.
        if (mProgressBar.getVisibility() == View.VISIBLE) return;
        mProgressBar.setVisibility(View.VISIBLE);
        HttpParams httpParams = new HttpParams();

        // With no photos the three keys are still sent as empty strings; with one or two photos
        // the unused keys are simply absent from the form.
        if(imagePaths.size()==0){
            httpParams.put("image1", "");
            httpParams.put("image2", "");
            httpParams.put("image3", "");
        }

        // Each branch adds its Files inside one try block. If a put throws, the error is printed
        // and the remaining images of that branch are skipped, but the request still goes out with
        // the ratings and text.
        if(imagePaths.size()==1){
            try {
                httpParams.put("image1", new File(imagePaths.get(0)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(imagePaths.size()==2){
            try {
                httpParams.put("image1", new File(imagePaths.get(0)));
                httpParams.put("image2", new File(imagePaths.get(1)));
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        else if(imagePaths.size()==3){
            try {
                httpParams.put("image1", new File(imagePaths.get(0)));
                httpParams.put("image2", new File(imagePaths.get(1)));
                httpParams.put("image3", new File(imagePaths.get(2)));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The order id comes from the launching Intent's "orderId" extra, not from any field of
        // this activity.
        httpParams.put("proviOrderId", getIntent().getStringExtra("orderId"));
        httpParams.put("totalStar", rb_total.getSelectedNumber());
        httpParams.put("tasteStar", rb_taste.getSelectedNumber());
        httpParams.put("productStar", rb_product.getSelectedNumber());
        // Leading and trailing spaces are trimmed, so a message of only spaces is sent as an empty
        // string.
        httpParams.put("content", ed_message.getText().toString().trim());

        OkGo.<String>post(Urls.getInstance().JZORDERAPPRAISE).params(httpParams).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The bar is hidden once a reply arrives, or in onError when none does.
                mProgressBar.setVisibility(View.GONE);
                try {
                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    Log.d("家政订单评价", jsonObject.toString());
                    // Only status 200 counts as success: a toast is shown and the activity closes.
                    // Any other status shows the server's "message" text and keeps the form open
                    // for another try.
                    int code = jsonObject.getInt("status");
                    if (code == 200) {
                        Toast.makeText(HsEvaluateActivity.this, "评价成功", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(HsEvaluateActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Hiding the bar here lets submit run again after a network or server failure.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(HsEvaluateActivity.this, "网络不给力啊", Toast.LENGTH_LONG).show();
            }
        });
    }

    //刷新图片显示
    public void refresh(List<String> uploadImgData) {
        Log.e("refresh: ", uploadImgData.size() + "");

        // With an empty list only the first slot stays visible and the other two are hidden.
        if (uploadImgData.size() == 0) {
            upload_img1.setVisibility(View.VISIBLE);
            upload_img2.setVisibility(View.GONE);
            upload_img3.setVisibility(View.GONE);
        } else if (uploadImgData.size() == 1) {
            Glide.with(this).load(uploadImgData.get(0)).into(upload_img1);
            upload_img2.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.icon_add).into(upload_img2);
            upload_img3.setVisibility(View.GONE);

        } else if (uploadImgData.size() == 2) {
            Glide.with(this).load(uploadImgData.get(0)).into(upload_img1);
            upload_img2.setVisibility(View.VISIBLE);
            Glide.with(this).load(uploadImgData.get(1)).into(upload_img2);

            upload_img3.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.icon_add).into(upload_img3);

        } else if (uploadImgData.size() == 3) {
            Glide.with(this).load(uploadImgData.get(0)).into(upload_img1);
            Glide.with(this).load(uploadImgData.get(1)).into(upload_img2);
            Glide.with(this).load(uploadImgData.get(2)).into(upload_img3);

            upload_img2.setVisibility(View.VISIBLE);
            upload_img3.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The bar is added to the activity's root content FrameLayout with wrap_content size and
     * centre gravity, so it floats over the layout. It starts GONE so that submit sees no request
     * in flight.
     */
    private void createProgressBar() {
        mContext=this;
        FrameLayout layout = (FrameLayout)findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(View.GONE);
        layout.addView(mProgressBar);
    }


}
