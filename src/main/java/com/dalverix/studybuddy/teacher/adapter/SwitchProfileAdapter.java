/*
 * Lists profiles to switch between, showing each one's name, its institute and a tick for the
 * primary profile. A tap hands the chosen contact to SwitchProfileActivity.switchProfile. The
 * adapter never changes isPrimary itself, so the tick moves only if the data behind the list
 * changes and is rebound.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.teacher.activity.SwitchProfileActivity;
import com.dalverix.studybuddy.teacher.model.MessageResponse;

import java.util.List;

public class SwitchProfileAdapter extends RecyclerView.Adapter<SwitchProfileAdapter.ProfileViewHolder> {

    private final SwitchProfileActivity activity;
    private final List<MessageResponse.MessageContact> profiles;

    public SwitchProfileAdapter(SwitchProfileActivity activity, List<MessageResponse.MessageContact> profiles) {
        this.activity = activity;
        this.profiles = profiles;
    }


    @Override
    public SwitchProfileAdapter.ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.switch_profile_item, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwitchProfileAdapter.ProfileViewHolder profileViewHolder, int position) {
        profileViewHolder.title.setText(profiles.get(position).getName());
        profileViewHolder.description.setText(profiles.get(position).getInstituteName());

        // Only an isPrimary value of exactly 1 shows the tick; any other value, such as 0 or 2,
        // hides it with GONE so it takes no space.
        if (profiles.get(position).getIsPrimary() == 1)
            profileViewHolder.selectedIcon.setVisibility(View.VISIBLE);
        else
            profileViewHolder.selectedIcon.setVisibility(View.GONE);

        // The position is captured when the row is bound and is used to pick the profile from the
        // list on tap.
        profileViewHolder.itemView.setOnClickListener(v -> selectProfile(position, v));
    }

    private void selectProfile(int pos, View v) {
        activity.switchProfile(profiles.get(pos));
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView profilePic;
        private final TextView title;
        private final TextView description;
        private final ImageView selectedIcon;

        ProfileViewHolder(View view) {
            super(view);
            profilePic = view.findViewById(R.id.profilepic);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            selectedIcon = view.findViewById(R.id.selected_img);
        }
    }
}
