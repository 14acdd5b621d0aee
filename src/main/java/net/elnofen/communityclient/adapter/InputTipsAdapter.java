/*
 * Backs a BaseAdapter list with AMap search Tip objects, showing each tip's name and, when it has
 * one, its address. Rows reuse convertView with a Holder kept in its tag, so views are looked up
 * only on first inflation. With a null list the adapter reports zero rows, returns null items and
 * hands back unbound views.
 */
package net.elnofen.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

import java.util.List;

import net.elnofen.communityclient.R;

public class InputTipsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Tip> mListTips;

    public InputTipsAdapter(Context context, List<Tip> list) {
        mContext = context;
        mListTips = list;
    }

    @Override
    public int getCount() {
        if(mListTips != null) {
            return mListTips.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(mListTips != null) {
            return mListTips.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot rather than the tip.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        View localView;

        if (convertView == null) {
            localView = LayoutInflater.from(mContext).inflate(R.layout.adapter_inputtips,null);
            holder = new Holder();
            holder.mName = (TextView) localView.findViewById(R.id.name);
            holder.mAddress = (TextView) localView.findViewById(R.id.adress);
            localView.setTag(holder);
        } else {
            localView = convertView;
            holder = (Holder) localView.getTag();
        }

        // Checked after inflation so that getView still returns a usable view when the list is
        // null.
        if(mListTips == null) {
            return localView;
        }

        holder.mName.setText(mListTips.get(position).getName());
        String address = mListTips.get(position).getAddress();

        // Null and empty addresses collapse the field with GONE. The other branch restores VISIBLE
        // because a recycled view may still be GONE from an earlier row.
        if(address == null || address.equals("")){
            holder.mAddress.setVisibility(View.GONE);
        } else {
            holder.mAddress.setVisibility(View.VISIBLE);
            holder.mAddress.setText(address);
        }

        return localView;
    }

    class Holder {
        TextView mName;
        TextView mAddress;
    }
}
