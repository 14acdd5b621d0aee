/*
 * Shows the details of the store held by the host activity and responds to taps on two of its
 * views. init reads the store's JSON object through StoreContent and fills in the name, address,
 * order phone and opening hours. onClick reads the same object again to open EnterPriseActivity
 * with the store's image paths, or opens the dialer with the displayed phone number. The host
 * activity must implement StoreContent, because both init and onClick cast getActivity() to it.
 */
package net.elnofen.communityclient.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.activity.EnterPriseActivity;
import net.elnofen.communityclient.adapter.StoreContent;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rl_enterprise;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_time;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop,container,false);
        init(view);
        return view;
    }
    public  void  init(View view){
        rl_enterprise = (RelativeLayout) view.findViewById(R.id.rl_enterprise);
        rl_enterprise.setOnClickListener(this);
        // Throws ClassCastException if this fragment is attached to an activity that does not
        // implement StoreContent.
        JSONObject jsonObject = ((StoreContent) getActivity()).getStore();
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        // The first missing key throws JSONException and stops the block. Fields set before it
        // keep their text and later ones keep the layout's text. For example, with no "address"
        // key only the name is filled.
        try {
            tv_name.setText(jsonObject.getString("store_name"));
            tv_address.setText(jsonObject.getString("address"));
            tv_phone.setText(jsonObject.getString("order_phone"));
            // Opening hours are start_time and end_time joined by a dash, such as "08:00-22:00".
            tv_time.setText(jsonObject.getString("start_time")+"-"+jsonObject.getString("end_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registered after the try, so the phone tap still works when some fields could not be
        // read.
        tv_phone.setOnClickListener(this);
    }

    @Override
    public void handleCallBack(Message msg) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_enterprise:
                JSONObject jsonObject = ((StoreContent) getActivity()).getStore();
                Intent intent = new Intent(getContext(), EnterPriseActivity.class);
                try {
                    // Each has() check leaves a missing path out of the intent instead of
                    // throwing. The extra names differ from the JSON keys they come from.
                    if (jsonObject.has("store_font_path"))
                        intent.putExtra("PropagandaImage", jsonObject.getString("store_font_path"));
                    if (jsonObject.has("license_path"))
                        intent.putExtra("BusinessLicense", jsonObject.getString("license_path"));
                    if (jsonObject.has("food_health_path"))
                        intent.putExtra("FoodLicence", jsonObject.getString("food_health_path"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case R.id.tv_phone:
                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // The number is whatever tv_phone shows, trimmed.
                intent1.setData(Uri.parse("tel:"+tv_phone.getText().toString().trim()));
                startActivity(intent1);
                break;
        }
    }
}
