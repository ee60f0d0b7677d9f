/*
 * Lists boards in a vertical RecyclerView. newInstance packs the list and an animation style into
 * the arguments. initData unpacks them, putting the style into the inherited animationStyle, and
 * loadContent hands the list to a BoardAdapter.
 */
package com.dalverix.studybuddy.student.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.BoardAdapter;
import com.dalverix.studybuddy.student.model.BoardData;

import java.io.Serializable;
import java.util.List;

public class BoardListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private List<BoardData.Board> boards;
    /**
     * The list is cast to Serializable, so a List implementation that is not Serializable throws
     * ClassCastException here.
     */
    public static BaseFragment newInstance(List<BoardData.Board> list, int animStyle) {
        BaseFragment fragment = new BoardListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("boards", (Serializable) list);
        bundle.putInt("animation", animStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(View layout) {
        recyclerView = layout.findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        // Unchecked cast: the element types are not checked here.
        boards = (List<BoardData.Board>) getArguments().getSerializable("boards");
        animationStyle = getArguments().getInt("animation");
    }

    @Override
    public void loadContent() {
        // Uses recyclerView and boards, so initViews and initData must have run first; each call
        // builds a new layout manager and adapter.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        BoardAdapter boardAdapter = new BoardAdapter(getActivity(), boards);
        recyclerView.setAdapter(boardAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_common;
    }

    @Override
    public void onReady() {

    }
}
