/*
 * Provides a shared base for the app's screens. It builds each screen through five abstract hooks
 * called in a fixed order, and it reloads the signed-in user's ids from SharedPreferences on
 * create and on resume. It also offers helpers for preferences, toasts, snackbars, loading dialogs
 * and runtime permissions. A popup menu for an assessment row sends each choice either to another
 * screen or to a service call, and that call's callback hides the loading dialog and then reports
 * the result or refreshes the list. Several flows set instance fields before an asynchronous step
 * and read them in its callback: the permission callback, the upload assessment id and refresh
 * listener, and the details-only flag.
 */
package com.dalverix.studybuddy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.login.response.LoginResponse;
import com.dalverix.studybuddy.student.api.AccountApi;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.activity.ChangePaperActivity;
import com.dalverix.studybuddy.teacher.activity.ChapterWiseWeightageActivity;
import com.dalverix.studybuddy.teacher.activity.EvaluateActivity;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsDetailsActivity;
import com.dalverix.studybuddy.teacher.activity.PdfViewActivity;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.activity.ScheduleAssessmentActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherRevaluateList;
import com.dalverix.studybuddy.teacher.activity.TimelineListActivity;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.teacher.activity.UploadMultipleAnswersheetActivity;
import com.dalverix.studybuddy.teacher.fragment.AssessmentDetailDialog;
import com.dalverix.studybuddy.teacher.fragment.RecentTestFragment2;
import com.dalverix.studybuddy.teacher.model.AssessmentDetail;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.teacher.model.UserStatusResponse;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses supply the layout and four setup hooks; everything else here is shared behaviour that
 * any screen can call.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every screen in the process shares it. It is set from the stored user id only
     * when the user type is 4 and is never cleared in this class, so it keeps the last such value.
     */
    public static String loggedInUserId;
    /**
     * Static so that a single evaluator session countdown spans screens; startSessionTimer cancels
     * the previous timer before replacing it.
     */
    public static CountDownTimer sessionTimer;
    /**
     * Subtracted from a server timestamp in formatTimeParts before the result is converted to
     * seconds.
     */
    public static long serverTimeOffset;
    /**
     * userId, userType, instituteId and organizationSessionId are loaded from preferences in
     * onCreate and onResume, but only when is_login is "true"; otherwise each keeps its default of
     * 0.
     */
    public int userId;
    public int userType = 0;
    public int instituteId;
    public int organizationSessionId = 0;
    /**
     * Set after super.onDestroy; from then on showLoading, hideLoading and dismissDialog return at
     * once without touching any dialog.
     */
    public boolean destroyed;
    protected FirebaseAnalytics analytics;
    protected SharedPreferences preferences;
    /**
     * Holds the dialog from the most recent showLoading call; a second call replaces the
     * reference, so hideLoading dismisses only the newest dialog.
     */
    private ProgressDialog loadingDialog;
    /**
     * Passed to Firebase Analytics as the current screen in onResume; it stays null until a
     * subclass calls setScreenName.
     */
    private String screenName;
    /**
     * Saved by showUploadOptions and called when the upload screen, started with request code
     * 1005, returns RESULT_OK.
     */
    private RecentTestFragment2.RefreshCallback refreshListener;
    /**
     * resumeTimestamp is updated on every version check; sessionStartTime is set when the
     * evaluator timer starts and is read only in its tick log.
     */
    private long resumeTimestamp, sessionStartTime;
    /**
     * Assessment id saved by showUploadOptions and passed as que_id to the multiple upload screen
     * after a PDF is picked.
     */
    private int assessmentId;
    /**
     * Set to true by onEvaluationStatus for a deleted or inactive user. Once set, the assessment
     * menu makes only the details item visible instead of calling updateMenuVisibility, and this
     * class never sets it back to false.
     */
    private boolean showDetailsOnly;
    /**
     * Callback from the latest requestPermission or requestPermissions call;
     * onRequestPermissionsResult answers whichever callback was stored last.
     */
    private PermissionCallback permissionCallback;

    /**
     * Layout resource passed to setContentView at the start of onCreate, before any of the setup
     * hooks run.
     */
    protected abstract int getLayoutResource();

    protected abstract void initViews();

    protected abstract void setupListeners();

    protected abstract void setupData();

    protected abstract void setupToolbar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout is set before the hooks look up views, and preferences
        // and ids are loaded before the hooks run, so subclasses see the stored user.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        analytics = AppController.getInstance().getFirebaseAnalytics();
        // On API 21 and above the window draws its own system bar background, which lets the
        // status bar take the primary dark colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // getStoredString returns "" for a missing key, so requireNonNull passes and a device with
        // no saved login simply skips this block.
        if (Objects.requireNonNull(getStoredString("is_login")).equals("true")) {
            userId = AppUtility.parseIntSafe(getStoredString("Userid"));
            instituteId = AppUtility.parseIntSafe(getStoredString("institute_id"));
            userType = AppUtility.parseIntSafe(getStoredString("Usertypeid"));
            organizationSessionId = getStoredInt("organizationSessionId");
            // Only user type 4 updates the static loggedInUserId; every other type leaves it
            // unchanged.
            if (userType == 4) {
                loggedInUserId = String.valueOf(userId);
            }
        }

        // The hooks run in this fixed order: views, then listeners, then data, then toolbar. A
        // hook may rely on the work of the ones before it.
        initViews();
        setupListeners();
        setupData();
        setupToolbar();
    }

    public void setScreenName(String s) {
        this.screenName = s;
    }

    /**
     * Returns two strings: the formatted server timestamp, and the server time minus
     * serverTimeOffset in whole seconds. For example, 90,500 ms with an offset of 500 gives 90,000
     * ms and "90". toSeconds truncates, so 1,999 ms gives "1". The formatted part is built from
     * the unadjusted timestamp.
     */
    public String[] formatTimeParts(long serverTimestamp) {
        long localTimestamp = serverTimestamp - serverTimeOffset;
        long diff = TimeUnit.MILLISECONDS.toSeconds(localTimestamp);
        String formattedTime = AppUtility.formatTimestamp(serverTimestamp);
        String timeString = Long.toString(diff);

        return new String[]{formattedTime, timeString};
    }

    public void setScreenNameRes(int resId) {
        setScreenName(getString(resId));
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the flag is set, because hideLoading does nothing
        // once destroyed is true.
        hideLoading();
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Dismisses a dialog that the caller created. It does nothing after onDestroy, on null, or
     * when the dialog is not showing, and exceptions from dismiss are printed rather than thrown.
     */
    public void dismissDialog(ProgressDialog sdialog) {
        if (destroyed) {
            return;
        }
        try {
            if (sdialog != null && sdialog.isShowing()) {
                sdialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveString(String key, String s) {
        // apply writes to disk in the background, but reads through the same preferences object
        // see the new value at once.
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(key, s);
        prefsEditor.apply();
    }

    public void saveBoolean(String key, boolean b) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean(key, b);
        prefsEditor.apply();
    }

    public void saveInt(String key, int s) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt(key, s);
        prefsEditor.apply();
    }

    /**
     * A missing key reads as "" here, as 0 from getStoredInt and as false from getStoredBoolean.
     */
    public String getStoredString(String key) {
        return preferences.getString(key, "");
    }

    public int getStoredInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getStoredBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void startSessionTimer() {
        // Only user type 16 starts a countdown; for any other type this method does nothing. The
        // duration is read from EvaluatorDashboardFragment.availableTimeMillis when the timer
        // starts, and the timer ticks once per second.
        if (userType == 16) {
            if (sessionTimer != null) {
                sessionTimer.cancel();
            }
            sessionStartTime = SystemClock.elapsedRealtime();
            sessionTimer = new CountDownTimer(EvaluatorDashboardFragment.availableTimeMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed whole seconds, computed as total seconds minus the rounded seconds
                    // left. With 600,000 ms total and 599,400 ms left this gives 600 -
                    // round(599.4) = 1. The value is only logged.
                    long counterValue = EvaluatorDashboardFragment.availableTimeMillis / 1000 - Math.round((float) millisUntilFinished / 1000.0f);
                    Log.e("counterValue", String.valueOf(counterValue) + " start = " + (SystemClock.elapsedRealtime() - sessionStartTime) / 1000 + " time " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // When time runs out, the refresh flag is cleared and the evaluator navigation
                    // screen starts in a new task that clears the existing stack, with a toast
                    // that states the session length.
                    EvaluatorDashboardFragment.dashboardRefreshing = false;
                    Intent intent = new Intent(BaseActivity.this, EvaluatorNevigationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // toMinutes truncates, so a 90,000 ms session is reported as 1 minute.
                    Toast.makeText(BaseActivity.this, getString(R.string.base_sesstion_timeout_msg1) + " " + TimeUnit.MILLISECONDS.toMinutes(EvaluatorDashboardFragment.availableTimeMillis) + " minutes " + getString(R.string.base_sesstion_timeout_msg2), Toast.LENGTH_LONG).show();
                    BaseActivity.this.startActivity(intent);
                }
            }.start();
        }
    }

    public void showLoading() {
        try {
            if (destroyed) {
                return;
            }

            // ProgressDialog.show already displays the dialog; any exception here is printed and
            // swallowed, so callers carry on without a dialog.
            loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading));
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addItemDivider(RecyclerView recycler_view, LinearLayoutManager layoutManager) {
        // The divider orientation comes from the layout manager passed in, not from whatever
        // manager the recycler currently uses.
        recycler_view.addItemDecoration(new DividerItemDecoration(recycler_view.getContext(), layoutManager.getOrientation()));
    }

    public void hideLoading() {
        if (destroyed) {
            return;
        }

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showMessage(String sMessage) {
        // Null and empty messages are ignored. HTML is converted to plain text and trimmed before
        // display; if that conversion throws, the raw string is shown instead.
        if (!TextUtils.isEmpty(sMessage)) {
            try {
                Toast.makeText(this, Html.fromHtml(sMessage).toString().trim(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, sMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showMessageRes(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen; the event still goes to super, whose result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs an event through StudentApi with the stored user id, the capitalised full name from the
     * cached user data JSON, a random request id and chapterName as the label. The cached JSON
     * must parse to an object with data, because the name is read from it.
     */
    public void sendAssessmentRequest(String examName, String chapterId, String packageId, String chapterName) {
        Gson gson = new Gson();
        UserData userData = gson.fromJson(getStoredString("Shared_user_data"), UserData.class);
        String sessionId = AppUtility.capitalizeFullName(userData.getData().getFirstName(), userData.getData().getLastName());
        // The request id is a random double in [0, 1) that is scaled, truncated to a long and
        // written as a decimal string.
        String requestId = "" + (long) (new Random().nextDouble() * 1.2345678901234568E18);
        String eventData = null;
        // A JSON payload is built only for a non-empty examName; chapterId "0" is left out of it,
        // and packageId is always included.
        if (!examName.equals("")) {
            JsonObject event = new JsonObject();
            event.addProperty("id", examName);
            if (!chapterId.equals("0")) {
                event.addProperty("chapterId", chapterId);
            }
            event.addProperty("packageId", packageId);
            eventData = event.toString();
        }

        // The reply is discarded through a no-op callback.
        ResponseCallback bs = BaseActivity::ignoreResponse;
        StudentApi api = new StudentApi(this);
        api.logEvent(preferences.getString("Userid", ""), sessionId, requestId, chapterName, eventData, bs);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this screen get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are reported to Google Analytics so that it can track the screen's
        // visible period.
        GoogleAnalytics.getInstance((Context) this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance((Context) this).reportActivityStop(this);
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        // The callback is stored before anything else so that the result handler can answer later.
        // A permission already held calls onGranted at once; otherwise the system prompt opens
        // with request code 1003.
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission}, 1003);

            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, 1003);

            }
        } else {
            permissionCallback.onGranted();
        }
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        // Only permissions not yet held are requested. If all are already held, or the array is
        // empty, onGranted runs at once with no prompt.
        permissionCallback = callback;

        List<String> permissionsToRequest = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(perm);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1003);
        } else {
            permissionCallback.onGranted(); // All permissions already granted
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1003 is handled. An empty results array counts as denied, and one
        // denial among several results makes the whole request denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1003: {
                boolean allGranted = false;
                if (grantResults.length > 0) {
                    allGranted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }
                }

                if (allGranted) {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                } else {
                    // Permission denied
                    if (permissionCallback != null) {
                        permissionCallback.onDenied();
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds the popup for one assessment row; without an internet connection no menu appears at
     * all.
     */
    public void showAssessmentMenu(View v, final int position, final List<UpcomingResponse.Data> arrTimeless, final RecentTestFragment2.RefreshCallback listener) {
        if (!AppUtility.ensureInternet(this))
            return;
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_assessment, popup.getMenu());
        // In details-only mode the details item is made visible. Otherwise updateMenuVisibility
        // decides from the row's status and exam type, with false passed when the view belongs to
        // GroupAnalyticsDetailsActivity and true everywhere else.
        if (showDetailsOnly)
            popup.getMenu().findItem(R.id.details).setVisible(true);
        else if (v.getContext() instanceof GroupAnalyticsDetailsActivity)
            AppUtility.updateMenuVisibility(popup.getMenu(), arrTimeless.get(position).getStatusId(), arrTimeless.get(position).getExamType(), false);
        else
            AppUtility.updateMenuVisibility(popup.getMenu(), arrTimeless.get(position).getStatusId(), arrTimeless.get(position).getExamType(), true);
        // Each item either opens a screen keyed by the row's assessment id or starts a service
        // call; the listener always returns false.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.upload_ansheet:
                    showUploadOptions(arrTimeless.get(position).getId(), listener);
                    break;
                case R.id.view:
                    startActivity(new Intent(this, EvaluateActivity.class).putExtra("id", arrTimeless.get(position).getId()).putExtra("examType", arrTimeless.get(position).getExamType()));
                    break;
                case R.id.view_result:
                    startActivity(new Intent(this, TimelineListActivity.class).putExtra("id", arrTimeless.get(position).getId()).putExtra("examType", arrTimeless.get(position).getExamType()));
                    break;
                case R.id.revaluate:
                    // Revaluating an exam type whose name contains "External" opens the evaluate
                    // screen, just as the view item does; other types open the revaluation list.
                    if (arrTimeless.get(position).getExamType().contains("External"))
                        startActivity(new Intent(this, EvaluateActivity.class).putExtra("id", arrTimeless.get(position).getId()).putExtra("examType", arrTimeless.get(position).getExamType()));
                    else
                        startActivity(new Intent(this, TeacherRevaluateList.class).putExtra("id", arrTimeless.get(position).getId()).putExtra("examType", arrTimeless.get(position).getExamType()));
                    break;
                case R.id.details:
                    loadAssessmentDetail(arrTimeless, position);
                    break;
                // Schedule and reschedule share openScheduleAssessment, which decides from the
                // row's status whether this is a reschedule.
                case R.id.schedule:
                    openScheduleAssessment(arrTimeless, position);
                    break;
                case R.id.change:
                    startActivity(new Intent(this, ChangePaperActivity.class).putExtra("id", arrTimeless.get(position).getId()));
                    break;
                case R.id.reschedule:
                    openScheduleAssessment(arrTimeless, position);
                    break;
                // Report download checks connectivity again and needs storage write permission
                // before it fetches the report URL.
                case R.id.downloadreport:
                    if (!AppUtility.ensureInternet(this))
                        return false;
                    requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            fetchReportUrl(arrTimeless.get(position).getId());
                        }

                        @Override
                        public void onDenied() {
                            showMessage(getString(R.string.grant_storage_permission));
                        }
                    });
                    break;
                case R.id.model_answer_paper:
                    startActivity(new Intent(this, PdfViewActivity.class).putExtra("ismodelpaper", true).putExtra("qid", arrTimeless.get(position).getId()));
                    break;
                case R.id.chapter_wise_details:
                    startActivity(new Intent(this, ChapterWiseWeightageActivity.class).putExtra("qid", arrTimeless.get(position).getId() + ""));
                    break;
                case R.id.copy:
                    // Five fields of the row are copied into a new TeacherAssessmentResponse.Data,
                    // which goes to the request screen as the data extra.
                    TeacherAssessmentResponse.Data data = new TeacherAssessmentResponse.Data();
                    data.setId(arrTimeless.get(position).getId());
                    data.setName(arrTimeless.get(position).getName());
                    data.setChapters(arrTimeless.get(position).getChapters());
                    data.setQuestionPaperType(arrTimeless.get(position).getQuestionPaperType());
                    data.setExamType(arrTimeless.get(position).getExamType());
                    startActivity(new Intent(this, RequestQuestionPaperActivity.class).putExtra("data", data));
                    break;
                case R.id.deactive:
                    showDeactivateDialog(arrTimeless, position, listener);
                    break;
            }
            return false;
        });
        popup.show();
    }

    public void showUploadOptions(int id, final RecentTestFragment2.RefreshCallback listener) {
        // The id and listener are kept in fields because a picked PDF comes back through
        // onActivityResult, which has no other way to reach them.
        refreshListener = listener;
        assessmentId = id;
        requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Runs only after storage write permission is granted; a denial does nothing.
                final CharSequence[] options = {getString(R.string.upload_pdf), getString(R.string.scan_document), getString(R.string.cancel)};
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);

                builder.setItems(options, (dialog, item) -> {
                    // The chosen label is compared with the literal texts "Upload PDF" and "Scan
                    // Document". "Upload PDF" opens a PDF chooser with request code 1004, and
                    // "Scan Document" opens the single upload screen. Any other label, including
                    // cancel, just closes the dialog.
                    if (options[item].equals("Upload PDF")) {
                        Intent intent = new Intent();
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select File"), 1004);
                    } else if (options[item].equals("Scan Document")) {
                        startActivity(new Intent(BaseActivity.this, UploadAnswersheetActivity.class).putExtra("qid", id));
                    }
                });
                builder.show();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. For request 1004, the picked PDF's URI string, the user id
        // and the saved assessment id go to the multiple upload screen as request 1005, unless
        // isValidPdf rejects the file. Request 1005 returning OK calls the saved refresh listener.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1004) {
                Uri uri = data.getData();
                String fileName = Objects.requireNonNull(uri).toString();
                if (AppUtility.isValidPdf(BaseActivity.this, uri))
                    startActivityForResult(new Intent(this, UploadMultipleAnswersheetActivity.class).putExtra("uri", fileName).putExtra("user_id", userId).putExtra("que_id", assessmentId), 1005);
                else
                    showMessageRes(R.string.select_valid_pdf);
            } else if (requestCode == 1005) {
                if (refreshListener != null)
                    refreshListener.onRefresh();
            }
        }
    }

    /**
     * Custom confirmation dialog for deactivating the row's assessment; cancel only dismisses it.
     */
    private void showDeactivateDialog(List<UpcomingResponse.Data> arrTimeless, int position, RecentTestFragment2.RefreshCallback listener) {
        //hold the object of dialog
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);

        // setting the view of the dialog to our custom content layout
        dialog.setContentView(R.layout.dialog_deactivate_assessment);

        if (dialog.getWindow() != null) {
            // A transparent window background means only the dialog layout's own content is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Button yesTextView = dialog.findViewById(R.id.btnYes);
        Button cancelTextView = dialog.findViewById(R.id.btnCancel);

        //now that the dialog is set up, it's time to show it
        dialog.show();

        cancelTextView.setOnClickListener(v -> closeDialog(dialog, v));

        yesTextView.setOnClickListener(v -> deactivateAssessment(dialog, arrTimeless, position, listener, v));
    }

    private static void closeDialog(Dialog dialog, View v) {
        //closing the dialog box
        dialog.dismiss();
    }

    private void deactivateAssessment(Dialog dialog, List arrTimeless, int position, RecentTestFragment2.RefreshCallback listener, View v) {
        // The dialog closes before the loading indicator and the service call start; the untyped
        // list element is cast to UpcomingResponse.Data to read its id.
        dialog.dismiss();
        showLoading();
        new QuestionPaperService(this).deactivateAssessment(((UpcomingResponse.Data) arrTimeless.get(position)).getId(), userId + "", response -> onDeactivated(listener, response));
    }

    private void onDeactivated(RecentTestFragment2.RefreshCallback listener, ApiResponse response) {
        hideLoading();
        // Status 1 means success, which shows a toast and refreshes the list. Otherwise the server
        // message is shown if there is one, and a failure without a message shows nothing.
        if (response.status == 1) {
            showMessageRes(R.string.deactive_assessment_success);
            if (listener != null)
                listener.onRefresh();
        } else if (!TextUtils.isEmpty(response.message))
            showMessage(response.message);
    }

    private void loadAssessmentDetail(List arrTimeless, int position) {
        // Fetches assessment info for the row; onDetailLoaded decides whether the detail dialog
        // appears.
        showLoading();
        new QuestionPaperService(this).getAssessmentInfo(((UpcomingResponse.Data) arrTimeless.get(position)).getId(), response -> onDetailLoaded(arrTimeless, position, response));
    }

    private void onDetailLoaded(List arrTimeless, int position, ApiResponse response) {
        hideLoading();
        if (response.status == 1) {
            AssessmentDetail assessmentDetail = (AssessmentDetail) response.result;
            // The detail dialog needs both data and all_dates; if either is missing, a plain "No
            // data found" toast is shown instead.
            if (assessmentDetail.data != null && assessmentDetail.data.all_dates != null)
                showAssessmentDialog(arrTimeless, assessmentDetail, position);
            else
                showMessage("No data found");
        } else if (!TextUtils.isEmpty(response.message))
            showMessage(response.message);
    }

    /**
     * Looks up the institute user with type 5 and id 0. A successful reply with a nonzero user id
     * moves on to loadReportDetails, whose reply reaches the listener.
     */
    public void loadActiveAssessments(ResponseCallback listener) {
        ProgressDialog mDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        GroupApi api = new GroupApi(this);
        api.getInstituteUser(instituteId, 5, 0, response -> onActiveLoaded(mDialog, listener, response));
    }

    private void onActiveLoaded(ProgressDialog mDialog, ResponseCallback listener, ApiResponse response) {
        dismissDialog(mDialog);

        if (response.status == 1) {
            UserStatusResponse statusResponse = (UserStatusResponse) response.result;
            if (statusResponse != null && statusResponse.getData() != null) {
                if (statusResponse.getData().getUserId() != 0) {
                    loadReportDetails(statusResponse.getData().getUserId(), listener);
                }
            }
        } else
            listener.onCallComplete(response);
    }

    /**
     * First step of a chain. It fetches the current user's status; an active user then leads to
     * loadActiveAssessments and loadReportDetails. Each step shows and dismisses its own progress
     * dialog.
     */
    public void loadEvaluationStatus(ResponseCallback listener) {
        if (!AppUtility.ensureInternet(this))
            return;

        ProgressDialog mDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        GroupApi api = new GroupApi(this);
        api.getInstituteUser(instituteId, userType, userId, response -> onEvaluationStatus(mDialog, listener, response));
    }

    private void onEvaluationStatus(ProgressDialog mDialog, ResponseCallback listener, ApiResponse response) {
        dismissDialog(mDialog);

        if (response.status == 1) {
            UserStatusResponse statusResponse = (UserStatusResponse) response.result;
            if (statusResponse != null && statusResponse.getData() != null) {
                if (statusResponse.getData().getUserId() != 0) {
                    // A deleted user, or one with status or main status off, is reported with
                    // status rewritten to 2, and the menu switches to details-only.
                    if (statusResponse.getData().isDeleted() || !statusResponse.getData().isStatus() || !statusResponse.getData().isMainStatus()) {
                        response.status = 2;
                        showDetailsOnly = true;
                        listener.onCallComplete(response);
                    } else
                        loadActiveAssessments(listener);
                }
            }
        } else {
            // On failure, status becomes 2 unless errorCode is "2" or "3" in any case. For
            // example, errorCode "3" passes through with its original status, while an empty
            // errorCode or "5" becomes 2.
            if (TextUtils.isEmpty(response.errorCode) || (!response.errorCode.equalsIgnoreCase("2") && !response.errorCode.equalsIgnoreCase("3")))
                response.status = 2;
            listener.onCallComplete(response);
        }
    }

    private void loadReportDetails(int id, ResponseCallback listener) {
        ProgressDialog mDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        GroupApi api = new GroupApi(this);
        // Licence details for the found user, with 5 passed twice along with the institute id; the
        // reply reaches the listener unchanged.
        api.getUserLicenseDetail(id, 5, 5, instituteId, response -> onReportDetailsLoaded(mDialog, listener, response));
    }

    private void onReportDetailsLoaded(ProgressDialog mDialog, ResponseCallback listener, ApiResponse response) {
        dismissDialog(mDialog);
        listener.onCallComplete(response);
    }

    private void showAssessmentDialog(List<UpcomingResponse.Data> arrTimeless, AssessmentDetail assessmentDetail, int position) {
        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
        // detail dialog shows. Adding the transaction to the back stack lets back dismiss the
        // dialog and restore what was removed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack((String) null);
        AssessmentDetailDialog.newUpcomingInstance(assessmentDetail, arrTimeless.get(position)).show(transaction, "dialog");
    }

    public void openQuestionPaper(List<UpcomingResponse.Data> arrTimeless, int position) {
        // Opens the question paper PDF in view mode with request code 1002, after a connectivity
        // check.
        if (!AppUtility.ensureInternet(this))
            return;
        startActivityForResult(new Intent(this, PdfViewActivity.class).putExtra("qid", arrTimeless.get(position).getId()).putExtra("view_pdf", true).putExtra("examType", arrTimeless.get(position).getExamType()), 1002);
    }

    private void openScheduleAssessment(List<UpcomingResponse.Data> arrTimeless, int position) {
        Intent intent = new Intent(this, ScheduleAssessmentActivity.class);
        intent.putExtra("assessment_id", arrTimeless.get(position).getId());
        intent.putExtra("examType", arrTimeless.get(position).getExamType());
        // A row whose status equals "Scheduled" opens the schedule screen in reschedule mode.
        if (arrTimeless.get(position).getStatus().equals("Scheduled")) {
            intent.putExtra("reschedule", true);
            intent.putExtra("examType", arrTimeless.get(position).getExamType());
        }
        startActivityForResult(intent, 1002);
    }

    public void logout() {
        // Asks the server to log out this user and device; local data is cleared only once the
        // reply arrives.
        ProgressDialog mDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        AccountApi api = new AccountApi(this);
        api.logout(getStoredString("Userid"), AppUtility.getDeviceImei(this), response -> onLogoutResult(mDialog, response));
    }

    private void onLogoutResult(ProgressDialog mDialog, ApiResponse response) {
        dismissDialog(mDialog);

        if (response.status == 1) {
            // A success with a null result changes nothing and shows nothing.
            if (response.result != null) {
                // The event is logged before Shared_user_data is cleared, because
                // sendAssessmentRequest reads the user's name from it.
                sendAssessmentRequest("", "", "", "Logged out");
                saveString("Shared_user_data", "");
                saveString("Userid", "");
                saveString("Usertypeid", "");
                saveString("is_login", "false");
                saveString("is_item_purchased", "false");
                saveString("wish_list", "");
                saveInt("standard_id", 0);
                saveString("coupon_info_response", "");
                // Unlike the errorCode "1" path below, this path also clears session_id.
                saveString("session_id", "");

                Intent intent1 = new Intent(this, MainLoginActivity.class);
                // CLEAR_TOP with NEW_TASK brings up the login screen, and finish removes this one,
                // so back does not return here.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
            }
        } else if (!TextUtils.isEmpty(response.message)) {
            // errorCode "1" is handled like a successful logout and clears the same keys apart
            // from session_id. Any other error shows the server message with its HTML stripped.
            if (!TextUtils.isEmpty(response.errorCode) && response.errorCode.equalsIgnoreCase("1")) {
                sendAssessmentRequest("", "", "", "Logged out");
                saveString("Shared_user_data", "");
                saveString("Userid", "");
                saveString("Usertypeid", "");
                saveString("is_login", "false");
                saveString("is_item_purchased", "false");
                saveString("wish_list", "");
                saveInt("standard_id", 0);
                saveString("coupon_info_response", "");
                Intent intent1 = new Intent(this, MainLoginActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
            } else {
                showMessage(Html.fromHtml(response.message).toString());
            }
        } else
            showMessageRes(R.string.internal_server_error);
    }

    public void downloadReport(int sessionId, String fileUrl) {
        // The file is saved under a StudyBuddy folder on external storage as
        // External_Reports_<id>.zip; for example, id 42 gives StudyBuddy/External_Reports_42.zip.
        String destinationPath = Environment.getExternalStorageDirectory() + "/StudyBuddy";
        if (!new File(destinationPath).exists()) {
            new File(destinationPath).mkdir();
        }
        String dirPath = destinationPath + "/External_Reports_" + sessionId + ".zip";
        // An existing file is never overwritten; the user is told it was already downloaded.
        if (new File(dirPath).exists())
            showMessage(getString(R.string.already_downloaded));
        else
            new DownloadFileFromURL().execute(dirPath, fileUrl);
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String downloadPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BaseActivity.this);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                downloadPath = f_url[0];
                // The connection opened here is used only to read the content length;
                // url.openStream opens a second connection for the body.
                URL url = new URL(ApiClient.route(f_url[1]));
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(downloadPath);

                // Each read copies at most 1024 bytes into the file.
                byte data[] = new byte[1024];

                long total = 0;

                // Progress is total*100/length. For example, 512 of 2048 bytes gives 25. Progress
                // is published only when the server reports a positive length.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lengthOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // An empty download is deleted, so onPostExecute reports a failure.
                if (total == 0)
                    new File(downloadPath).delete();

            } catch (Exception e) {
                // Errors are logged and a partly written file is removed. The outcome is judged
                // afterwards by whether the file exists.
                Log.e("Error: ", e.getMessage());
                // downloadPath is null only if reading the first argument failed, in which case
                // there is no file to remove.
                if (downloadPath != null)
                    new File(downloadPath).delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Success is judged only by whether the file exists, since doInBackground always
            // returns null.
            progressDialog.dismiss();
            if (new File(downloadPath).exists())
                showSnackbar(getString(R.string.report_download) + "\n" + downloadPath);
            else
                showMessage(getString(R.string.flie_cant_download));
        }
    }

    private View findContentView() {
        // Returns the first child of the content frame, or falls back to the window's root view
        // when the frame or its child is missing.
        ViewGroup contentFrameLayout = findViewById(android.R.id.content);
        View parentView = contentFrameLayout != null ? contentFrameLayout.getChildAt(0) : null;
        if (parentView == null) {
            parentView = getWindow().getDecorView().getRootView();
        }
        return parentView;
    }

    public void showSnackbar(String message) {
        // The snackbar stays until its OK action is tapped, and its text may wrap to three lines
        // so long paths fit.
        if (findContentView() == null)
            return;

        final Snackbar snackbar = Snackbar.make(findContentView(), message, Snackbar.LENGTH_INDEFINITE);

        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(3);

        snackbar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    @Override
    protected void onResume() {
        // Re-reads the same stored ids as onCreate, so changes saved on another screen take effect
        // when this one returns.
        super.onResume();
        if (analytics != null)
            analytics.setCurrentScreen(this,
                    screenName, null /* class override */);
        if (Objects.requireNonNull(getStoredString("is_login")).equals("true")) {
            userId = AppUtility.parseIntSafe(getStoredString("Userid"));
            instituteId = AppUtility.parseIntSafe(getStoredString("institute_id"));
            userType = AppUtility.parseIntSafe(getStoredString("Usertypeid"));
            organizationSessionId = getStoredInt("organizationSessionId");
            if (userType == 4)
                loggedInUserId = String.valueOf(userId);
        }

        // Runs on every resume, but checkAppVersion contacts the server only when enough time has
        // passed.
        checkAppVersion();
    }

    private void checkAppVersion() {
        // The server is queried only when hoursSinceLastUpdate reports at least one hour, so
        // resumes within the hour make no call.
        resumeTimestamp = System.currentTimeMillis();
        long diffHours = AppUtility.hoursSinceLastUpdate(this);
        if (diffHours >= 1) {
            AccountApi api = new AccountApi(this);
            api.checkVersion(this::onVersionChecked);
        }
    }

    private void onVersionChecked(ApiResponse response) {
        LoginResponse resp = (LoginResponse) response.result;
        // A version name that differs, ignoring case, shows the blocking update dialog. A match
        // stores the current local time as MM/dd/yyyy HH:mm:ss under current_date_time, and errors
        // are printed.
        if (resp != null && Boolean.TRUE.equals(resp.getStatus())) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                if (!resp.getData().getVersion().equalsIgnoreCase(version))
                    showUpdateDialog();
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
                    Date date = new Date();
                    saveString("current_date_time", dateFormat.format(date));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose update or exit.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        builder.setMessage(R.string.app_update_msg);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.update_txt), (dialog, which) -> openPlayStore(dialog, which));

        builder.setNegativeButton(getString(R.string.exit), (dialog, which) -> exitApp(dialog, which));
        builder.show();
    }

    private void openPlayStore(DialogInterface dialog, int which) {
        // Opens the store listing for this app's package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
    }

    private void exitApp(DialogInterface dialog, int which) {
        // Exit finishes only this screen.
        finish();
    }

    /**
     * Asks the server for a session's report location and shows a loading dialog until the reply
     * arrives.
     */
    public void fetchReportUrl(int sessionId) {
        ProgressDialog mDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        new QuestionPaperService(this).getExternalReport(sessionId, response -> onReportUrlFetched(mDialog, sessionId, response));
    }

    private void onReportUrlFetched(ProgressDialog mDialog, int sessionId, ApiResponse response) {
        dismissDialog(mDialog);
        // On status 1 the result's string form is used as the download route, and errors are
        // printed. Any other status shows the server message.
        if (response.status == 1) {
            try {
                downloadReport(sessionId, response.result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showMessage(response.message);
        }
    }

    /**
     * No-op callback for server replies that need no handling.
     */
    private static void ignoreResponse(ApiResponse response) {
    }

    /**
     * Each request answered by onRequestPermissionsResult calls exactly one of these, provided a
     * callback was stored.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
