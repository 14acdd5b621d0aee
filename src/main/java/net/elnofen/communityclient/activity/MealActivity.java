/*
 * Fetches the organ information once, when the screen opens, and lists its meals array in a
 * vertical RecyclerView. Gson turns the array into MealBean objects for NutritionMealAdapter, with
 * this activity as both context and click listener. Non-200 statuses show the server's message,
 * and parse errors are only printed. Nothing reloads the list afterwards, so it reflects the data
 * as it was at creation.
 */
package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import net.elnofen.communityclient.Bean.MealBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.NutritionMealAdapter;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营养餐: the meals of the user's nutrition organ.
 */
public class MealActivity extends BaseActivity implements View.OnClickListener, OnOrderClickListener {
    private RelativeLayout rl_back;
    private RecyclerView meal_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal);
        init();
        initData();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        meal_list = (RecyclerView) findViewById(R.id.meal_list);
        // The layout manager is set before any adapter exists, so the list can draw as soon as
        // initData's callback attaches one.
        meal_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    public void initData() {
        // No parameters are sent. The response's data object must hold a meals array, or a
        // JSONException ends the callback with nothing shown.
        OkGo.<String>get(Urls.getInstance().ORGAN_INFO)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("营养餐", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                JSONArray meals = jsonObject.getJSONObject("data").getJSONArray("meals");
                                // The anonymous TypeToken subclass keeps the List<MealBean>
                                // element type at runtime, which a plain List.class could not.
                                List<MealBean> list = new Gson().fromJson(meals.toString(), new TypeToken<List<MealBean>>() {}.getType());
                                // The adapter is built from the response in one step, because the
                                // list is loaded only once per screen.
                                meal_list.setAdapter(new NutritionMealAdapter(list, MealActivity.this, MealActivity.this));
                            } else {
                                Toast.makeText(MealActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View v) {

    }

    @Override
    public void onButtonClick(View v, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
