/*
 * Lists a user's saved addresses on the checkout address screen. One row is highlighted, and while
 * fewer than three addresses are stored, a trailing card lets the user add another.
 * onBindViewHolder fills each row from the shared address list and styles it by comparing its
 * position with selectedPosition, which the owning fragment sets through setSelectedPosition.
 * Edit, add and delete clicks open the fragment's screens or dialogs. The use button sends the
 * address to StudentApiClient.updateAddress and, on a status of 1, asks the fragment to reload its
 * addresses.
 */
package com.dalverix.studybuddy.student.adapter;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.CheckoutActivity;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    /**
     * Owning address fragment, which supplies resources, strings and the host activity. It must be
     * attached when the adapter is built, because its resources are read in the constructor.
     */
    private final CheckoutActivity.AddressFragment activity;
    /**
     * Held by reference and only read here, never changed by the adapter.
     */
    private final List<AddressData.Addresses> addresses;
    /**
     * Text colours are resolved once in the constructor: white for the highlighted row, dark gray
     * for all other rows.
     */
    private final int selectedColor;
    private final int unselectedColor;
    /**
     * Index of the highlighted row. It starts at 0, so the first address is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition;

    public AddressAdapter(CheckoutActivity.AddressFragment activity, List<AddressData.Addresses> addresses) {
        this.activity = activity;
        this.addresses = addresses;
        selectedColor = activity.getResources().getColor(R.color.white);
        unselectedColor = activity.getResources().getColor(R.color.gray_dark_text);

    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkout_addresses, parent, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, final int position) {

        // Any position past the last address can only be the extra row allowed by getItemCount.
        // That row hides the address card and shows the add card instead.
        if (position < addresses.size()) {
            // Joins the parts as "lineOne lineTwo, city-zip", for example "Flat 4 Park Road,
            // Springfield-12345".
            String addressText = addresses.get(position).getLineOne()
                    + " " + addresses.get(position).getLineTwo() + ", " + addresses.get(position).getCity().getName()
                    + "-" + addresses.get(position).getZip();
            holder.address.setText(addressText);
            holder.name.setText(addresses.get(position).getPerson());
            holder.phone.setText(addresses.get(position).getPhone());

            // The highlighted row hides use and delete and shows the default label and edit; other
            // rows show the reverse. Each view is set in both branches because a recycled holder
            // keeps its last state.
            if (position == selectedPosition) {
                holder.selectLayout.setBackgroundResource(R.drawable.bg_blue_rounded);
                holder.name.setTextColor(selectedColor);
                holder.address.setTextColor(selectedColor);
                holder.phone.setTextColor(selectedColor);
                holder.useButton.setVisibility(View.GONE);
                holder.deleteImage.setVisibility(View.GONE);
                holder.defaultLabel.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.VISIBLE);
            } else {
                holder.selectLayout.setBackgroundResource(R.drawable.bg_gray_rounded);
                holder.name.setTextColor(unselectedColor);
                holder.address.setTextColor(unselectedColor);
                holder.phone.setTextColor(unselectedColor);
                holder.useButton.setVisibility(View.VISIBLE);
                holder.defaultLabel.setVisibility(View.GONE);
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.GONE);
            }
            // Both cards live in one row layout, so every bind must set both visibilities
            // explicitly.
            holder.cardAddress.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);

        } else {
            holder.cardAddress.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
        }


        // Each listener captures the position at bind time, and listeners are attached on every
        // row, including the add row.
        holder.useButton.setOnClickListener((View.OnClickListener) v -> saveAddress(position, v));
        holder.editButton.setOnClickListener((View.OnClickListener) v -> onEditClicked(position, v));
        holder.addButton.setOnClickListener((View.OnClickListener) v -> onAddClicked(v));
        holder.deleteImage.setOnClickListener((View.OnClickListener) v -> onUseClicked(position, v));

    }
    private void saveAddress(int position, View view) {
        // The dialog is not cancelable, so it stays on screen until onAddressSaved dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(activity.getActivity(), "", activity.getString(R.string.loading), false, false);
        // Resends every field of the chosen address, with ids and numbers converted to strings,
        // and passes true as the boolean argument. The user id comes from the host's stored
        // "Userid" value, so the host activity must be a BaseActivity or the cast throws.
        new StudentApiClient(activity.getActivity()).updateAddress(addresses.get(position).getId() + "", ((BaseActivity)(activity.getActivity())).getStoredString("Userid"), addresses.get(position).getPerson(), addresses.get(position).getLineOne(), addresses.get(position).getLineTwo(), addresses.get(position).getZip() + "", addresses.get(position).getCountry().getId() + "", addresses.get(position).getState().getId() + "", addresses.get(position).getCity().getId() + "", addresses.get(position).getPhone() + "", true, apiResponse -> onAddressSaved(progressDialog, apiResponse));

    }

    /**
     * Dismisses the dialog whatever the outcome. Only status 1 triggers a reload; any other status
     * leaves the list as it was.
     */
    private void onAddressSaved(ProgressDialog progressDialog, ApiResponse apiResponse) {
        progressDialog.dismiss();
        if (apiResponse.status == 1) {
            activity.loadAddresses();
        }
    }


    private void onEditClicked(final int position, View view) {
        activity.openEditAddress(addresses.get(position));
    }

    private void onAddClicked(View view) {
        activity.openAddAddress();
    }

    /**
     * Wired to the delete image. It asks the fragment to confirm removing this row's address.
     */
    private void onUseClicked(final int position, View view) {
        activity.confirmDeleteAddress(addresses.get(position));
    }

    // One extra row for the "add address" card unless three addresses are already stored
    @Override
    public int getItemCount() {
        if (addresses.size() == 3)
            return addresses.size();
        else
            return addresses.size() + 1;
    }

    /**
     * Only stores the index; the caller must refresh the adapter before the new highlight is
     * drawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Holds both the address card and the add card from item_checkout_addresses; onBindViewHolder
     * decides which one is visible.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {


        public final TextView name;
        public final TextView address;
        public final TextView phone;
        private final LinearLayout selectLayout;
        public final ImageView deleteImage;
        private final View useButton;
        private final View defaultLabel;
        private final View editButton;
        private final View cardAddress;
        private final View addButton;

        public AddressViewHolder(final View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            address = view.findViewById(R.id.txtAddress);
            phone = view.findViewById(R.id.txtPhone);
            selectLayout = view.findViewById(R.id.ll_select_address);
            deleteImage = view.findViewById(R.id.imgDeleteAddress);
            useButton = view.findViewById(R.id.txtUse);
            defaultLabel = view.findViewById(R.id.txtDefault);
            editButton = view.findViewById(R.id.txtEdit);
            cardAddress = view.findViewById(R.id.card_address);
            addButton = view.findViewById(R.id.card_add_address);
        }

    }
}
