/*
 * Shows saved addresses as rows with the person's name, a one-line address and one phone number
 * shared by every row. Each row has a menu button and a select area whose clicks are handed back
 * to MyAddressesActivity. The context passed in must be that activity, or the casts in the click
 * handlers throw ClassCastException. The menu opens only when AppUtility.ensureInternet returns
 * true.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.MyAddressesActivity;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class MyAddressesAdapter extends RecyclerView.Adapter<MyAddressesAdapter.AddressViewHolder> {

    private final List<AddressData.Addresses> addresses;
    private final Context context;
    /**
     * A single phone string is shown on every row, whatever the address.
     */
    private final String phone;

    public MyAddressesAdapter(Context mContext , List<AddressData.Addresses> addresses ,  String phone) {
        this.context=mContext;
        this.addresses=addresses;
        this.phone=phone;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_addresses, parent, false);
        return new AddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {

        // Line one and line two are joined with a space. For example "A" and "B", city "C" and zip
        // "123" give "A B, C-123" after the next line.
        String lineOne = addresses.get(position).getLineOne() + " " + addresses.get(position).getLineTwo();
        // getCity() must return non-null here, or binding throws.
        String line = lineOne + ", " + addresses.get(position).getCity().getName() + "-" + addresses.get(position).getZip() ;

        holder.addressText.setText(line);
        holder.nameText.setText(addresses.get(position).getPerson());
        holder.phoneText.setText(phone);

        // Both listeners capture this holder and position. They are replaced on every bind, so a
        // recycled holder never keeps an old position.
        holder.menuButton.setOnClickListener(view -> onMenuClicked(holder, position,view));
        holder.selectLayout.setOnClickListener(view -> onSelectClicked(position, view));

    }

    private void onMenuClicked(AddressViewHolder holder, int position , View v) {
        // The handler returns without opening the menu when ensureInternet reports false.
        if (!AppUtility.ensureInternet(context)) return;
        ((MyAddressesActivity) context).showItemMenu(holder.menuButton, position);
    }

    /**
     * The activity receives the address object itself, not its position.
     */
    private void onSelectClicked(int position, View v) {
        ((MyAddressesActivity) context).selectAddress(addresses.get(position));
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView addressText;
        final TextView phoneText;
        private final ImageView menuButton;
        private final LinearLayout selectLayout;

        AddressViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            addressText = itemView.findViewById(R.id.txtAddress);
            phoneText = itemView.findViewById(R.id.txtAddressPhone);
            menuButton = itemView.findViewById(R.id.btnMenu);
            selectLayout = itemView.findViewById(R.id.ll_select_address);
        }
    }
}
