/*
 * Lists a package's chapters in a RecyclerView through ChapterAdapter and opens a chapter's
 * details. The chapter and progress lists arrive through showChapters, which can run before or
 * after loadContent; each of the two builds an adapter when chapter data is present. The empty
 * view is shown instead of the list whenever the device is offline at that moment. openChapter
 * starts TopicDatailsActivity with the chapter and the package id from the arguments; for pack
 * type 5, only the first chapter opens and the others bring up a purchase dialog.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.TopicDatailsActivity;
import com.dalverix.studybuddy.student.adapter.ChapterAdapter;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.student.model.PercentageListResponse;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class ChapterFragment extends BaseFragment {

    private RecyclerView chapterList;
    private List<Chapter_data.Data> chapters;
    private List<PercentageListResponse.PercentageItem> sections;
    private View emptyView;
    /**
     * Both stay 0 until showChapters runs, so the pack type 5 limit only applies after data
     * arrives.
     */
    private int packType, gradeId;

    public ChapterFragment() {
    }

    /**
     * The package_id argument is passed on to every TopicDatailsActivity this fragment starts.
     */
    public static ChapterFragment newInstance(int packId) {
        ChapterFragment chapterFragment = new ChapterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("package_id", packId);
        chapterFragment.setArguments(bundle);
        return chapterFragment;
    }

    @Override
    public void initViews(View root) {
        chapterList = (RecyclerView) root.findViewById(R.id.recyclerView_chapters);
        emptyView = root.findViewById(R.id.txtEmpty);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chapter_frg;
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadContent() {
        chapterList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        chapterList.setLayoutManager(llm);

        // chapters is null until showChapters has run, and then the list stays without an adapter.
        if (chapters!= null) {
            ChapterAdapter chapterAdapter = new ChapterAdapter(this, chapters, sections, gradeId, packType);
            chapterList.setAdapter(chapterAdapter);
        }

        // This depends only on network state, not on how many chapters there are, so an empty list
        // while online shows neither the list nor the empty view.
        if (!AppUtility.isNetworkAvailable(getActivity())) {
            emptyView.setVisibility(View.VISIBLE);
            chapterList.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            chapterList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReady() {
    }

    public void showChapters(Chapter_data chapters, PercentageListResponse sections, int packType, int gradeId) {
        // A null argument keeps the list already held instead of clearing it.
        if (chapters != null) {
            this.chapters  = chapters.data;
        }
        if (sections != null) {
            this.sections = sections.data;
        }
        this.packType = packType;
        this.gradeId = gradeId;
        // If the views are not bound yet, chapterList is null and the NullPointerException is
        // caught here; the stored lists are then used by loadContent.
        try {
            ChapterAdapter chapterAdapter = new ChapterAdapter(this, this.chapters, this.sections, gradeId, packType);
            chapterList.setAdapter(chapterAdapter);

            if (!AppUtility.isNetworkAvailable(getActivity())) {
                emptyView.setVisibility(View.VISIBLE);
                chapterList.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                chapterList.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes chapters, so chapters must have been supplied through showChapters first.
     */
    public void openChapter(int position) {
        // With pack type 5 only the first chapter opens; the others offer a purchase
        if (packType == 5) {
            if (position == 0) {
                Intent intent = new Intent(getActivity(), TopicDatailsActivity.class);
                intent.putExtra("topic_data", chapters.get(position));
                intent.putExtra("package_id", getArguments().getInt("package_id"));
                startActivity(intent);
            }
            else {
                // The translucent, no-title theme shows the paid-item layout as an overlay.
                final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.paid_item_dialog);
                View purchase = dialog.findViewById(R.id.purchase_click);
                purchase.setOnClickListener(v -> onPurchaseClick(dialog, position, v));
                dialog.show();
            }
        }
        else{
            Intent intent = new Intent(getActivity(), TopicDatailsActivity.class);
            intent.putExtra("topic_data", chapters.get(position));
            intent.putExtra("package_id", getArguments().getInt("package_id"));
            startActivity(intent);
        }

    }

    /**
     * Closes the dialog and returns to HomeActivity in purchase mode for the tapped chapter's
     * standard_id. FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity to the front and closes
     * the activities above it.
     */
    private void onPurchaseClick(Dialog dialog, int position, View view) {
        dialog.dismiss();
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("is_for_purchase", true);
        intent.putExtra("grade_id", chapters.get(position).standard_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
