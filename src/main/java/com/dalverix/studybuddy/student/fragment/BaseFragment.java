/*
 * Base class for the app's fragments. onCreate opens the app's private preferences and calls
 * initData. onCreateView then inflates getLayoutId and calls initViews, loadContent and onReady in
 * that order. Subclasses can therefore rely on data being set up before views, and views before
 * loading. The class also offers preference helpers, toasts, a shared progress dialog, keyboard
 * hiding and enter/exit animations.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.utils.AnimationUtil;

public abstract class BaseFragment extends Fragment {

	/**
	 * Only one dialog is tracked. A second showProgress replaces the reference, so hideProgress
	 * then dismisses only the latest one.
	 */
	private ProgressDialog progressDialog;
	SharedPreferences preferences;

	int animationStyle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate through getActivity, so the fragment is attached at this point.
		preferences = getActivity().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		loadContent();
		onReady();
		return view;
	}

	protected abstract int getLayoutId();

	protected abstract void initViews(View view);

	protected abstract void initData();

	protected abstract void onReady();

	protected abstract void loadContent();

	public void putPreference(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// apply writes in the background and reports no failure.
		editor.apply();
	}

	public int getIntPreference(String key) {
		// A missing key reads as 0.
		return preferences.getInt(key, 0);
	}

	protected String getStringPreference(String key) {
		// A missing key reads as an empty string.
		return preferences.getString(key, "");
	}

	protected void showHtmlToast(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		try {
			// Html.fromHtml turns the message into plain text without its tags. If that throws,
			// the raw message is shown instead.
			Toast.makeText(getActivity(),
					Html.fromHtml(message).toString().trim(), Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int id) {
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

	protected void showProgress() {
		// Failures are caught and only printed, so a dialog that cannot be shown does not stop the
		// request that follows.
		try {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.loading));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void hideProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideKeyboard() {
		View view = getActivity().getCurrentFocus();
		// Nothing happens when no view has focus, because there is no window token to hide the
		// keyboard from.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// The stored style is used for both entering and exiting, with a 500 ms duration; transit
		// and nextAnim are not used.
		return AnimationUtil.create(animationStyle, enter, 500L);
	}

	void setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
	}

	public void addDivider(RecyclerView recyclerView,
			LinearLayoutManager layoutManager) {
		recyclerView.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(recyclerView.getContext(),
				layoutManager.getOrientation()));
	}

	public void dismissDialog(ProgressDialog dialog) {
		// Dismissal is skipped once the activity is gone or flagged as destroyed.
		if (getActivity() == null || ((BaseActivity) getActivity()).destroyed) {
			return;
		}

		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
