/*
 * Shows a checklist of named items and keeps each checkbox state in the item's own selected flag.
 * Binding copies the flag into the checkbox, and toggling writes it back to the same item. The
 * caller reads the choices back through getItems().
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.NamedItemsResponse;

import java.util.List;

public class AssignGroupAdapter extends RecyclerView.Adapter<AssignGroupAdapter.AssignGroupViewHolder> {

    private final List<NamedItemsResponse.NamedItem> items;

    public class AssignGroupViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox checkBox;
        private final TextView titleText;

        AssignGroupViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            titleText = itemView.findViewById(R.id.title);
        }
    }

    public AssignGroupAdapter(Context context, List<NamedItemsResponse.NamedItem> items) {
        this.items = items;
    }

    @Override
    public AssignGroupAdapter.AssignGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assign_group_item, parent, false);
        return new AssignGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AssignGroupAdapter.AssignGroupViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getName());
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire the previous row's listener and overwrite another item's flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(items.get(position).isSelected());
        // The listener captures the bind-time position and writes to the item at that index.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked)
                -> onItemChecked(position, buttonView, isChecked));
    }

    private void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
        // Only the model flag changes; no rebind is needed because the checkbox already shows the
        // new state.
        items.get(position).setSelected(isChecked);
    }

    /**
     * Returns the list passed to the constructor, not a copy, with selected flags as last toggled.
     */
    public List<NamedItemsResponse.NamedItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
