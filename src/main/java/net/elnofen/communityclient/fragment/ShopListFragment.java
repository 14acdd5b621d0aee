/*
 * Lists a store's goods, lets the user change quantities, and keeps the in-memory row counts, the
 * cart rows stored through CartDao, the running total_price and the cart popup in step.
 * onCreateView wires the views, starts the network load and builds the popup. popuPhoneW must
 * exist before onResume, onPlus, onMinus or a RefreshCartEvent touch it. Each quantity change,
 * whether from the adapter's plus and minus callbacks or from an EventBus event, updates the row,
 * the database and the total label. It then re-measures the popup so that its height is current
 * when tv_price opens it above itself. Tapping done hands the total and the store's address and
 * phone to PreOrderActivity.
 */
package net.elnofen.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elnofen.communityclient.Bean.CartBean;
import net.elnofen.communityclient.Bean.CartDao;
import net.elnofen.communityclient.Bean.GoodsBean;
import net.elnofen.communityclient.Bean.GoodsListBean;
import net.elnofen.communityclient.Bean.RefreshCartEvent;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.GoodsDetailActivity;
import net.elnofen.communityclient.activity.PreOrderActivity;
import net.elnofen.communityclient.activity.StoreActivity;
import net.elnofen.communityclient.adapter.GoodsListAdapter;
import net.elnofen.communityclient.adapter.OnGoodsClickListener;
import net.elnofen.communityclient.adapter.StoreContent;
import net.elnofen.communityclient.utils.Urls;
import net.elnofen.communityclient.view.MyPopupWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListFragment extends BaseFragment implements OnGoodsClickListener , View.OnClickListener , StoreActivity.MyOnTouchListener{
    private RecyclerView goods_list;
    private GoodsListAdapter goodsListAdapter;
    /**
     * tv_price both shows the total and, when tapped, opens the cart popup.
     */
    private TextView tv_done,tv_price;
    /**
     * Row positions match adapter positions, so positions from the adapter and from
     * RefreshCartEvent index straight into this list.
     */
    private List<GoodsListBean> list = new ArrayList<>();

    private View popview;
    private MyPopupWindow popuPhoneW;
    /**
     * Kept as a running sum changed by each unit-price delta, never recomputed from the cart rows.
     */
    private float total_price=0.0f;//总价
    private Map<GoodsBean, Integer> map = new HashMap<>();
    private int show=0;
    private RecyclerView bottom_list;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_list,container,false);
        init(view);
        initData();
        popu_head();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
       // Reloads every cart row so the popup reflects changes made while this fragment was not
       // resumed.
       List<CartBean> list =  CartDao.queryAll();
        popuPhoneW.onchange(list);
    }

    @Override
    public void handleCallBack(Message msg) {

    }


    public  void  init(View view){
        // Paired with the unregister in onDestroy; a recreated view does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        goods_list  = (RecyclerView) view.findViewById(R.id.goods_list);
        tv_done = (TextView) view.findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_price.setOnClickListener(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onMessageEvent(RefreshCartEvent event){
        // The event's count replaces the row's count, while its price is a delta added to the
        // total.
        int position = event.getPosition();
        int count = event.getCount();
        list.get(position).setCount(count);
        goodsListAdapter.update(list);
        List<CartBean> query_result = CartDao.queryAll();
        popuPhoneW.onchange(query_result);
        // Example: a total of 30 and an event price of -12.5 give 17.5, shown as "￥17.50元".
        float price = event.getPrice();
        total_price = total_price + price;
        // At zero or below, a prompt replaces the amount.
        if (total_price<=0){
            tv_price.setText("请选择商品");
        }
        else{
            tv_price.setText("￥"+decimal(total_price)+"元");
        }
        // Re-measuring keeps getMeasuredHeight, which onClick uses to place the popup, in line
        // with the current number of cart rows.
        popuPhoneW.getContentView().measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                makeDropDownMeasureSpec(popuPhoneW.getHeight()));
    }

    /**
     * The store id comes from the "sp" preferences, empty if never stored; each answer replaces
     * what list held.
     */
    public void initData() {
        SharedPreferences sp = getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        String storeID = sp.getString("storeID","");
        // Tagged with the fragment so requests can be cancelled by that tag.
        OkGo.<String>get(Urls.getInstance().COMMODITYLIST)
                .tag(this)
                .params("StoreId",storeID)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("商家列表信息",jsonObject.toString());
                            // Only status 200 updates the list. Any other status shows the
                            // server's message in a toast.
                            if (jsonObject.getInt("status")==200){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // A data array that serializes as "[null]" counts as no goods and
                                // leaves the list and adapter as they were.
                                if (!jsonArray.toString().equals("[null]")){
                                    Gson gson = new Gson();
                                    List<GoodsBean> beans = gson.fromJson(jsonArray.toString(), new TypeToken<List<GoodsBean>>() {
                                    }.getType());
                                    // Each new row starts at count 0, whatever the cart table
                                    // holds.
                                    list.clear();
                                    for (GoodsBean bean : beans) {
                                        list.add(new GoodsListBean(bean, 0));
                                    }
                                    // goodsListAdapter is assigned only here, after a successful
                                    // answer, and is replaced along with the layout manager on
                                    // each one.
                                    goodsListAdapter = new GoodsListAdapter(list, getContext(), ShopListFragment.this);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                                    goods_list.setLayoutManager(layoutManager);
                                    goods_list.setAdapter(goodsListAdapter);
                                }
                            }
                            else{
                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_done:
                Intent intent = new Intent(getContext(), PreOrderActivity.class);
                // total_price is sent as a float extra.
                intent.putExtra("total_price",total_price);
                JSONObject jsonObject = ((StoreContent) getActivity()).getStore();
                try {
                    intent.putExtra("store_address",jsonObject.getString("address"));
                    // Uses the store's "phone" key. A missing "address" key throws before either
                    // extra is set, and the activity still starts.
                    intent.putExtra("store_phone",jsonObject.getString("phone"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case R.id.tv_price:
                // showAsDropDown puts the popup's top at tv_price's bottom, so this offset lifts
                // it until its bottom meets tv_price's top. For example, a measured height of 400
                // px and a tv_price height of 48 px give -448. This relies on the popup having
                // been measured beforehand.
                int offsetY = -(popuPhoneW.getContentView().getMeasuredHeight()+tv_price.getHeight());
                PopupWindowCompat.showAsDropDown(popuPhoneW, tv_price, 0, offsetY, Gravity.START);
                // Dims the window behind the popup. The dismiss listener restores it.
                backgroundAlpha(0.5f);
                break;
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
        // The detail screen receives the row position and the current total along with the goods
        // fields.
        intent.putExtra("key",list.get(position).getGoodsBean().getCommodityId());
        intent.putExtra("position",position);
        intent.putExtra("total_price",total_price);
        intent.putExtra("name",list.get(position).getGoodsBean().getName());
        intent.putExtra("remark",list.get(position).getGoodsBean().getRemark());
        intent.putExtra("montyhsale",list.get(position).getGoodsBean().getMonthlySales());
        intent.putExtra("price",list.get(position).getGoodsBean().getPrice());
        intent.putExtra("img_head",list.get(position).getGoodsBean().getHeadImage());
        JSONObject store = ((StoreContent) getActivity()).getStore();
        // optString gives an empty string for a missing key instead of throwing.
        intent.putExtra("address",store.optString("address"));
        intent.putExtra("storeName",store.optString("store_name"));
        intent.putExtra("storeId",list.get(position).getGoodsBean().getStoreId());
        startActivity(intent);
    }


    @Override
    public void onPlus(View view, int position, TextView countText, ImageView minusImage) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        //点击+后,要知道点击子项的位置是position,然后把position的count自增并显示
        if (countText.getVisibility() == View.INVISIBLE) {
            countText.setVisibility(View.VISIBLE);
            minusImage.setVisibility(View.VISIBLE);
        }
        // The count comes from the TextView's text, so that text must always be an integer.
        int count = Integer.parseInt(countText.getText().toString())+1;
        countText.setText(""+count);
        list.get(position).setCount(count);
        // Adds one unit price. Example: two taps on a 9.9 item from zero make the total 19.8,
        // shown as "￥19.80".
        total_price= total_price+list.get(position).getGoodsBean().getPrice();
        //再显示总价
        if (total_price>0){
            String decimal= decimalFormat.format(total_price);//format 返回的是字符串
            tv_price.setText("￥"+decimal);
        }
        //插入数据库

        GoodsBean goods = list.get(position).getGoodsBean();
        // The row is inserted with count 0 and then loaded by commodity id and given the new
        // count. The stored count is therefore set by update, not by insert.
        CartDao.insert(new CartBean(goods.getCommodityId(),
                goods.getStoreId(),
                goods.getName(),
                goods.getPrice(),
                0,
                goods.getHeadImage(),null));
        //查询
        CartBean cartBean = CartDao.load(list.get(position).getGoodsBean().getCommodityId());
        //修改数据
        cartBean.setCount(count);
        //更新数据
        CartDao.update(cartBean);

        //刷新购物车弹窗
        List<CartBean> query_result = CartDao.queryAll();
        popuPhoneW.onchange(query_result);
        popuPhoneW.getContentView().measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                makeDropDownMeasureSpec(popuPhoneW.getHeight()));
    }

    @Override
    public void onMinus(View view, int position, TextView countText, ImageView minusImage) {
        //点击-后,要知道点击子项的位置是position,然后把position的count自减并显示
        int count = Integer.parseInt(countText.getText().toString());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        count--;
        list.get(position).setCount(count);
        // At zero, the count controls are hidden and the cart row is deleted instead of updated.
        if (count==0){
            countText.setVisibility(View.INVISIBLE);
            minusImage.setVisibility(View.INVISIBLE);
            CartDao.deleteByKey(list.get(position).getGoodsBean().getCommodityId());
        }
        else{
            CartBean cartBean = CartDao.load(list.get(position).getGoodsBean().getCommodityId());
            //修改数据
            cartBean.setCount(count);
            //更新数据
            CartDao.update(cartBean);
        }
        countText.setText(""+count);
        //价格
        total_price = total_price - list.get(position).getGoodsBean().getPrice();
        if(total_price<=0){
            tv_price.setText("请选择商品");
        }else{
            String decimal= decimalFormat.format(total_price);//format 返回的是字符串
            tv_price.setText("￥"+decimal);
        }
        List<CartBean> query_result = CartDao.queryAll();
        popuPhoneW.onchange(query_result);
        popuPhoneW.getContentView().measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()),
                makeDropDownMeasureSpec(popuPhoneW.getHeight()));
    }

    //判断触摸点是否在控件范围内
    private boolean inRangeOfView(View view, MotionEvent ev){
        // Compares the event's coordinates with the view's on-screen rectangle. Points on the
        // edges count as inside.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if(ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())){
            return false;
        }
        return true;
    }

    /**
     * Sets the activity window's alpha: 0.5 while the popup is open, 1.0 after it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // Exact comparison: only 1 clears FLAG_DIM_BEHIND. Every other value sets it.
        if (bgAlpha == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(lp);
    }
    private void popu_head(){
        popview=LayoutInflater.from(getContext()).inflate(R.layout.popu_goodlist, null);
        popuPhoneW = new MyPopupWindow(getContext());
        //可以获取焦点，否则无法点击弹窗中的Button
        popuPhoneW.setFocusable(true);
        //是弹框始终居于底部和键盘上方, 这样不会影响EditText的布局
        popuPhoneW.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popuPhoneW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //提前设置popupwindow的宽高
        popuPhoneW.getContentView().measure(makeDropDownMeasureSpec(popuPhoneW.getWidth()), makeDropDownMeasureSpec(popuPhoneW.getHeight()));
        //设置其他属性
        //设置点击空白处可以消失
        popuPhoneW.setOutsideTouchable(true);
        popuPhoneW.setBackgroundDrawable(new BitmapDrawable());
        //监听dimiss的背景颜色的改变
        popuPhoneW.setOnDismissListener(new poponDismissListener());
    }
    /**
     * Restores full brightness whenever the popup closes, including on an outside tap.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // 背景变亮
            backgroundAlpha(1.0f);
        }
    }
    /**
     * Turns a layout width or height into a MeasureSpec. WRAP_CONTENT becomes UNSPECIFIED and any
     * other value becomes EXACTLY, with the size taken from the value's size bits. For example,
     * 600 becomes EXACTLY 600.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    public String decimal(float pay){
        // The "0.00" pattern always gives two decimals, so 17.5 becomes "17.50". DecimalFormat
        // rounds half-even by default.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String decimal= decimalFormat.format(pay);//format 返回的是字符串
        return decimal;
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        // Returning false leaves every touch unconsumed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

}
