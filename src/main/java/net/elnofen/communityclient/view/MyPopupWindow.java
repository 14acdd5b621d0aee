/*
 * Shows a full-width popup of cart entries that closes when the user touches outside it. The
 * constructor inflates the layout and attaches a BottomAdapter over an empty list. Each onchange
 * call replaces that adapter with a new one built around the given list, so the most recent list
 * is what gets displayed.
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

import net.elnofen.communityclient.Bean.BottomAdapter;
import net.elnofen.communityclient.Bean.CartBean;
import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnchangeListneer;

public class MyPopupWindow extends PopupWindow implements OnchangeListneer {
    Context context;
    /**
     * Only the constructor assigns this, so it stays the initial empty list; onchange does not
     * store its argument here.
     */
    List<CartBean> list;
    BottomAdapter bottomAdapter;
    RecyclerView bottom_list;

    public MyPopupWindow(Context context) {
        super(context);

        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.context = context;
        setOutsideTouchable(true);/*设置点击外部区域能消失*/
        setFocusable(true);/*设置该弹出窗口应设置为可聚焦的*/
        ColorDrawable dw = new ColorDrawable(0x00000000);/*设置弹出窗体的背景*/
        this.setBackgroundDrawable(dw);

        View view = LayoutInflater.from(context).inflate(R.layout.popu_goodlist, null, false);

        setContentView(view);
        bottom_list = (RecyclerView) view.findViewById(R.id.bottom_list);

        list = new ArrayList<>();
        bottomAdapter = new BottomAdapter(list, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        bottom_list.setAdapter(bottomAdapter);
        bottom_list.setLayoutManager(layoutManager);
    }

    /**
     * A new BottomAdapter is created and attached on every call rather than updating the old one,
     * which is dropped. The adapter's state starts fresh each time.
     */
    @Override
    public void onchange(List<CartBean> list) {
        bottomAdapter = new BottomAdapter(list,context);
        bottom_list.setAdapter(bottomAdapter);
        bottomAdapter.notifyDataSetChanged();
    }
}
