/*
 * Shows a pack-choice screen for the standard id passed in its arguments, offering a custom pack,
 * a free trial pack or a read-more dialog. After the view loads, a stored boolean decides whether
 * a one-time introduction screen opens. Every click first needs a network connection. The trial
 * path needs a stored user id; without one it opens login with request code 101, and the result
 * handler refreshes the host activity's user fields, then requests the free pack if the standard
 * matches the stored one. A successful free-pack reply stores the institute id and a purchase
 * flag, then restarts the dashboard.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.CustomTestPackActivity;
import com.dalverix.studybuddy.student.activity.IntroductionMarketPlaceActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.model.FreePackResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.Objects;

public class PackSelectionFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout customPackLayout, tryPackLayout;
    private View readMoreView;

    /**
     * Every later read of standardId goes through getArguments(), so the fragment depends on the
     * arguments bundle built here.
     */
    public static PackSelectionFragment newInstance(int standardId) {
        PackSelectionFragment f = new PackSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("standardId", standardId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pack_selection;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews(View view) {
        customPackLayout = view.findViewById(R.id.relCustomPack);
        tryPackLayout = view.findViewById(R.id.relTryPack);
        readMoreView = view.findViewById(R.id.read_more);
    }

    @Override
    protected void loadContent() {
        // A no-argument Handler posts to the looper of the thread calling loadContent. The check
        // runs 300 ms later, only if the fragment is still attached then.
        Handler h = new Handler();
        h.postDelayed(() -> {
            if (isAdded())
                showIntroductionIfNeeded();
        }, 300);
    }

    private void showIntroductionIfNeeded() {
        // The host is cast to BaseActivity for its stored flags. The flag is saved right after the
        // introduction launches, so the introduction opens only while the flag is unset.
        if (!((BaseActivity) getActivity()).getStoredBoolean("is_new_introduction1")) {
            Intent intent = new Intent(getActivity(), IntroductionMarketPlaceActivity.class);
            intent.putExtra("from", "1");
            startActivity(intent);
            ((BaseActivity) getActivity()).saveBoolean("is_new_introduction1", true);
        }
    }

    @Override
    protected void onReady() {
        customPackLayout.setOnClickListener(this);
        tryPackLayout.setOnClickListener(this);
        readMoreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // This check runs before the switch, so even the read-more dialog, which loads a local
        // string, is blocked when offline.
        if (!AppUtility.isNetworkAvailable(getActivity())) {
            showToast(R.string
                    .no_internet_connection);
            return;
        }

        switch (view.getId()) {
            case R.id.relCustomPack:
                startActivity(new Intent(getActivity(), CustomTestPackActivity.class)
                        .putExtra("standardId", getArguments().getInt("standardId")));
                break;

            case R.id.relTryPack:
                // Not logged in yet: log in first, the free pack is requested on return
                if (getStringPreference("Userid").equalsIgnoreCase("")) {
                    startActivityForResult(new Intent(getActivity(), MainLoginActivity.class)
                            .putExtra("from", "try_free"), 101);
                } else {
                    loadFreePack();
                }
                break;

            case R.id.read_more:
                showReadMoreDialog();
                break;
        }
    }

    /**
     * Clears grade_id and is_landing_page on the fragment tagged market_place, then pops the back
     * stack. Any exception while editing those arguments is printed, and the pop still happens.
     */
    public void returnToMarketPlace() {

        try {
            Fragment gradeTestFragment = getFragmentManager().findFragmentByTag(getString(R.string.market_place));
            if (gradeTestFragment != null) {
                gradeTestFragment.getArguments().putString("grade_id", null);
                gradeTestFragment.getArguments().putBoolean("is_landing_page", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getFragmentManager().popBackStack();
    }

    private void loadFreePack() {
        showProgress();
        // The int standard id is sent as a string through concatenation; for example, 5 becomes
        // "5".
        new StudentContentService(getActivity()).getFreePack(getArguments().getInt("standardId") + ""
                , getStringPreference("Userid"), new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse apiResponse) {
                hideProgress();

                // Success requires status 1 and a non-null result. The server message is shown as
                // a toast in both the success and failure cases, after the dashboard has been
                // started on success.
                if (apiResponse.status == 1 && apiResponse.result != null) {
                    FreePackResponse response = (FreePackResponse) apiResponse.result;

                    putPreference("institute_id", response.getData().getOrders().getInstituteId() + "");
                    putPreference("is_item_purchased", "true");

                    Intent intent = new Intent(getActivity(), StudentDashboardActivity.class);
                    // CLEAR_TOP together with NEW_TASK opens the dashboard as the top activity,
                    // and finish() then closes the current host.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }

                showHtmlToast(apiResponse.message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -1 is Activity.RESULT_OK, so a cancelled login does nothing.
        if (resultCode == -1 && requestCode == 101) {
            // Refresh the logged-in user's details held by the activity
            if (Objects.requireNonNull(getStringPreference("is_login")).equals("true")) {
                ((BaseActivity) getActivity()).userId = AppUtility.parseIntSafe(getStringPreference("Userid"));
                ((BaseActivity) getActivity()).instituteId = AppUtility.parseIntSafe(getStringPreference("institute_id"));
                ((BaseActivity) getActivity()).userType = AppUtility.parseIntSafe(getStringPreference("Usertypeid"));
                ((BaseActivity) getActivity()).organizationSessionId = getIntPreference("organizationSessionId");
                // Only user type 4 also updates the static loggedInUserId shared through
                // BaseActivity.
                if (((BaseActivity) getActivity()).userType == 4)
                    BaseActivity.loggedInUserId =
                            String.valueOf(((BaseActivity) getActivity()).userId);
            }

            // The free pack is requested only for the standard saved at login; for example,
            // argument 7 with stored 7 loads the pack, while argument 7 with stored 8 shows a
            // toast instead.
            if (getArguments().getInt("standardId") == getIntPreference("standard_id")) {
                loadFreePack();
            } else {
                showToast(R.string.cannot_try_different_standard);
            }
        }
    }

    private void showReadMoreDialog() {

        final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.full_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen size is applied again after show() in onPageFinished.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // FLAG_SECURE keeps the dialog window out of screenshots and non-secure displays.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        dialog.setContentView(R.layout.dialog_package_selection_more_detail);
        final WebView webView = (WebView) dialog.findViewById(R.id.webview);
        webView.loadData(getString(R.string.read_more_text), "text/html", "UTF-8");

        // The progress dialog cannot be cancelled. The read-more dialog is never shown directly;
        // it appears only in onPageFinished, once the HTML has loaded, when the progress dialog is
        // dismissed.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
                "", false, false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    dialog.show();
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }
        });

        dialog.findViewById(R.id.btn_close).setOnClickListener(view -> dismissDialog(dialog, view));
    }

    /**
     * Used by the close button to dismiss the read-more dialog.
     */
    private static void dismissDialog(AppCompatDialog dialog, View view) {
        dialog.dismiss();
    }
}
