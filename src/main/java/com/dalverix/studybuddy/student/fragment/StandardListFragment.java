/*
 * Shows standards in a two-column grid. newInstance puts the list and animation style into the
 * arguments. initData reads them back, putting the style into the inherited animationStyle, and
 * loadContent gives the list to a StandardAdapter.
 */
package com.dalverix.studybuddy.student.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.StandardAdapter;
import com.dalverix.studybuddy.student.model.Standard;

import java.io.Serializable;
import java.util.List;

public class StandardListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private List<Standard> standards;

    /**
     * The list is cast to Serializable, so a List implementation that is not Serializable throws
     * ClassCastException.
     */
    public static BaseFragment newInstance(List<Standard> list, int animStyle) {
        BaseFragment fragment = new StandardListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("standards", (Serializable) list);
        bundle.putInt("animation", animStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        // Unchecked cast: the elements are not checked to be Standard here.
        standards = (List<Standard>) getArguments().getSerializable("standards");
        animationStyle = getArguments().getInt("animation");
    }

    @Override
    public void initViews(View layout) {
        recyclerView = layout.findViewById(R.id.recyclerView);
    }

    @Override
    public void loadContent() {
        recyclerView.setHasFixedSize(true);
        // Span 2 places the standards in two columns, filling each row before starting the next.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        StandardAdapter standardAdapter = new StandardAdapter(getActivity(), standards);
        recyclerView.setAdapter(standardAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_common;
    }

    @Override
    public void onReady() {

    }
}
