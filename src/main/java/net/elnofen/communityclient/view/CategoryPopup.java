/*
 * Shows a category list in a popup window that closes when the user touches outside it. The
 * constructor inflates the layout and attaches a CategoryAdapter that starts empty. Rows appear
 * only after onchange passes a list to the adapter's update.
 */
package net.elnofen.communityclient.view;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.elnofen.communityclient.Bean.Category;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.CategoryAdapter;
import net.elnofen.communityclient.adapter.OnCategoryClickListener;
import net.elnofen.communityclient.adapter.onCategoryListener;

public class CategoryPopup extends PopupWindow implements onCategoryListener{
    private RecyclerView category_list;
    private Context context;
    private CategoryAdapter categoryAdapter;
    /**
     * The constructor overwrites this with its argument, and onchange overwrites it again. The
     * adapter never reads it.
     */
    List<Category> list = new ArrayList<>();

    public CategoryPopup(Context context, OnCategoryClickListener listener, List<Category> list) {
        super(context);

        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.list = list;
        setOutsideTouchable(true);/*设置点击外部区域能消失*/
        setFocusable(true);/*设置该弹出窗口应设置为可聚焦的*/
        ColorDrawable dw = new ColorDrawable(0x00000000);/*设置弹出窗体的背景*/
        this.setBackgroundDrawable(dw);

        View view = LayoutInflater.from(context).inflate(R.layout.popu_category, null, false);

        setContentView(view);
        category_list = view.findViewById(R.id.category_list);

        // The adapter starts with this fresh empty list rather than the list passed to the
        // constructor, so the popup shows nothing until onchange runs.
        List<Category> list1 = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(list1,context,listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        category_list.setAdapter(categoryAdapter);
        category_list.setLayoutManager(layoutManager);
    }

    /**
     * Replaces the stored list and hands the same list to the existing adapter, which keeps its
     * click listener.
     */
    @Override
    public void onchange(List<Category> list) {
        this.list = list;
        categoryAdapter.update(list);
    }
}
