/*
 * Static helpers with almost no state: lastClickTime is read and updated by isClickAllowed, and
 * cachedText is written by other classes. Login flows call onLoginSuccess, which clears the
 * forced-logout flag and hands the UserData to navigateToDashboard. That method writes the session
 * preferences before any screen opens. Text parsing funnels through parseFloatSafe and
 * parseServerDate, so bad input yields 0, the raw text or a fallback rather than an exception. The
 * date helpers share SERVER_DATE_FORMAT and build a new formatter on every call.
 */
package com.dalverix.studybuddy.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: network checks, safe parsing, date and number text,
 * small dialogs, files and images, and the start of a signed-in session.
 */
public class AppUtility {

    /**
     * Dates as the server sends them; longer text such as "2019-05-01 10:00:00.000000" parses
     * too, because the rest after the pattern is ignored.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The format BaseActivity writes current_date_time in.
     */
    private static final String UPDATE_CHECK_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * A pattern for callers to pass to reformatDate; in an English locale "2019-05-01 10:00:00"
     * becomes "01 May 2019".
     */
    public static final String longDateFormat = "dd MMMM yyyy";
    /**
     * The request code MyProfileFragment and HomeActivity expect for the storage permission.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 123;
    /**
     * Taps closer together than this are ignored by isClickAllowed.
     */
    private static final long CLICK_INTERVAL_MS = 1000;
    /**
     * Shared by every caller, so an allowed tap on one screen also blocks a tap on another within
     * the interval.
     */
    private static long lastClickTime;

    /**
     * The message of the last coupon applied by CouponCalculator, "" when none applies. The cart
     * dialog shows it in place of its own label.
     */
    public static String cachedText = "";

    /**
     * Answers of the dialogs shown by showConfirmDialog.
     */
    public interface DialogCallback {
        /**
         * The dialog closes itself after either button, so callbacks need not dismiss it.
         */
        void onPositive();

        void onNegative();
    }

    // ==================== Session ====================

    /**
     * Starts the session of a user who just logged in or signed up; the response's result holds
     * the UserData. See navigateToDashboard for openHome.
     */
    public static void onLoginSuccess(Activity activity, ApiResponse response, boolean openHome) {
        // A new session may be logged out by the server again.
        AppConstants.forceLogoutActive = false;
        // The cast needs a reply whose result was parsed as UserData; any other result type throws
        // ClassCastException here.
        navigateToDashboard(activity, (UserData) response.result, openHome);
    }

    /**
     * Stores the user's session in the preferences BaseActivity and ApiClient read. With openHome
     * it then opens the home screen of the user's type (4 student, 10 teacher, 16 evaluator) in a
     * new task, as MainLoginActivity does for a stored login. Without it the activity returns
     * RESULT_OK to the screen that sent the user to log in.
     */
    public static void navigateToDashboard(Activity activity, UserData userData, boolean openHome) {
        // getData must not be null, since every key below reads from it.
        UserData.Data data = userData.getData();
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
        editor.putString("is_login", "true");
        // Ids are stored as strings, but organizationSessionId is stored as an int. Readers must
        // match with getString or getInt, or SharedPreferences throws ClassCastException.
        editor.putString("Userid", String.valueOf(data.getUserId()));
        editor.putString("Usertypeid", String.valueOf(data.getUserTypeId()));
        editor.putString("institute_id", String.valueOf(data.getInstituteId()));
        editor.putInt("organizationSessionId", data.getOrganizationSessionId());
        // A null session id is stored as "", so session_id read after this write is never null.
        editor.putString("session_id", data.getSessionId() == null ? "" : data.getSessionId());
        // The whole UserData as JSON, for screens that need more than the separate keys.
        editor.putString("Shared_user_data", new Gson().toJson(userData));
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // next activity already reads the new session.
        editor.apply();

        if (!openHome) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        Intent intent;
        // The user type chooses the home screen: 4 opens the student dashboard, 10 the teacher one
        // and 16 the evaluator one.
        switch (data.getUserTypeId()) {
            case 4:
                intent = new Intent(activity, StudentDashboardActivity.class);
                break;
            case 10:
                intent = new Intent(activity, TeacherDashboardActivity.class);
                break;
            case 16:
                intent = new Intent(activity, EvaluatorNevigationActivity.class);
                // Only the evaluator's home receives this extra.
                intent.putExtra("firstTime", true);
                break;
            // For an unknown type the session is still written above, but no screen opens and this
            // activity stays.
            default:
                Toast.makeText(activity, R.string.invalid_user_login, Toast.LENGTH_SHORT).show();
                return;
        }
        // A hand-off from the sibling app ("fromTS") is passed on, as MainLoginActivity does.
        Intent source = activity.getIntent();
        // getType may be null, so the constant is compared first. The hand-off passes only when
        // both the MIME type and the text match.
        if (source != null && "text/plain".equals(source.getType())
                && "fromTS".equalsIgnoreCase(source.getStringExtra(Intent.EXTRA_TEXT))) {
            intent.putExtra(Intent.EXTRA_TEXT, "fromTS");
        }
        // Clearing the task keeps the login and sign-up screens out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Whole hours since the app version was last confirmed (pref current_date_time). With no or
     * unreadable stored time it returns Long.MAX_VALUE, so the check runs.
     */
    public static long hoursSinceLastUpdate(Context context) {
        String stored = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("current_date_time", "");
        try {
            Date last = new SimpleDateFormat(UPDATE_CHECK_FORMAT, Locale.getDefault()).parse(stored);
            // Integer division floors the result: 89 minutes gives 1 hour.
            return (System.currentTimeMillis() - last.getTime()) / DateUtils.HOUR_IN_MILLIS;
        } catch (Exception e) {
            // Also reached on an empty stored value, because parsing "" throws.
            return Long.MAX_VALUE;
        }
    }

    /**
     * The device id sent with login, logout and sign-up: the IMEI where the platform still gives
     * it (READ_PHONE_STATE), else the Android id, else "".
     */
    public static String getDeviceImei(Context context) {
        try {
            // On platforms that no longer give the IMEI, getDeviceId throws SecurityException. The
            // catch then falls through to the Android id.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * Hands the user over to the sibling app: sends "fromTS" as plain text to its activity of the
     * given class name. When that app is not installed, the system picker opens instead.
     */
    public static void shareText(Context context, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "fromTS");
        // Only the class name is compared, so the first package that has an activity of that name
        // receives the text.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (className.equals(info.activityInfo.name)) {
                intent.setClassName(info.activityInfo.packageName, className);
                context.startActivity(intent);
                return;
            }
        }
        // The null title leaves the picker's default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }

    // ==================== Network ====================

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connected active network does not prove that the server is reachable.
        return info != null && info.isConnected();
    }

    /**
     * True when online; otherwise it shows the no-internet message and returns false.
     */
    public static boolean ensureInternet(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * An alias of ensureInternet, so it shows the toast too.
     */
    public static boolean checkInternetConnection(Context context) {
        return ensureInternet(context);
    }

    /**
     * The first IPv4 address of this device that is not a loopback one, or "".
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has none, hence the null check.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped. When several IPv4 addresses exist,
                    // the enumeration order decides which one is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // ==================== Empty states ====================

    public static void showNoInternet(TextView textView) {
        // These helpers only set text and show the view; they never hide other views.
        textView.setText(R.string.no_internet_connection);
        textView.setVisibility(View.VISIBLE);
    }

    public static void showTimeout(TextView textView) {
        textView.setText(R.string.time_out);
        textView.setVisibility(View.VISIBLE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    // ==================== Parsing ====================

    /**
     * 0 for null, empty or non-numeric text; "12.0" gives 12, and a number followed by its unit,
     * such as the "45 Minutes" a paper template fills in, gives the number.
     */
    public static int parseIntSafe(String text) {
        // Integer.parseInt rejects "12.0" and "45 Minutes". The fallback parses the text before
        // the first space as a float and truncates it, so "45 Minutes" becomes "45" and then 45.
        // Null text throws in trim, and the fallback then passes null on, which gives 0.
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            // The int cast truncates toward zero ("-3.9" gives -3) and clamps floats outside the
            // int range to Integer.MAX_VALUE or MIN_VALUE.
            return (int) parseFloatSafe(text == null ? null : text.trim().split(" ")[0]);
        }
    }

    public static int parseInt(String text) {
        return parseIntSafe(text);
    }

    /**
     * There is no float fallback here, unlike parseIntSafe, so "12.0" gives 0.
     */
    public static long parseLongSafe(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 for null, empty or non-numeric text.
     */
    public static float parseFloatSafe(String text) {
        try {
            // Float.parseFloat also accepts exponent forms such as "1e3" and a trailing "f" or
            // "d".
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True for "true" (any case) and for a non-zero number such as "1"; false otherwise.
     */
    public static boolean parseBooleanSafe(String text) {
        if (text == null) {
            return false;
        }
        // "true" is tested first, then any numeric value: "0", "0.0" and "false" give false, while
        // "2" gives true.
        return text.trim().equalsIgnoreCase("true") || parseFloatSafe(text) != 0;
    }

    /**
     * Sorts comma-separated numbers: "3,1,2" gives "1,2,3".
     */
    public static String sortCommaSeparatedIds(String ids) {
        // Numbers are collected as ints, so "10,9" sorts to "9,10" rather than in string order.
        // Blank pieces such as the middle of "3,,1" are dropped. Non-numeric pieces become 0 and
        // sort first, and duplicates are kept. Null ids throw.
        List<Integer> numbers = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                numbers.add(parseIntSafe(id));
            }
        }
        Collections.sort(numbers);
        return TextUtils.join(",", numbers);
    }

    // ==================== Text ====================

    /**
     * Whole numbers without decimals ("12"), others with up to two ("12.5", "12.25").
     */
    public static String formatNumber(double number) {
        // Math.rint matches the value only when it is whole. The long cast then prints 12.0 as
        // "12".
        if (number == Math.rint(number)) {
            return String.valueOf((long) number);
        }
        String text = String.format(Locale.US, "%.2f", number);
        // Only the last character is checked: "12.50" becomes "12.5", while "12.25" stays.
        return text.endsWith("0") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Seconds as minutes and seconds, e.g. 125 gives "02:05".
     */
    public static String formatDuration(int seconds) {
        // Minutes are not folded into hours, so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Seconds as text, e.g. "3725" gives "01:02:05".
     */
    public static String formatSeconds(String seconds) {
        // For 3725: 3725/3600 is 1 hour, (3725/60)%60 is 2 minutes and 3725%60 is 5 seconds.
        // Fractions are dropped by the long cast, and unreadable text gives "00:00:00".
        long total = (long) parseFloatSafe(seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
    }

    /**
     * A time in milliseconds in the server's date format.
     */
    public static String formatTimestamp(long millis) {
        // Formats in the device's default time zone and locale.
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Capitalises each name and joins them: "asha", "rao" gives "Asha Rao".
     */
    public static String capitalizeFullName(String firstName, String lastName) {
        // When one name is empty, the trim removes the space left between them: "asha" with null
        // gives "Asha".
        return (capitalize(firstName) + " " + capitalize(lastName)).trim();
    }

    public static String getFullName(String firstName, String lastName) {
        return capitalizeFullName(firstName, lastName);
    }

    private static String capitalize(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        name = name.trim();
        // Only the first letter changes and the rest keeps its case, so "aSHA" gives "ASHA".
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
    }

    public static boolean isValidEmail(String email) {
        // Empty or null text fails before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An HTML page around a question or option body, scaled to the WebView's width.
     */
    public static String wrapHtml(String body) {
        // The body is inserted as it is, so any markup in it renders. The style caps images at the
        // page width.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;padding:4px;} img{max-width:100%;height:auto;}</style></head><body>"
                + (body == null ? "" : body) + "</body></html>";
    }

    // ==================== Dates ====================

    private static Date parseServerDate(String date) throws ParseException {
        // A null date makes parse throw as well. Callers catch every Exception, not only
        // ParseException.
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.getDefault()).parse(date);
    }

    /**
     * A server date in another format; the text itself when it cannot be read.
     */
    public static String reformatDate(String date, String format) {
        try {
            // Parsing and formatting both use the device's default time zone, so the clock time is
            // carried over unchanged.
            return new SimpleDateFormat(format, Locale.getDefault()).format(parseServerDate(date));
        } catch (Exception e) {
            return date == null ? "" : date;
        }
    }

    /**
     * "2019-05-01 10:00:00" gives "01-05-2019", the format the date pickers use.
     */
    public static String toShortDate(String date) {
        // In the fallback case the original text comes back, so the result may not be in
        // dd-MM-yyyy.
        return reformatDate(date, "dd-MM-yyyy");
    }

    /**
     * "2019-05-01 14:30:00" gives "02:30 PM" in an English locale.
     */
    public static String toTimeString(String date) {
        return reformatDate(date, "hh:mm a");
    }

    public static String toTimeDateString(String date) {
        return reformatDate(date, "hh:mm a, dd MMM yyyy");
    }

    public static String toDateTimeAmPm(String date) {
        return reformatDate(date, "dd MMM yyyy, hh:mm a");
    }

    /**
     * The inverse of toShortDate: "01-05-2019" gives "2019-05-01 00:00:00".
     */
    public static String toServerDateTime(String shortDate) {
        try {
            // The time becomes midnight of that day, so "01-05-2019" gives "2019-05-01 00:00:00".
            // The date pickers' format is the only one read here.
            Date date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(shortDate);
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.getDefault()).format(date);
        } catch (Exception e) {
            return shortDate;
        }
    }

    /**
     * True when the server date (or a plain "yyyy-MM-dd" date) is before now. Missing or
     * unreadable dates count as past, so nothing is unlocked on them.
     */
    public static boolean isDateInPast(String date) {
        try {
            // A plain date fails the server pattern and falls to the yyyy-MM-dd parse. That parse
            // counts from midnight, so today's date without a time is already past.
            return parseServerDate(date).before(new Date());
        } catch (Exception e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).before(new Date());
            } catch (Exception e1) {
                // Null or unreadable text ends here as well.
                return true;
            }
        }
    }

    /**
     * Relative time such as "5 minutes ago", for times in milliseconds.
     */
    public static String timeAgo(long time, long now) {
        // Minutes are the smallest unit shown. Future times read as "in ...", and differences of a
        // week or more show as a date instead.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Relative time of a server date; the text itself when it cannot be read.
     */
    public static String timeAgoText(String date) {
        try {
            // The server date is read in the device's time zone before it is compared with the
            // current time.
            return timeAgo(parseServerDate(date).getTime(), System.currentTimeMillis());
        } catch (Exception e) {
            return date == null ? "" : date;
        }
    }

    /**
     * An alias of timeAgoText.
     */
    public static String getTimeAgo(String date) {
        return timeAgoText(date);
    }

    // ==================== Views and dialogs ====================

    /**
     * A round dot of the colour, for backgrounds.
     */
    public static Drawable createColorDot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        return dot;
    }

    public static float dpToPixels(int dp, Context context) {
        // Scales by the screen density: 4 dp on a density of 2.0 gives 8.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The app's tab colours: primary colour for the indicator and the selected tab.
     */
    public static void styleTabs(TabLayout tabLayout) {
        int primary = ContextCompat.getColor(tabLayout.getContext(), R.color.colorPrimary);
        tabLayout.setSelectedTabIndicatorColor(primary);
        // Unselected tabs use R.color.gray.
        tabLayout.setTabTextColors(ContextCompat.getColor(tabLayout.getContext(), R.color.gray), primary);
    }

    /**
     * False for a tap within a second of the last allowed one, so a double tap acts once.
     */
    public static boolean isClickAllowed(Context context) {
        // elapsedRealtime does not jump when the user changes the clock, so the interval stays
        // true.
        long now = SystemClock.elapsedRealtime();
        // A tap 500 ms after an allowed one is refused. A refused tap does not move lastClickTime,
        // so the second is counted from the last allowed tap.
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Colours an assessment's status label: grey while ordered or generated (1, 2), blue while
     * scheduled or running (4, 5), orange once submitted (6), green when evaluated or completed
     * (7, 9) and red otherwise (such as 3).
     */
    public static void setStatusBackground(Context context, TextView statusText, int statusId) {
        int colorRes;
        switch (statusId) {
            case 1:
            case 2:
                colorRes = R.color.status_pending;
                break;
            case 4:
            case 5:
                colorRes = R.color.status_scheduled;
                break;
            case 6:
                colorRes = R.color.status_submitted;
                break;
            case 7:
            case 9:
                colorRes = R.color.status_done;
                break;
            // Any id not listed above, such as 3 or 8, is drawn red.
            default:
                colorRes = R.color.status_stopped;
                break;
        }
        GradientDrawable background = new GradientDrawable();
        // Each call builds a new drawable with 4 dp corners, so labels share no background.
        background.setCornerRadius(dpToPixels(4, context));
        background.setColor(ContextCompat.getColor(context, colorRes));
        statusText.setBackground(background);
        // The text is always opaque white, whatever the status colour.
        statusText.setTextColor(0xFFFFFFFF);
    }

    /**
     * Shows the assessment menu items that fit its status (1 ordered, 2 generated, 4 scheduled,
     * 6 submitted, 7 evaluated, 9 completed). Details always shows. Without canEdit (a read-only
     * analytics view) only the items that look at the assessment show. Answer sheets are uploaded
     * for external exams only.
     */
    public static void updateMenuVisibility(Menu menu, int statusId, String examType, boolean canEdit) {
        for (int i = 0; i < menu.size(); i++) {
            // Every item is hidden first, so items not named below stay hidden.
            menu.getItem(i).setVisible(false);
        }
        // Matched as a substring with case kept, so any exam type text containing "External"
        // counts.
        boolean external = examType != null && examType.contains("External");
        setVisible(menu, R.id.details, true);
        // Any status of 2 or more shows these items, including 3.
        setVisible(menu, R.id.model_answer_paper, statusId >= 2);
        setVisible(menu, R.id.chapter_wise_details, statusId >= 2);
        setVisible(menu, R.id.view_result, statusId == 7 || statusId == 9);
        setVisible(menu, R.id.downloadreport, statusId == 9);
        if (!canEdit) {
            // A read-only view stops here, so none of the editing items below show.
            return;
        }
        setVisible(menu, R.id.copy, true);
        setVisible(menu, R.id.change, statusId == 2);
        setVisible(menu, R.id.schedule, statusId == 2);
        setVisible(menu, R.id.reschedule, statusId == 4);
        setVisible(menu, R.id.deactive, statusId == 2 || statusId == 4);
        // For example, an External assessment that is scheduled (4) shows the upload item, while a
        // non-external one never does.
        setVisible(menu, R.id.upload_ansheet, external && (statusId == 4 || statusId == 6));
        setVisible(menu, R.id.view, statusId == 6 || statusId == 7);
        setVisible(menu, R.id.revaluate, statusId == 9);
    }

    private static void setVisible(Menu menu, int itemId, boolean visible) {
        // A menu without this id is left alone, so one helper serves layouts that lack some items.
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public static void showAlert(Context context, String message) {
        // The OK button has no listener; it only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showConfirmDialog(Context context, String message, String yes, String no, final DialogCallback callback) {
        // Because the dialog cannot be cancelled, the user must press a button, and exactly one
        // callback runs. The callback must not be null.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, (dialog, which) -> callback.onPositive())
                .setNegativeButton(no, (dialog, which) -> callback.onNegative())
                .show();
    }

    /**
     * The coupon's terms, which may hold HTML markup.
     */
    public static void showTermsDialog(Context context, String terms) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.terms_conditions_title)
                .setMessage(Html.fromHtml(terms == null ? "" : terms))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * A message that closes itself after the given milliseconds.
     */
    public static void showSuccessDialog(Context context, int titleRes, int messageRes, int millis) {
        // The dialog has no buttons; it closes on the timer, or earlier by back or an outside
        // touch.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .show();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. The isShowing check skips a dialog that is
        // already closed.
        new Handler().postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, millis);
    }

    // ==================== Files and images ====================

    /**
     * True when the picked file is a PDF, by its type or else its name.
     */
    public static boolean isValidPdf(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        // The resolver's MIME type is checked first. A uri without a known type falls through to
        // the ".pdf" name test.
        if ("application/pdf".equals(context.getContentResolver().getType(uri))) {
            return true;
        }
        String name = getFileName(context, uri);
        return name != null && name.toLowerCase(Locale.US).endsWith(".pdf");
    }

    /**
     * The display name of a content or file uri.
     */
    public static String getFileName(Context context, Uri uri) {
        // Only content uris are queried. Other uris and failed queries fall back to the last path
        // segment, which is null for a uri without a path.
        if ("content".equals(uri.getScheme())) {
            // try-with-resources closes the cursor on every path, including the early return.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Opens the file in another app through this app's FileProvider ("package.provider").
     */
    public static void openFile(Context context, File file, String mimeType) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Without this flag the receiving app could not read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap to path as JPEG; a failed write is only printed.
     */
    public static void saveBitmapAsJpeg(String path, Bitmap bitmap) {
        // FileOutputStream replaces any existing file at path. Quality 90 is passed to the JPEG
        // encoder.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the image at uri to path as JPEG.
     */
    public static void saveUriAsJpeg(String path, Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The whole image is decoded without sampling. A stream that does not decode leaves
            // path untouched.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                saveBitmapAsJpeg(path, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image file at no more than about the requested size, halving it while it stays
     * at least that large.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outHeight and outWidth are filled and no pixels are loaded.
        // For a missing file they stay -1, so the loop is skipped and the final decode returns
        // null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A 4000x3000 image asked for height 1000 and width 750 steps from 1 to 2 to 4, since
        // 4000/4 and 3000/4 still meet the request, and stops before 8. Decoding at 1/4 gives
        // 1000x750. Note the order: height comes before width.
        while (options.outHeight / (sampleSize * 2) >= reqHeight && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales a picture down so its longer side is at most 1024 pixels; null stays null.
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap) {
        int maxSide = 1024;
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSide) {
            return bitmap;
        }
        // A 3000x2000 bitmap gives a scale of 1024/3000, about 0.3413, so it becomes 1024x683. The
        // aspect ratio is kept, and smaller bitmaps come back as the same object.
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * True when storage may be written; otherwise it asks for the permission (request 123) and
     * returns false.
     */
    public static boolean checkStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer reaches the activity's onRequestPermissionsResult with request code
        // 123. This call returns false before the user answers.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        return false;
    }
}
