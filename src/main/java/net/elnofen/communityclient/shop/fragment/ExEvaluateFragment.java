/*
 * Reuses PreEvaluateFragment's loading and list, changing only the requested type, the adapter and
 * where taps lead. Because the base class reloads on resume, the list is fresh after returning
 * from either opened screen.
 */
package net.elnofen.communityclient.shop.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.elnofen.communityclient.shop.AddExEvaluateActivity;
import net.elnofen.communityclient.shop.EvaluateDetailActivity;
import net.elnofen.communityclient.shop.adapter.ExEvaluateAdapter;

/**
 * 已评价/追评: the user's reviews. A row opens the review, 追加评价 the follow-up.
 */
public class ExEvaluateFragment extends PreEvaluateFragment {

    @Override
    int type() {
        return 2;
    }

    @Override
    RecyclerView.Adapter<?> adapter() {
        // initList calls this only after list is assigned, so the adapter receives the loaded
        // entries.
        return new ExEvaluateAdapter(getContext(), this, list);
    }

    @Override
    public void onButtonClick(View view, int position) {
        Intent intent = new Intent(getContext(), AddExEvaluateActivity.class);
        intent.putExtra("id", list.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view) {
        Intent intent = new Intent(getContext(), EvaluateDetailActivity.class);
        // getChildLayoutPosition turns the tapped row view into its index in list.
        intent.putExtra("id", list.get(evaluate_list.getChildLayoutPosition(view)).getId());
        startActivity(intent);
    }
}
