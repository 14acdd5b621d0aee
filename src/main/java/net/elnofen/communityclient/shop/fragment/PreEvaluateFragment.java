/*
 * Fetches one type of the user's review entries and lists them vertically. The RecyclerView is set
 * up in onCreateView, and every onResume requests page 1 with up to 50 entries. A 200 status
 * replaces list with data.list and installs a new adapter from adapter(). Subclasses override only
 * type(), adapter() and the click handlers, and share list and evaluate_list with this class.
 */
package net.elnofen.communityclient.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.fragment.BaseFragment;
import net.elnofen.communityclient.shop.AddExEvaluateActivity;
import net.elnofen.communityclient.shop.Bean.EvaluateBean;
import net.elnofen.communityclient.shop.adapter.ShopEvaluateAdapter;
import net.elnofen.communityclient.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待评价: received goods without a review. 评价 opens AddExEvaluateActivity for the first review.
 */
public class PreEvaluateFragment extends BaseFragment implements OnOrderClickListener {
    RecyclerView evaluate_list;
    /**
     * Null until the first successful load. The click handlers index into it, and each load
     * replaces it rather than adding to it.
     */
    List<EvaluateBean> list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_evaluate, container, false);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user returns from a review
        // screen.
        initList();
    }

    public void init(View view) {
        evaluate_list = (RecyclerView) view.findViewById(R.id.evaluate_list);
        evaluate_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void initList() {
        // Tagged with this fragment so OkGo can cancel it by tag. With a fixed page of 50, entries
        // past the fiftieth never show.
        OkGo.<String>get(Urls.getInstance().ORDER_FEEDBACK_LIST).tag(this)
                .params("type", type())
                .params("pageNum", 1)
                .params("pageSize", 50)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The fragment may be detached when the response arrives; getContext() is
                        // then null, and neither the Toast nor the adapter could be built.
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Log.d("待评价列表", jsonObject.toString());
                            if (jsonObject.getInt("status") == 200) {
                                list = new Gson().fromJson(jsonObject.getJSONObject("data").getJSONArray("list").toString(), new TypeToken<List<EvaluateBean>>() {
                                }.getType());
                                evaluate_list.setAdapter(adapter());
                            } else if (jsonObject.getInt("status") != 505) {
                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key is only logged, and list keeps its
                            // previous contents.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /** The ORDER_FEEDBACK_LIST type: 1 待评价. */
    int type() {
        return 1;
    }

    RecyclerView.Adapter<?> adapter() {
        // Runs after list is assigned, so the adapter receives the loaded list.
        return new ShopEvaluateAdapter(getContext(), this, list);
    }

    @Override
    public void onButtonClick(View view, int position) throws JSONException {
        Intent intent = new Intent(getContext(), AddExEvaluateActivity.class);
        intent.putExtra("id", list.get(position).getId());
        // Marks this as a first review; ExEvaluateFragment's button sends no such extra.
        intent.putExtra("first", true);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view) {

    }
}
