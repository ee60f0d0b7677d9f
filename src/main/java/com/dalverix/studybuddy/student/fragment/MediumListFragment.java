/*
 * Lists mediums in a vertical RecyclerView. newInstance stores the list under medium and the
 * animation style in the arguments. initData reads both back, putting the style into the inherited
 * animationStyle, and loadContent gives the list to a MediumImageAdapter.
 */
package com.dalverix.studybuddy.student.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.MediumImageAdapter;
import com.dalverix.studybuddy.student.model.BoardData;

import java.io.Serializable;
import java.util.List;

public class MediumListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private List<BoardData.Mediums> mediums;
    /**
     * The list is cast to Serializable, so a List implementation that is not Serializable throws
     * ClassCastException.
     */
    public static BaseFragment newInstance(List<BoardData.Mediums> list, int animStyle) {
        BaseFragment fragment = new MediumListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("medium", (Serializable) list);
        bundle.putInt("animation", animStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        // The key must match the singular medium used in newInstance; any other key yields a null
        // list.
        mediums = (List<BoardData.Mediums>) getArguments().getSerializable("medium");
        animationStyle = getArguments().getInt("animation");
    }

    @Override
    public void initViews(View layout) {
        recyclerView = layout.findViewById(R.id.recyclerView);
    }

    @Override
    public void loadContent() {
        // Relies on initViews and initData having set recyclerView and mediums; each call builds a
        // fresh layout manager and adapter.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        MediumImageAdapter mediumAdapter = new MediumImageAdapter(getActivity(), mediums);
        recyclerView.setAdapter(mediumAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_common;
    }

    @Override
    public void onReady() {

    }
}
