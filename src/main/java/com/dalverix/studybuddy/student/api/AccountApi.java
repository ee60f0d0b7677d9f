/*
 * Wraps the account, password-recovery, wishlist and version-check HTTP endpoints of the learning
 * service behind one object built from an Android Context. Each public method builds either a
 * parameter map or a query string and passes it to the shared ApiClient together with a callback.
 * The callback either forwards the ApiResponse unchanged or first parses rawBody into a model
 * stored in response.result. Parsing happens only when status is 1. If building or sending the
 * request throws inside the method, the method reports a status 0 response with a localized
 * internal-server-error message through the same listener, so callers see failures through the
 * callback rather than as exceptions.
 */
package com.dalverix.studybuddy.student.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.login.response.LoginResponse;
import com.dalverix.studybuddy.login.response.ProfileListResponse;
import com.dalverix.studybuddy.student.model.QuestionListResponse;
import com.dalverix.studybuddy.student.model.QuestionResponse;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.student.model.UserTypeListResponse;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state, so one instance can issue any sequence of calls; every result
 * reaches the caller only through the ResponseCallback passed to each method.
 */
public class AccountApi {

    /**
     * Obtained from ApiClient.getInstance with the same context; every request in this class goes
     * through it.
     */
    private final ApiClient webService;
    /**
     * Used only to resolve the internal_server_error string when a request cannot be issued.
     */
    private final Context context;

    public AccountApi(Context context) {
        webService = ApiClient.getInstance(context);
        this.context = context;
    }

    /**
     * Sends credentials as form parameters; userType and AppConstants.product are turned into
     * strings by concatenation, and appType is always "1".
     */
    public void login(String isSessionForced, String userName, String password, int userType, String deviceId,
                      final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("forceLogin", isSessionForced);
            params.put("username", userName);
            params.put("password", password);
            params.put("userType", userType + "");
            params.put("product", AppConstants.product + "");
            // TextUtils.isEmpty treats null and "" alike, so the deviceId key is left out entirely
            // rather than sent blank.
            if (!TextUtils.isEmpty(deviceId))
                params.put("deviceId", deviceId);
            params.put("appType", "1");

            // The lambda captures listener so handleLoginResponse can decode the user payload
            // before the caller sees the response.
            webService.post("https://api.learnapp.example/", "auth/login", params, response -> handleLoginResponse(listener, response));
        } catch (Exception e) {
            // Any exception thrown while building or posting lands here and becomes a status 0
            // response for the listener; this same fallback is repeated in every public method
            // below.
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * Only a status 1 response is decoded into UserData; any other status reaches the listener
     * with result untouched, so callers must check status before reading result.
     */
    private void handleLoginResponse(ResponseCallback listener, ApiResponse response) {
        if (response.status == 1)
            decodeUserData(response);
        listener.onCallComplete(response);
    }

    /**
     * Unlike login, deviceId is put into the map even when null or empty.
     */
    public void logout(String userId, String deviceId, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", userId);
            params.put("deviceId", deviceId);
            params.put("appType", "1");
            params.put("product", AppConstants.product + "");
            webService.post("https://api.learnapp.example/", "auth/logout", params, response -> handleLogoutResponse(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);

        }
    }

    /**
     * Handles the logout response exactly like a successful login, decoding the user payload when
     * status is 1.
     */
    private void handleLogoutResponse(ResponseCallback listener, ApiResponse response) {
        if (response.status == 1)
            decodeUserData(response);
        listener.onCallComplete(response);
    }

    /**
     * The response is forwarded unchanged through a method reference, with no parsing step.
     */
    public void changePassword(String userId, String userTypeId, String oldPassword, String newPassword,
                               final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", userId);
            params.put("userTypeId", userTypeId);
            // An empty oldPassword drops currentPassword from the request. A null oldPassword
            // throws here and falls into the catch, so the listener receives a status 0 response.
            if (!oldPassword.equals(""))
                params.put("currentPassword", oldPassword);
            params.put("newPassword", newPassword);

            webService.post("https://api.learnapp.example/", "user/changepassword", params, listener::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * Sends only the user id and the new password; no current password is included, in contrast
     * with changePassword.
     */
    public void setPassword(String userId, String newPassword, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", userId);
            params.put("newPassword", newPassword);

            webService.post("https://api.learnapp.example/", "user/setpassword", params, listener::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    // The user payload arrives URL-encoded and is decoded before parsing.
    private void decodeUserData(ApiResponse response) {
        // Shared by the login, logout, signup and profile-picture handlers. A decoding or JSON
        // syntax failure only prints the trace, leaving result as it was, and the caller's handler
        // still notifies the listener.
        Gson gson = new Gson();
        String s;
        try {
            // The whole raw body is decoded before Gson sees it. For example, "%7B%22id%22%3A5%7D"
            // becomes {"id":5}, and any '+' becomes a space.
            s = URLDecoder.decode(response.rawBody, "UTF-8");
            response.result = gson.fromJson(s, UserData.class);
        } catch (UnsupportedEncodingException | JsonSyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the registration form; source_id, appType and termsAndCondition are fixed values
     * rather than caller input.
     */
    public void signup(String firstName, String middleName, String lastName, String password, String emailId,
                       String phoneNumber, String category, String gpid, String fbid, String sourceId,
                       String registrationId, String deviceId, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("firstName", firstName);
            params.put("middleName", middleName);
            params.put("lastName", lastName);
            params.put("password", password);
            params.put("email", emailId);
            params.put("phone", phoneNumber);
            params.put("standard", category);
            params.put("source_id", "2");
            params.put("registrationId", registrationId);
            params.put("product", AppConstants.product + "");
            if (!TextUtils.isEmpty(deviceId))
                params.put("deviceId", deviceId);
            params.put("appType", "1");
            params.put("termsAndCondition", "1");
            // At most one social id is sent, and gpid wins. With gpid "g1" and fbid "f1", only
            // gpid is sent. With gpid "" and fbid "f1", fbid is sent. With both empty, neither is
            // sent. A null gpid, or a null fbid reached when gpid is empty, throws and ends in the
            // status 0 fallback.
            if (gpid.length() != 0)
                params.put("gpid", gpid);
            else if (fbid.length() != 0)
                params.put("fbid", fbid);
            webService.post("https://api.learnapp.example/", "user/signup", params,
                    response -> handleSignupResponse(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * A successful signup returns the same user payload as login, so it is decoded the same way.
     */
    private void handleSignupResponse(ResponseCallback listener, ApiResponse response) {
        if (response.status == 1)
            decodeUserData(response);
        listener.onCallComplete(response);
    }

    /**
     * A value of 0 for userType, organization or instituteId means "not given", and that key is
     * omitted. Names and phone are always sent, while dateOfBirth and gender are omitted when null
     * or empty.
     */
    public void updateProfile(String userId, int instituteId, int userType, int organization, String firstName,
                              String lastName, String phoneNumber, String dateOfBirth, String gender,
                              final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", userId);
            params.put("firstName", firstName);
            params.put("lastName", lastName);
            if (userType != 0)
                params.put("userTypeId", String.valueOf(userType));
            if (organization != 0)
                params.put("organizationId", String.valueOf(organization));

            if (instituteId != 0)
                params.put("instituteId", String.valueOf(instituteId));
            params.put("phone", phoneNumber);
            if (!TextUtils.isEmpty(dateOfBirth))
                params.put("dateOfBirth", dateOfBirth);
            if (!TextUtils.isEmpty(gender))
                params.put("gender", gender);

            // Sent with PUT rather than POST; the response goes to the listener without parsing.
            webService.put("https://api.learnapp.example/", "user/index", params,
                    listener::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * Sends the bitmap as an image upload under the form field "dp", alongside the user id.
     */
    public void changeProfilePicture(String userId, Bitmap bitmap, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();

            params.put("id", userId);

            webService.uploadImage("https://api.learnapp.example/", "user/changeDp", params,
                    "dp", bitmap, response -> handleProfilePictureResponse(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * On success the raw body is logged before decoding, because the endpoint returns the updated
     * user payload.
     */
    private void handleProfilePictureResponse(ResponseCallback listener, ApiResponse response) {
        if (response.status == 1) {
            LogUtils.log("changeDp", response.rawBody);
            decodeUserData(response);
        }
        listener.onCallComplete(response);
    }

    public void getWishlist(String userId, final ResponseCallback listener) {
        try {
            // The query string is built by plain concatenation; for userId "42" it is "id=42".
            String params = "id=" + userId;

            // Unlike the other calls, the endpoint and its trailing "?" are in the first argument
            // and the query is the second.
            webService.get("https://api.learnapp.example/wishlist/user?", params, listener::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    public void addToWishlist(String userId, String packageId, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("packageId", packageId);

            webService.post("https://api.learnapp.example/", "wishlist/create", params, listener::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    public void removeFromWishlist(String userId, String packageId, final ResponseCallback listener) {
        try {
            // The key names here ("user", "pack") differ from those used by addToWishlist
            // ("userId", "packageId"). For userId "5" and packageId "9" the string is
            // "user=5&pack=9".
            String params = "user=" + userId +
                    "&pack=" + packageId;

            webService.delete("https://api.learnapp.example/", "wishlist/delete",
                    params, listener::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    public void getUserTypes(String emailId, final ResponseCallback listener) {
        try {
            // The email is appended directly to the path as the email query value.
            webService.get("https://api.learnapp.example/", "user/getUserTypes?email=" + emailId,
                    response -> parseUserTypes(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * The parse helpers are static because they need neither the client nor the context. A Gson
     * failure is printed and swallowed, leaving result unchanged, and the listener is still
     * called.
     */
    private static void parseUserTypes(final ResponseCallback listener, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, UserTypeListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onCallComplete(response);
    }

    public void getSecurityQuestions(final ResponseCallback listener) {
        try {
            // Takes no parameters; the whole question list is parsed by parseSecurityQuestions.
            webService.get("https://api.learnapp.example/", "QuestionPaper/getAllSecurityQuestions",
                    response -> parseSecurityQuestions(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * On status 1 the body becomes a QuestionListResponse; otherwise the response is passed on as
     * is.
     */
    private static void parseSecurityQuestions(final ResponseCallback listener, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, QuestionListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onCallComplete(response);
    }

    /**
     * The integer ids are converted with String.valueOf before being added to the form.
     */
    public void saveSecurityAnswer(int userId, int userTypeId, String securityQuestion,
                                   String securityAnswer, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(userId));
            params.put("userTypeId", String.valueOf(userTypeId));
            params.put("securityQuestion", securityQuestion);
            params.put("securityAnswer", securityAnswer);

            webService.post("https://api.learnapp.example/", "QuestionPaper/saveSecurityAnswer", params,
                    listener::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    public void getForgotPasswordDetails(String emailId, int roleId, final ResponseCallback listener) {
        try {
            webService.get("https://api.learnapp.example/", "auth/getDetailsForgot" +
                            "?useremail=" + emailId + "&role=" + roleId,
                    response -> parseForgotPasswordDetails(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * On success the body is parsed as a single QuestionResponse for the account found by email
     * and role.
     */
    private static void parseForgotPasswordDetails(final ResponseCallback listener, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, QuestionResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.onCallComplete(response);
    }

    /**
     * requestFrom is both sent to the server and captured by the callback, because it decides how
     * the reply is parsed.
     */
    public void forgotPassword(String emailId, String answer, String userTypeId,
                               String requestFrom, String profileId, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("useremail", emailId);
            params.put("securityAnswer", answer);
            // userTypeId is already a String, so the concatenation changes only null, which
            // becomes the text "null".
            params.put("role", userTypeId + "");
            params.put("requestFrom", requestFrom);
            params.put("profileId", profileId);

            webService.post("https://api.learnapp.example/", "auth/forgot", params,
                    response -> parseForgotResponse(requestFrom, listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * Parses the body only when requestFrom equals "sms" ignoring case and status is 1. Every
     * other mode, and every failed status, reaches the listener with result unchanged.
     */
    private static void parseForgotResponse(String requestFrom, final ResponseCallback listener, ApiResponse response) {
        if (requestFrom.equalsIgnoreCase("sms")) {
            if (response.status == 1) {
                try {
                    response.result = new Gson().fromJson(response.rawBody, ProfileListResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        listener.onCallComplete(response);
    }

    /**
     * Sends only the OTP; no session or user id is included in the parameters.
     */
    public void validateForgotPasswordOtp(String otp, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("otp", otp);
            webService.post("https://api.learnapp.example/", "auth/validateForgotPasswordOtp", params,
                    response -> handleOtpValidation(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * Performs no parsing; the response is handed to the listener as received.
     */
    private static void handleOtpValidation(final ResponseCallback listener, ApiResponse response) {
        listener.onCallComplete(response);
    }

    /**
     * password and confirmPassword are both sent as given, without being compared here.
     */
    public void changePasswordViaOtp(String otp, String password, String confirmPassword, final ResponseCallback listener) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("otp", otp);
            params.put("password", password);
            params.put("confirmPassword", confirmPassword);
            webService.post("https://api.learnapp.example/",
                    "auth/changePasswordViaOtp", params, response -> handlePasswordChangeResponse(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * Like handleOtpValidation, this only forwards the response to the listener.
     */
    private static void handlePasswordChangeResponse(final ResponseCallback listener, ApiResponse response) {
        listener.onCallComplete(response);
    }

    public void checkVersion(final ResponseCallback listener) {
        try {
            // The full endpoint goes in the first argument and the fixed "/product/sb" suffix in
            // the second, so no caller input affects this request.
            webService.get("https://api.learnapp.example/Auth/checkVersion", "/product/sb",
                    response -> parseVersionResponse(listener, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            listener.onCallComplete(response);
        }
    }

    /**
     * Parses a successful body as a LoginResponse. This parser has no try block, so a Gson
     * exception leaves the method before the listener is reached.
     */
    private static void parseVersionResponse(final ResponseCallback listener, ApiResponse response) {
        if (response.status == 1)
            response.result = new Gson().fromJson(response.rawBody, LoginResponse.class);
        listener.onCallComplete(response);
    }
}
