/*
 * Feeds a drag-and-drop grid with thumbnails of local image files, each labeled with its one-based
 * position. The path list is handed to the DndAdapter base through addItems and also kept here for
 * loading images by position. Tapping a cell when internet is available opens a menu whose edit
 * and delete items call back into UploadAnswersheetActivity with that position.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.DndGridview;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImageAdapter extends DndGridview.DndAdapter
{
    /**
     * Holds one grid cell's views and is stored in the cell view's tag for reuse; the id given to
     * the base holder is the position the cell was first created for.
     */
    class ImageHolder extends DndGridview.DndHolder
    {
        /* image-view */
        ImageView imageView;

        /* text-view */
        TextView indexText;

        ImageHolder ( int id )
        {
            super(id);
        }
    }

    /* local context */
    private final Context context;

    /* image paths */
    private final List<String> imagePaths;

    /**
     * The list is stored here and also given to addItems; getView indexes the stored list by
     * position.
     */
    public UploadImageAdapter ( Context context, ArrayList<String> imagePaths )
    {
        super(context, R.layout.item_upload_image);

        this.context = context;
        this.imagePaths = imagePaths;

        /* add items */
        addItems(imagePaths);
    }

    private void showPopupMenu ( View view, int posi )
    {
        // Returns early when ensureInternet reports no connection, so no menu is shown then.
        if ( !AppUtility.ensureInternet(context) ) {
            return;
        }

        PopupMenu popup = new PopupMenu(context, view);

        /* inflate menu */
        popup.getMenuInflater().inflate(R.menu.menu_upload_file, popup.getMenu());

        /* set click listener */
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(posi, item));

        /* show popup menu */
        popup.show();
    }

    private boolean onMenuItemSelected ( int posi, MenuItem item )
    {
        // The host is UploadAnswersheetActivity, which edits the page or asks before deleting it.
        switch ( item.getItemId() ) {
            case R.id.edit:
                if ( context instanceof UploadAnswersheetActivity ) {
                    ((UploadAnswersheetActivity)context).editImage(posi);
                }
                else {
                    ((UploadAnswersheetActivity)context).editImage(posi);
                }
                break;

            case R.id.delete:
                if ( context instanceof UploadAnswersheetActivity ) {
                    ((UploadAnswersheetActivity)context).deleteImage(posi);
                }
                else {
                    ((UploadAnswersheetActivity)context).deleteImage(posi);
                }
                break;
        }

        // Returning false reports the click as not consumed by this listener.
        return false;
    }

    @Override
    public View getView ( int posi, View convertView, ViewGroup parent )
    {
        ImageHolder holder;

        // A new cell is inflated and its views are looked up once; a recycled cell takes its
        // holder from the tag.
        if ( convertView == null ) {
            convertView = View.inflate(getContext(), R.layout.item_upload_image, null);

            holder = new ImageHolder(posi);
            holder.imageView = (ImageView)convertView.findViewById(R.id.img);
            holder.indexText = (TextView)convertView.findViewById(R.id.id_textview);

            convertView.setTag(holder);
        }
        else {
            holder = (ImageHolder)convertView.getTag();
        }

        /* set index */
        holder.indexText.setText(posi + 1 + "");

        // Runs on every getView, for recycled and new views alike, with the position the view now
        // shows. The thumbnail below is decoded from the file path, resized to a square of the
        // img_thumb dimension and center-cropped, with a placeholder shown until it loads.
        registerView(posi, convertView);

        /* picasso */
        Picasso.with(context).load(new File(imagePaths.get(posi))).resize((int)context.getResources().getDimension(R.dimen.img_thumb), (int)context.getResources().getDimension(R.dimen.img_thumb)).centerCrop().placeholder(R.drawable.default_placeholder).into(holder.imageView);

        /* set click listener */
        convertView.setOnClickListener(view -> onItemMenuClick(posi, view));

        return convertView;
    }

    /**
     * The tapped cell's view becomes the popup menu's anchor.
     */
    private void onItemMenuClick ( int posi, View view )
    {
        showPopupMenu(view, posi);
    }
}
