package net.elnofen.communityclient.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.fragment.BaseFragment;

public class PreEvaluateFragment extends BaseFragment {
    private RecyclerView evaluate_list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_evaluate, container, false);
        init(view);
        return view;
    }

    public void init(View view) {
        evaluate_list = (RecyclerView) view.findViewById(R.id.evaluate_list);
        evaluate_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }
}
