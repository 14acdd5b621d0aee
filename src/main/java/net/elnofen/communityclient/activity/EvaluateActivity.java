/*
 * Lets the user rate an order: the rider, overall, taste and product stars, a written review, up
 * to three pictures and a flag for each goods row. onCreate wires the views, adds a hidden
 * spinner, then fetches the order's appraisal details; the reply fills the rider name and finish
 * time, loads the store image and builds the goods list. Building the list collects each row's
 * productId and sets a "1" flag for it in map; the adapter reports later toggles through onChoose.
 * Pictures picked in the image picker come back through onActivityResult into imagePaths and are
 * previewed by refresh. submit sends all of this in one post and closes the screen when the server
 * answers status 200.
 */
package net.elnofen.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.ImagePicker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.EvaluateAdapter;
import net.elnofen.communityclient.adapter.OnchooseListener;
import net.elnofen.communityclient.utils.GlideLoader;
import net.elnofen.communityclient.utils.RatingBar;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener,OnchooseListener {
    Context context;
    private TextView tv_name,tv_update,tv_tips,tv_time,tv_rider_name;
    private RelativeLayout rl_back,rl_rider;
    private ImageView img_store_head,upload_img1,upload_img2,upload_img3;
    private ProgressBar mProgressBar;
    private RecyclerView goods_list;
    private EditText ed_message,ed_rider_content;
    private Button btn_submit;
    /**
     * RatingBar is the project's own class; submit reads each bar's value through
     * getSelectedNumber.
     */
    RatingBar rb_rider,rb_total,rb_quality,rb_taste,rb_product;

    private static final int REQUEST_CODE_CHOOSE = 19;
    /**
     * Starts the image picker and is checked again in onActivityResult, so the two uses must
     * match.
     */
    private static final int REQUEST_SELECT_IMAGES_CODE = 0x01;
    EvaluateAdapter evaluateAdapter;
    /**
     * Holds at most three local file paths, since the picker caps its selection at three; each
     * picker result replaces the whole list.
     */
    List<String> imagePaths = new ArrayList<>();
    /**
     * productIds in the order the server lists the goods, joined with commas on submit.
     */
    List<String> goodListId = new ArrayList<>();
    /**
     * Keyed by goods row position, each value "1" or "0"; initData fills a "1" for every row and
     * onChoose overwrites it.
     */
    Map<Integer,String> map = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        init();
        createProgressBar();
        initData();
    }

    public void init(){
        context = this;
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(getIntent().getStringExtra("StoreName"));
        rb_rider = (RatingBar) findViewById(R.id.rb_rider);
        rb_total = (RatingBar) findViewById(R.id.rb_total);
        rb_product = (RatingBar) findViewById(R.id.rb_product);
        rb_taste = (RatingBar) findViewById(R.id.rb_taste);
        ed_message = (EditText) findViewById(R.id.ed_message);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        upload_img1 = (ImageView) findViewById(R.id.upload_img1);
        upload_img1.setOnClickListener(this);
        upload_img2 = (ImageView) findViewById(R.id.upload_img2);
        upload_img2.setOnClickListener(this);
        upload_img3 = (ImageView) findViewById(R.id.upload_img3);
        upload_img3.setOnClickListener(this);
        goods_list = (RecyclerView) findViewById(R.id.goods_list);
        goods_list.setNestedScrollingEnabled(false);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_rider_name = (TextView) findViewById(R.id.tv_rider_name);
        img_store_head = (ImageView) findViewById(R.id.img_store_head);
        ed_rider_content = (EditText) findViewById(R.id.ed_rider_content);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_update.setOnClickListener(this);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        rl_rider = (RelativeLayout) findViewById(R.id.rl_rider);
        // With type 1 the rider section and tips are hidden, yet submit still sends the rider
        // rating and rider text.
        if (getIntent().getIntExtra("type",0)==1){
            rl_rider.setVisibility(View.GONE);
            tv_tips.setVisibility(View.GONE);
        }
    }
    public void  initData(){
        // GET to the appraisal endpoint with the orderId extra as the last path segment; tag(this)
        // marks the request as belonging to this activity.
        OkGo.<String>get(Urls.getInstance().APPRAISEINFO+"/"+getIntent().getStringExtra("orderId"))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("评价详情",jsonObject.toString());
                            // Only status 200 fills the screen; in that branch jsonObject is
                            // swapped for its data object before the rest is read.
                            if (jsonObject.getInt("status")==200){
                                jsonObject = jsonObject.getJSONObject("data");
                                // Rider name and finish time are optional in the reply, so the
                                // views keep their layout text when the keys are absent.
                                if (jsonObject.has("riderName")){
                                    tv_rider_name.setText(jsonObject.getString("riderName"));
                                }
                                if (jsonObject.has("riderEndTime")){
                                    tv_time.setText(jsonObject.getString("riderEndTime"));
                                }
                                Glide.with(context).load(Urls.getInstance().IMG_URL+getIntent().getStringExtra("img")).into(img_store_head);
                                // good_list is read with getString and then parsed, which accepts
                                // an array value as well as a string holding array text.
                                String good_list = jsonObject.getString("good_list");
                                JSONArray jsonArray = new JSONArray(good_list);
                                // Row i gets the productId at goodListId index i and a default
                                // flag of "1", so a row the user never touches counts as chosen.
                                for (int i = 0;i<jsonArray.length();i++){
                                   goodListId.add(jsonArray.getJSONObject(i).getString("productId"));
                                   map.put(i,"1");
                                }
                                // The activity is handed to the adapter as its OnchooseListener,
                                // which is how row toggles reach onChoose.
                                evaluateAdapter = new EvaluateAdapter(jsonArray,context,EvaluateActivity.this);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
                                goods_list.setLayoutManager(linearLayoutManager);
                                goods_list.setAdapter(evaluateAdapter);
                            }
                            Toast.makeText(EvaluateActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_submit:
                // A blank or whitespace-only review blocks submit and shows a toast instead.
                if (ed_message.getText().toString().trim().equals("")){
                    Toast.makeText(this,"请填写评价信息",Toast.LENGTH_SHORT).show();
                }else {
                    submit();
                }
                break;
            case R.id.upload_img1:
            case R.id.upload_img2:
            case R.id.upload_img3:
                // requestPermissions comes from BaseActivity; the picker opens only when it
                // returns true.
                if (requestPermissions()){
                    // Each of the three slots opens the same picker with a limit of three, so
                    // picking again always replaces the earlier pictures rather than filling one
                    // slot.
                    ImagePicker.getInstance()
                            .setTitle("标题")
                            .showCamera(true)
                            .showImage(true)
                            .showVideo(true)
                            .setSingleType(true)
                            .setMaxCount(3)
                            .setImageLoader(new GlideLoader())
                            .start(this,REQUEST_SELECT_IMAGES_CODE);
                }
                break;
            default:
                break;
        }
    }
    public  void submit(){
        // The spinner stays visible until the post succeeds or fails, where both callbacks hide
        // it.
        mProgressBar.setVisibility(View.VISIBLE);
        HttpParams params = new HttpParams();
        // With no pictures, the three image fields are still sent, as empty text values.
        if (imagePaths.size()==0){
            params.put("image1","",false);
            params.put("image2","",false);
            params.put("image3","",false);
        }
        // Paths go out as file parts named by their index, e.g. two paths give image1 and image2;
        // if building one part throws, the later ones are left out but the request is still sent.
        if (imagePaths.size()==1){
            try {
                params.put("image1", new File(imagePaths.get(0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (imagePaths.size()==2){
            try {
                params.put("image1", new File(imagePaths.get(0)));
                params.put("image2", new File(imagePaths.get(1)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (imagePaths.size()==3){
            try {
                params.put("image1", new File(imagePaths.get(0)));
                params.put("image2", new File(imagePaths.get(1)));
                params.put("image3", new File(imagePaths.get(2)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("psOrderId",getIntent().getStringExtra("orderId"),false);
        // Star counts come straight from each bar's selected value.
        params.put("riderStar",rb_rider.getSelectedNumber(),false);
        params.put("riderContent",ed_rider_content.getText().toString().trim(),false);
        params.put("totalStar",rb_total.getSelectedNumber(),false);
        params.put("tasteStar",rb_taste.getSelectedNumber(),false);
        params.put("productStar",rb_product.getSelectedNumber(),false);
        params.put("content",ed_message.getText().toString().trim(),false);
        // Each id is appended with a trailing comma, which the next statement trims.
        StringBuilder goodsIDs= new StringBuilder();
        for (String goodsId:goodListId){
            goodsIDs.append(goodsId + ",");
        }
        // Drops the trailing comma, so ids "12" and "15" become "12,15". With no goods loaded both
        // lists are sent empty.
        String goodsID= goodsIDs.length()==0?"":goodsIDs.substring(0,goodsIDs.length()-1);
        // Joins each row flag with commas, e.g. flags "1" and "0" give "1,0"; with no rows it
        // stays empty.
        String goodsStar = "";
        for (Map.Entry<Integer,String> entry:map.entrySet()) {
            String value = entry.getValue();
            goodsStar = goodsStar + value + ",";
        }
         // Drops the trailing comma the loop added.
         goodsStar = goodsStar.isEmpty()?"":goodsStar.substring(0,goodsStar.length()-1);
        params.put("goodListId",goodsID,false);
        params.put("goodStarList",goodsStar,false);
        OkGo.<String>post(Urls.getInstance().ORDERAPPRAISE)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Hiding the spinner before parsing means it disappears even if the body
                        // is not valid JSON.
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            Log.d("订单评价",jsonObject.toString());
                            // Status 200 shows a success toast and closes the screen; any other
                            // status shows the server's message and leaves the form as it was.
                            if (jsonObject.getInt("status")==200){
                               Toast.makeText(EvaluateActivity.this,"评价成功",Toast.LENGTH_LONG).show();
                               finish();
                            }else{
                                Toast.makeText(EvaluateActivity.this,jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Transport failures reach here instead of onSuccess, so the spinner is hidden
                    // and a network toast shown.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(EvaluateActivity.this,"网络不给力啊",Toast.LENGTH_LONG).show();
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this activity's picker request with RESULT_OK is handled; a cancelled pick leaves
        // the earlier pictures in place.
        if (requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == RESULT_OK) {
            // The picker returns its chosen paths under the selectItems extra.
            imagePaths = data.getStringArrayListExtra("selectItems");
            refresh(imagePaths);
        }
    }
    /**
     * Shows each picked picture in its slot and the next free slot with the add icon, e.g. two
     * paths fill slots one and two and turn slot three into an add button.
     */
    public void  refresh(List<String> imagePaths){
        Log.e("refresh: ",imagePaths.size()+"");
        // An empty list shows only the first slot and hides the other two.
        if (imagePaths.size()==0){
            upload_img1.setVisibility(View.VISIBLE);
            upload_img2.setVisibility(View.GONE);
            upload_img3.setVisibility(View.GONE);
        }
        else  if (imagePaths.size()==1){
            Glide.with(this).load(imagePaths.get(0)).into(upload_img1);
            upload_img2.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.icon_add).into(upload_img2);
            upload_img3.setVisibility(View.GONE);
        }else if (imagePaths.size()==2){
            Glide.with(this).load(imagePaths.get(0)).into(upload_img1);
            Glide.with(this).load(imagePaths.get(1)).into(upload_img2);
            upload_img3.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.icon_add).into(upload_img3);
        }else if (imagePaths.size()==3){
            Glide.with(this).load(imagePaths.get(0)).into(upload_img1);
            Glide.with(this).load(imagePaths.get(1)).into(upload_img2);
            Glide.with(this).load(imagePaths.get(2)).into(upload_img3);
            upload_img2.setVisibility(View.VISIBLE);
            upload_img3.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onChoose(int position, boolean flag) {
        Toast.makeText(this,position+"  "+flag,Toast.LENGTH_SHORT).show();
        // A chosen row is stored as "1" and an unchosen one as "0", replacing the default that
        // initData set for that position.
        if (flag){
            map.put(position,"1");
        }else{
            map.put(position,"0");
        }
    }
    /**
     * Centered spinner added to the activity's content frame. It stays hidden until submit shows
     * it, and the response or the failed request hides it.
     */
    private void createProgressBar() {
        context=this;
        // android.R.id.content is the frame holding the inflated layout, so the spinner is drawn
        // over the whole form.
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(context);
        mProgressBar.setLayoutParams(lp);
        mProgressBar.setVisibility(View.GONE);
        content.addView(mProgressBar);
    }
}
