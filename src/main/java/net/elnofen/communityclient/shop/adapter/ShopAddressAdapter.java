/*
 * Shows a list of shipping addresses, one row per ShopAddressBean. Each row puts the address line
 * in one text view and the contact name plus phone number in the other. Rows are inflated from
 * address_list_item, and their views are looked up once in ViewHolder and then refilled by
 * onBindViewHolder each time the row is reused. A tap anywhere on a row goes to the
 * OnOrderClickListener given at construction.
 */
package net.elnofen.communityclient.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.elnofen.communityclient.R;
import net.elnofen.communityclient.adapter.OnOrderClickListener;
import net.elnofen.communityclient.shop.Bean.ShopAddressBean;

public class ShopAddressAdapter extends RecyclerView.Adapter<ShopAddressAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount shows a null list as zero rows.
     */
    List<ShopAddressBean> list;
    Context context;
    OnOrderClickListener onOrderClickListener;

    public ShopAddressAdapter(List<ShopAddressBean> list, Context context, OnOrderClickListener onOrderClickListener) {
        this.list = list;
        this.context = context;
        this.onOrderClickListener = onOrderClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Attached once per created view rather than on each bind, and only the clicked view is
        // passed, so the listener gets no position and must tell rows apart from the view itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOrderClickListener.onItemClick(view);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows without an address object show both text views empty, so a recycled row keeps no
        // text from its previous binding.
        if (list.get(position).getAddressVo() != null) {
            holder.tv_address.setText(list.get(position).getAddressVo().getAddress());
            // Name and phone are joined by two spaces, so contact "A" with phone "123" reads "A
            // 123".
            holder.tv_name.setText(list.get(position).getAddress().getContactName() + "  " + list.get(position).getAddress().getPhoneNumber());
        } else {
            holder.tv_address.setText("");
            holder.tv_name.setText("");
        }

    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_address;
        TextView tv_name;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv_address = view.findViewById(R.id.tv_address);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
