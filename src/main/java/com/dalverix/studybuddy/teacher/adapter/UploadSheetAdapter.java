/*
 * Previews the PDF files chosen for upload, one row per file, with the file's display name and an
 * icon showing whether it is uploaded. The uris list and the statuses list are paired by index.
 * uris sets the row count, so statuses needs at least as many entries, none of them null.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

/**
 * Adapter for previewing uploaded pdfs
 */
public class UploadSheetAdapter extends RecyclerView.Adapter<UploadSheetAdapter.UploadSheetHolder> {
    private Context context;

    private List<String> uris;
    private List<Integer> statuses;

    public UploadSheetAdapter(Context context, List<String> uris, List<Integer> status) {
        this.context = context;
        this.uris = uris;
        this.statuses = status;
    }

    @NonNull
    @Override
    public UploadSheetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UploadSheetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_multiple_sheet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UploadSheetHolder holder, int position) {
        // The stored string is parsed back into a Uri so that AppUtility.getFileName can work out
        // the displayed name through the context.
        holder.nameText.setText(AppUtility.getFileName(context, Uri.parse(uris.get(position))));
        // A status of 0 shows the upload icon. Any other value, such as 1, shows the done icon.
        if (statuses.get(position) == 0)
            holder.statusIcon.setImageResource(R.drawable.ic_upload_pdf);
        else
            holder.statusIcon.setImageResource(R.drawable.done_icon);

    }


    @Override
    public int getItemCount() {
        // Only uris sets the count, so every position in it must also exist in statuses.
        return uris.size();
    }

    public class UploadSheetHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView statusIcon;

        UploadSheetHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_name);
            statusIcon = view.findViewById(R.id.img_status);
        }
    }
}
