/*
 * Sends the app's HTTP calls to its backend and turns replies and failures into ApiResponse
 * objects passed to a ResponseCallback. GET, POST and PUT are queued on the shared Volley queue
 * from AppController. DELETE and the two multipart uploads run on AsyncTask workers using Apache
 * HttpClient or HttpURLConnection. Each call first rewrites its URL through route. Every request
 * carries an X-API-KEY header, and most also carry user, session and product keys read from the
 * stored preferences. Reply bodies from success and error paths alike go through parseResponse,
 * which maps the JSON status and message and, for error codes 2 or 3, clears the stored login and
 * opens the login screen once.
 */
package com.dalverix.studybuddy.webservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BroadcastService;
import com.dalverix.studybuddy.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Results reach callers only through ResponseCallback: status 1 means the server's JSON status was
 * true, and 0 marks every other outcome, with message holding text for the user.
 */
public class ApiClient {

    /**
     * Line terminator placed after multipart delimiters and headers, as the blank line before each
     * part body, and after each body.
     */
    private final String crlf = "\r\n";
    /**
     * Prefix of every part delimiter; written on both sides of the boundary it forms the closing
     * delimiter.
     */
    private final String twoHyphens = "--";
    /**
     * Multipart boundary; it has to match the value declared in the Content-Type header of both
     * upload methods, and by the multipart rules it must not appear inside any part's bytes.
     */
    private final String boundary = "*****";
    /**
     * Source of Userid and session_id; read each time headers are built, so a new login applies to
     * the next request without rebuilding the client.
     */
    private final SharedPreferences preferences;
    /**
     * Context captured by the first getInstance call; parseResponse also casts it to BaseActivity
     * to carry out the forced logout.
     */
    private final Context context;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ApiClient instance;
    /**
     * Most recent forced-logout toast; assigned inside the main-looper runnable just before it is
     * shown.
     */
    private Toast toast;

    /**
     * Private so instances come only from getInstance; opens the preferences file named by the
     * preference_file_key string in private mode.
     */
    private ApiClient(Context context) {
        super();
        this.context = context;
        preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the context
     * passed to any later call is ignored.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * With the system property studybuddy.server set to a base URL (for example
     * http://127.0.0.1:8080, the stand-in backend in stubs/server), https://host/path and
     * http://host/path go to base/host/path. Unset, the URL is returned as written.
     */
    public static String route(final String url) {
        // Read on every call, so setting or clearing the property changes routing without
        // recreating the client.
        final String server = System.getProperty("studybuddy.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        final int scheme = url.startsWith("https://") ? 8 : url.startsWith("http://") ? 7 : -1;
        if (scheme < 0) {
            return url;
        }
        // A slash is added only when the base lacks one, so base and base/ both produce exactly
        // one separator before the host.
        return (server.endsWith("/") ? server : server + "/") + url.substring(scheme);
    }

    /**
     * Queues a GET. The callback runs from the Volley listeners once a reply or error arrives, or
     * directly before this method returns when the network is down or building the request throws.
     */
    public void get(final String baseUrl, final String path, final ResponseCallback callback) {
        ApiResponse response = new ApiResponse();
        if (AppUtility.isNetworkAvailable(context)) {
            try {
                // Logs the address before routing, so with the server property set the logged URL
                // differs from the one requested.
                LogUtils.log("URL TO REQUEST", baseUrl + path);
                final StringRequest stringRequest = new StringRequest(Request.Method.GET, route(baseUrl + path),
                        (String responseString) -> handleGetResponse(callback, responseString),
                        (VolleyError error) -> handleGetError(callback, error)) {

                    // Volley calls this while sending, so preference values are read at send time;
                    // a missing Userid or session_id is sent as an empty header value.
                    @Override
                    public Map<String, String> getHeaders() {
                        final Map<String, String> params = new HashMap<>();
                        params.put("X-API-KEY", context.getString(R.string.api_key));
                        params.put("x-user-key", preferences.getString("Userid", ""));
                        params.put("x-session-key", preferences.getString("session_id", ""));
                        // Appending an empty string turns productKey into its text form for the
                        // header map.
                        params.put("x-product-key", AppConstants.productKey + "");
                        LogUtils.log("getHeaders", params.keySet().toString());
                        return params;
                    }
                };
                // 20 s initial timeout, one retry, backoff multiplier 1. Volley adds timeout ×
                // multiplier on each retry, so the second attempt waits 40 s, and there are at
                // most two attempts in total.
                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                                1,
                                1f));
                AppController.getInstance().addToRequestQueue(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
                response.status = 0;
                response.message = context.getString(R.string.internal_server_error);
                callback.onCallComplete(response);
            }
        } else {
            // Offline is reported synchronously, before any request is created.
            response.status = 0;
            response.message = context.getString(R.string.no_internet_connection);
            callback.onCallComplete(response);
        }
    }

    /**
     * Success bodies still go through parseResponse, so a 2xx reply whose JSON status is false
     * yields status 0.
     */
    private void handleGetResponse(final ResponseCallback callback, final String responseString) {
        LogUtils.log("onResponse ", responseString);
        callback.onCallComplete(parseResponse(responseString));
    }

    private void handleGetError(final ResponseCallback callback, final VolleyError error) {
        ApiResponse response;
        // A reply that has a body, such as a 4xx or 5xx JSON error, is parsed like a success so
        // its message and errorcode, including a forced logout, still apply.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // Bytes are decoded with the platform default charset.
            final String errorResponse = new String(error.networkResponse.data);
            response = parseResponse(errorResponse);
        } else {
            response = new ApiResponse();
            response.status = 0;
            // Without a body, a timeout gets the time_out text and any other error is reported as
            // no connection.
            if (error instanceof TimeoutError) {
                response.message = context.getString(R.string.time_out);
            } else {
                response.message = context.getString(R.string.no_internet_connection);
            }
        }
        // The callback runs before the stack trace is logged.
        callback.onCallComplete(response);
        error.printStackTrace();
    }

    /**
     * Queues a form-encoded POST of params; outcomes reach the callback through the same branches
     * as in get.
     */
    public void post(final String baseUrl, final String path, final Map<String, String> params, final ResponseCallback callback) {
        ApiResponse response = new ApiResponse();
        if (AppUtility.isNetworkAvailable(context)) {
            try {
                LogUtils.log("URL TO REQUEST", baseUrl + path);
                final StringRequest stringRequest = new StringRequest(Request.Method.POST, route(baseUrl + path),
                        (String responseString) -> handlePostResponse(callback, responseString),
                        (VolleyError error) -> handlePostError(callback, error)) {

                    @Override
                    public Map<String, String> getHeaders() {
                        final Map<String, String> headers = new HashMap<>();
                        headers.put("X-API-KEY", context.getString(R.string.api_key));
                        params.put("x-user-key", preferences.getString("Userid", ""));
                        params.put("x-session-key", preferences.getString("session_id", ""));
                        params.put("x-product-key", AppConstants.productKey + "");
                        return headers;
                    }

                    // Volley form-encodes this map as the request body; it is read when the
                    // request is sent, not when post is called.
                    @Override
                    protected Map<String, String> getParams() {
                        LogUtils.log("getParams", params.keySet().toString());
                        return params;
                    }
                };

                // Same retry policy as get: a 20 s attempt, then a single 40 s retry.
                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                                1,
                                1f));

                AppController.getInstance().addToRequestQueue(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
                response.status = 0;
                response.message = context.getString(R.string.internal_server_error);
                callback.onCallComplete(response);
            }
        } else {
            response.status = 0;
            response.message = context.getString(R.string.no_internet_connection);
            callback.onCallComplete(response);
        }
    }

    /**
     * Same handling as handleGetResponse: the body is logged and then parsed.
     */
    private void handlePostResponse(final ResponseCallback callback, final String responseString) {
        LogUtils.log("response", responseString);
        callback.onCallComplete(parseResponse(responseString));
    }

    /**
     * Same branches as handleGetError, except that the raw text of a parsed error body is also
     * logged.
     */
    private void handlePostError(final ResponseCallback callback, final VolleyError error) {
        ApiResponse response = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            final String errorResponse = new String(error.networkResponse.data);
            response = parseResponse(errorResponse);
            try {
                LogUtils.log("response", "response=>" + response.rawBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            response = new ApiResponse();
            response.status = 0;
            if (error instanceof TimeoutError) {
                response.message = context.getString(R.string.time_out);
            } else {
                response.message = context.getString(R.string.no_internet_connection);
            }
        }
        callback.onCallComplete(response);
        error.printStackTrace();
    }

    /**
     * Sends a DELETE with a string body on an AsyncTask. The network check runs before the task
     * starts, and AsyncTask runs onPostExecute, and so the callback, on the main thread.
     */
    public void delete(final String baseUrl, final String path, final String body, final ResponseCallback callback) {
        if (AppUtility.isNetworkAvailable(context)) {
            new AsyncTask<Void, Void, Void>() {
                // Written by sendRequest on the worker thread and read in deliverResult; AsyncTask
                // finishes doInBackground before onPostExecute, so it is set by then.
                ApiResponse response;

                @Override
                protected Void doInBackground(Void... voids) {
                    return sendRequest(voids);
                }

                @Override
                protected void onPostExecute(Void param) {
                    deliverResult(param);
                }

                // Uses DeleteRequest because Apache's own delete request type cannot carry an
                // entity. Any HTTP status is parsed the same way, so only the body decides the
                // outcome.
                protected Void sendRequest(final Void... voids) {
                    try {
                        LogUtils.log("url", baseUrl + path);
                        LogUtils.log("params", body + "");
                        final HttpClient httpClient = new DefaultHttpClient();
                        final DeleteRequest delete = new DeleteRequest(route(baseUrl + path));
                        delete.setHeader("X-API-KEY", context.getString(R.string.api_key));
                        delete.setHeader("x-user-key", preferences.getString("Userid", ""));
                        delete.setHeader("x-session-key", preferences.getString("session_id", ""));
                        delete.setHeader("x-product-key", AppConstants.productKey + "");
                        // StringEntity built from a string with no charset encodes it as
                        // ISO-8859-1.
                        delete.setEntity(new StringEntity(body));
                        final HttpResponse response = httpClient.execute(delete);
                        // Reads the whole reply body whatever the status code.
                        String responseString = EntityUtils.toString(response.getEntity());
                        this.response = parseResponse(responseString);
                        LogUtils.log("response error", responseString);
                        return null;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached only after a caught URL or I/O failure; this message is fixed text,
                    // not a string resource.
                    this.response = new ApiResponse();
                    this.response.status = 0;
                    this.response.message = "Internal server error";
                    this.response.rawBody = "";
                    return null;
                }

                // Runs the AsyncTask default onPostExecute, then hands the stored response to the
                // callback.
                protected void deliverResult(final Void param) {
                    super.onPostExecute(param);
                    callback.onCallComplete(response);
                }
            }.execute();
        } else {
            final ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.no_internet_connection);
            callback.onCallComplete(response);
        }
    }

    /**
     * Posts a multipart form on an AsyncTask: one JPEG part followed by one text part per params
     * entry. Unlike delete, the network check runs on the worker, so the offline result also
     * arrives through onPostExecute.
     */
    public void uploadImage(final String baseUrl, final String path, final Map<String, String> params, final String imageName, final Bitmap bitmap, final ResponseCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            // Starts non-null so failure branches can set fields in place; a successful parse
            // replaces the whole object.
            ApiResponse response = new ApiResponse();

            @Override
            protected Void doInBackground(Void... voids) {
                return sendRequest(voids);
            }

            @Override
            protected void onPostExecute(Void param) {
                deliverResult(param);
            }

            protected Void sendRequest(final Void... voids) {
                if (AppUtility.isNetworkAvailable(context)) {
                    try {
                        // The routed URL is opened directly; an unusable URL throws into the catch
                        // below.
                        final URL uploadUrl = new URL(route(baseUrl + path));
                        final HttpURLConnection connection = (HttpURLConnection) uploadUrl.openConnection();
                        // Allow output
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        // Enable POST method
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        // The boundary declared here must match the delimiter lines written to the
                        // body below.
                        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                        connection.setRequestProperty("X-API-KEY", context.getString(R.string.api_key));
                        connection.setRequestProperty("x-user-key", preferences.getString("Userid", ""));
                        connection.setRequestProperty("x-session-key", preferences.getString("session_id", ""));
                        connection.setRequestProperty("x-product-key", AppConstants.productKey + "");
                        // Start content wrapper:
                        final DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
                        // Opening delimiter, then the image part's headers and the blank line
                        // before its bytes. The part name comes from imageName, while the filename
                        // sent is fixed.
                        outStream.writeBytes(twoHyphens + boundary + crlf);
                        outStream.writeBytes("Content-Disposition: form-data; name=\"" + imageName + "\";filename=\"abc.jpg\"" + crlf);
                        outStream.writeBytes(crlf);
                        // With no bitmap, no image bytes are written for that part and the first
                        // text delimiter follows.
                        if (bitmap != null) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // Quality 100 is the top JPEG setting; the whole compressed image is
                            // buffered in memory before it is written.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            outStream.write(bos.toByteArray());
                            outStream.writeBytes(crlf);
                            outStream.flush();
                        }
                        // Each text field is written as a delimiter, a Content-Disposition line
                        // naming the key, a blank line, the value as UTF-8 bytes, and a CRLF.
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            outStream.writeBytes(twoHyphens + boundary + crlf);
                            outStream.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + crlf);
                            outStream.writeBytes(crlf);
                            outStream.write(param.getValue().getBytes("UTF-8"));
                            outStream.writeBytes(crlf);
                            outStream.flush();
                        }
                        // The closing delimiter carries two hyphens after the boundary, which
                        // marks the end of the form.
                        outStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                        outStream.flush();

                        // close streams
                        outStream.close();

                        // Response code from the server
                        final int responseCode = connection.getResponseCode();
                        // Only 200 counts as success. Any other status first sets
                        // internal_server_error and then reads the error stream, whose JSON, when
                        // present, replaces that default.
                        if (responseCode == 200) {
                            final InputStream inStream = new BufferedInputStream(connection.getInputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(inStream));
                            String line;
                            StringBuilder total = new StringBuilder();
                            // readLine strips line breaks, so the lines of a multi-line body are
                            // joined with no separator.
                            while ((line = r.readLine()) != null) {
                                total.append(line);
                            }
                            String responseString = total.toString();
                            // An empty body is reported as internal_server_error without calling
                            // parseResponse.
                            if (responseString.length() > 0) {
                                this.response = parseResponse(responseString);
                            } else {
                                this.response.status = 0;
                                this.response.message = context.getString(R.string.internal_server_error);
                            }
                        } else {
                            // Defaults are set before reading, so an empty error body leaves
                            // internal_server_error in place.
                            this.response.status = 0;
                            this.response.message = context.getString(R.string.internal_server_error);
                            final InputStream inStream = new BufferedInputStream(connection.getErrorStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(inStream));
                            String line;
                            StringBuilder total = new StringBuilder();
                            while ((line = r.readLine()) != null) {
                                total.append(line);
                            }
                            String responseString = total.toString();
                            if (responseString.length() > 0) {
                                this.response = parseResponse(responseString);
                            } else {
                                this.response.status = 0;
                                this.response.message = context.getString(R.string.internal_server_error);
                            }
                        }
                    } catch (final Exception e) {
                        // Any exception while connecting, writing or reading ends here as
                        // internal_server_error.
                        e.printStackTrace();
                        this.response.status = 0;
                        this.response.message = context.getString(R.string.internal_server_error);
                    }
                } else {
                    // Offline is detected on the worker thread, and the result is still delivered
                    // in onPostExecute.
                    this.response.status = 0;
                    this.response.message = context.getString(R.string.no_internet_connection);
                }
                return null;
            }

            // Runs the AsyncTask default onPostExecute, then passes the response to the callback
            // on the main thread.
            protected void deliverResult(final Void param) {
                super.onPostExecute(param);
                callback.onCallComplete(response);
            }
        }.execute();
    }

    /**
     * Builds the same multipart form as uploadImage, but the first part streams the content at
     * fileUri through the ContentResolver instead of a compressed bitmap.
     */
    public void uploadFile(final String baseUrl, final String path, final Map<String, String> params, final String key, final String fileUri, final ResponseCallback callback) {
        new AsyncTask<Void, Integer, Void>() {
            ApiResponse response = new ApiResponse();

            @Override
            protected Void doInBackground(Void... voids) {
                return sendRequest(voids);
            }

            @Override
            protected void onPostExecute(Void param) {
                deliverResult(param);
            }

            protected Void sendRequest(final Void... voids) {
                if (AppUtility.isNetworkAvailable(context)) {
                    InputStream fileInputStream;
                    try {
                        LogUtils.log("upload file url", baseUrl + path);
                        LogUtils.log("upload file params", params.toString());
                        LogUtils.log("upload file uri", fileUri);
                        final URL uploadUrl = new URL(route(baseUrl + path));
                        final HttpURLConnection connection = (HttpURLConnection) uploadUrl.openConnection();
                        // Allow output
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        // Enable POST method
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                        connection.setRequestProperty("X-API-KEY", context.getString(R.string.api_key));
                        connection.setRequestProperty("x-user-key", preferences.getString("Userid", ""));
                        connection.setRequestProperty("x-session-key", preferences.getString("session_id", ""));
                        connection.setRequestProperty("x-product-key", AppConstants.productKey + "");
                        // Start content wrapper:
                        final DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
                        outStream.writeBytes(twoHyphens + boundary + crlf);
                        // The part name comes from key; the filename in the header is fixed
                        // whatever the real file is.
                        outStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";filename=\"answersheet.pdf\"" + crlf);
                        outStream.writeBytes(crlf);
                        // The URI string is parsed and opened through the ContentResolver; a
                        // missing or unreadable source throws into the catch below.
                        fileInputStream = context.getContentResolver().openInputStream(Uri.parse(fileUri));
                        int bytesAvailable = fileInputStream.available();
                        // Chunks are capped at 1,048,576 bytes, whatever available() reports.
                        int maxBufferSize = 1024 * 1024;
                        int bufferSize = maxBufferSize;
                        byte[] buffer = new byte[bufferSize];
                        // read file and write it into form...
                        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                        // Copies until read returns -1 at the end of the stream. Each pass moves
                        // at most 1,048,576 bytes, so a 2,621,440-byte file needs at least three
                        // reads, for example 1,048,576 + 1,048,576 + 524,288.
                        while (bytesRead > 0) {

                            outStream.write(buffer, 0, bytesRead);
                            bytesAvailable = fileInputStream.available();
                            bufferSize = maxBufferSize;
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        }
                        // A CRLF ends the file part before the text fields begin.
                        outStream.writeBytes(crlf);
                        outStream.flush();

                        // Text fields use the same layout as in uploadImage: delimiter,
                        // Content-Disposition naming the key, blank line, UTF-8 value, CRLF.
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            outStream.writeBytes(twoHyphens + boundary + crlf);
                            outStream.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + crlf);
                            outStream.writeBytes(crlf);
                            outStream.write(param.getValue().getBytes("UTF-8"));
                            outStream.writeBytes(crlf);
                            outStream.flush();
                        }
                        // The closing delimiter is not flushed here; close on the next line
                        // flushes it before the stream shuts.
                        outStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

                        outStream.close();

                        // Response code from the server
                        final int responseCode = connection.getResponseCode();
                        // Same status handling as uploadImage: only 200 reads the input stream,
                        // and any other status reads the error stream over an
                        // internal_server_error default.
                        if (responseCode == 200) {
                            final InputStream inStream = new BufferedInputStream(connection.getInputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(inStream));
                            String line;
                            StringBuilder total = new StringBuilder();
                            while ((line = r.readLine()) != null) {
                                total.append(line);
                            }
                            String responseString = total.toString();
                            if (responseString.length() > 0) {
                                this.response = parseResponse(responseString);
                            } else {
                                this.response.status = 0;
                                this.response.message = context.getString(R.string.internal_server_error);
                            }
                        } else {
                            this.response.status = 0;
                            this.response.message = context.getString(R.string.internal_server_error);
                            final InputStream inStream = new BufferedInputStream(connection.getErrorStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(inStream));
                            String line;
                            StringBuilder total = new StringBuilder();
                            while ((line = r.readLine()) != null) {
                                total.append(line);
                            }
                            String responseString = total.toString();
                            if (responseString.length() > 0) {
                                this.response = parseResponse(responseString);
                            } else {
                                this.response.status = 0;
                                this.response.message = context.getString(R.string.internal_server_error);
                            }
                        }
                    } catch (final Exception e) {
                        // Any exception, including a failure to open the file URI, is reported as
                        // internal_server_error.
                        e.printStackTrace();
                        this.response.status = 0;
                        this.response.message = context.getString(R.string.internal_server_error);
                    }
                } else {
                    // Offline is detected on the worker thread and reported through onPostExecute.
                    this.response.status = 0;
                    this.response.message = context.getString(R.string.no_internet_connection);
                }
                return null;
            }

            // Passes the response to the callback on the main thread after the AsyncTask default
            // handling.
            protected void deliverResult(Void param) {
                super.onPostExecute(param);
                callback.onCallComplete(response);
            }
        }.execute();
    }

    /**
     * Maps a JSON body with a boolean status and optional message, error, data and errorcode to an
     * ApiResponse. A missing status or non-JSON text falls into the catch as
     * internal_server_error, with rawBody kept.
     */
    private ApiResponse parseResponse(final String responseString) {
        final ApiResponse response = new ApiResponse();
        // Empty input skips parsing; responseString must not be null, since length() is called on
        // it.
        if (responseString.length() > 0) {
            try {
                final JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getBoolean("status")) {
                    response.status = 1;
                    // message stays empty when the reply has none.
                    response.message = "";
                    if (jsonObject.has("message")) {
                        response.message = jsonObject.getString("message");
                    }
                } else {
                    response.status = 0;
                    response.message = "";
                    // Message fallback order is message, then error, then data; for example
                    // {"status":false,"error":"x"} yields message x.
                    if (jsonObject.has("message")) {
                        response.message = jsonObject.getString("message");
                    } else if (jsonObject.has("error")) {
                        response.message = jsonObject.getString("error");
                    } else if (jsonObject.has("data")) {
                        response.message = jsonObject.getString("data");
                    }

                    if (jsonObject.has("errorcode")) {
                        response.errorCode = jsonObject.getString("errorcode");
                        // errorcode 2 or 3, compared as text ignoring case, starts the forced
                        // logout; any other code is only stored in errorCode.
                        if (!TextUtils.isEmpty(response.errorCode) && (response.errorCode.equalsIgnoreCase("2") || response.errorCode.equalsIgnoreCase("3"))) {

                            // forceLogoutActive makes the logout run once; after this method sets
                            // it, later 2 or 3 replies only log.
                            if (!AppConstants.forceLogoutActive) {
                                // Stops the session timer and the broadcast service first; a
                                // failure there is logged and the logout continues.
                                try {
                                    if (BaseActivity.sessionTimer != null) {
                                        BaseActivity.sessionTimer.cancel();
                                    }
                                    context.stopService(new Intent(context, BroadcastService.class));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                ((BaseActivity) context).saveString("Shared_user_data", "");
                                ((BaseActivity) context).saveString("Userid", "");
                                ((BaseActivity) context).saveString("is_login", "false");
                                ((BaseActivity) context).saveString("is_item_purchased", "false");
                                ((BaseActivity) context).saveString("wish_list", "");
                                ((BaseActivity) context).saveInt("standard_id", 0);
                                ((BaseActivity) context).saveString("coupon_info_response", "");
                                ((BaseActivity) context).saveString("session_id", "");

                                // The casts above require the context given to the first
                                // getInstance call to be a BaseActivity. After clearing the stored
                                // user, login, purchase, wish list, standard, coupon and session
                                // values, this opens the login screen in a fresh task that clears
                                // the back stack and finishes the current activity.
                                Intent i = new Intent(context,
                                        MainLoginActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                                ((BaseActivity) context).finish();
                                LogUtils.log("forcelogout", responseString);
                                if (!TextUtils.isEmpty(response.message)) {
                                    final String message = response.message;
                                    // Posted to the main looper because parseResponse also runs on
                                    // AsyncTask workers for delete and the uploads. Html.fromHtml
                                    // strips markup from the message; if it fails, the raw text is
                                    // shown instead.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        try {
                                            toast = Toast.makeText(context, Html.fromHtml(message).toString().trim(), Toast.LENGTH_SHORT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                                        }
                                        // The toast is shown only when its view isn't already visible (text toasts of
                                        // newer platforms have no view of their own).
                                        if (toast != null && (toast.getView() == null || toast.getView().getWindowVisibility() != View.VISIBLE)) {
                                            toast.show();
                                        }
                                    });
                                }
                                // The flag is set after the toast is scheduled, within the same
                                // call, so a second 2 or 3 reply parsed later only logs.
                                AppConstants.forceLogoutActive = true;
                            } else {
                                LogUtils.log("forcelogout else", responseString);
                            }
                            //avoid toast
                            response.message = "";
                        }
                    }
                }
                // rawBody keeps the original text for every parsed outcome, success or failure.
                response.rawBody = responseString;
            } catch (final Exception e) {
                // A JSON syntax error, a missing status, or any exception thrown during the logout
                // steps ends here.
                e.printStackTrace();
                response.status = 0;
                response.message = context.getString(R.string.internal_server_error);
                response.rawBody = responseString;
            }
        } else {
            // An empty body counts as a server error, with rawBody set to empty rather than left
            // null.
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            response.rawBody = "";
            LogUtils.log("Response", "Status: 200, Blank response");
        }
        return response;
    }

    /**
     * Queues a form-encoded PUT with params as the body; timeouts, retries and outcome handling
     * match get.
     */
    public void put(final String baseUrl, final String path, final Map<String, String> params, final ResponseCallback callback) {
        ApiResponse response = new ApiResponse();
        if (AppUtility.isNetworkAvailable(context)) {
            try {
                LogUtils.log("URL TO REQUEST", baseUrl + path);
                final StringRequest stringRequest = new StringRequest(Request.Method.PUT, route(baseUrl + path),
                        (String responseString) -> handlePutResponse(callback, responseString),
                        (VolleyError error) -> handlePutError(callback, error)) {

                    // All four keys go into the returned header map, read from preferences at send
                    // time.
                    @Override
                    public Map<String, String> getHeaders() {
                        final Map<String, String> headers = new HashMap<>();
                        headers.put("X-API-KEY", context.getString(R.string.api_key));
                        headers.put("x-user-key", preferences.getString("Userid", ""));
                        headers.put("x-session-key", preferences.getString("session_id", ""));
                        headers.put("x-product-key", AppConstants.productKey + "");
                        return headers;
                    }

                    // Volley form-encodes this map as the PUT body.
                    @Override
                    protected Map<String, String> getParams() {
                        LogUtils.log("getParams", params.toString());
                        return params;
                    }
                };

                // Same retry policy as get: a 20 s attempt, then a single 40 s retry.
                stringRequest.setRetryPolicy(
                        new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                                1,
                                1f));

                AppController.getInstance().addToRequestQueue(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
                response.status = 0;
                response.message = context.getString(R.string.internal_server_error);
                callback.onCallComplete(response);
            }
        } else {
            response.status = 0;
            response.message = context.getString(R.string.no_internet_connection);
            callback.onCallComplete(response);
        }
    }

    /**
     * Logs the body, then parses it like any GET or POST success.
     */
    private void handlePutResponse(final ResponseCallback callback, final String responseString) {
        LogUtils.log("response", responseString);
        callback.onCallComplete(parseResponse(responseString));
    }

    /**
     * Same branches as handleGetError: a body is parsed, and otherwise timeout or no-connection
     * text is used.
     */
    private void handlePutError(final ResponseCallback callback, final VolleyError error) {
        ApiResponse response;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            final String errorResponse = new String(error.networkResponse.data);
            response = parseResponse(errorResponse);
        } else {
            response = new ApiResponse();
            response.status = 0;
            if (error instanceof TimeoutError) {
                response.message = context.getString(R.string.time_out);
            } else {
                response.message = context.getString(R.string.no_internet_connection);
            }
        }
        callback.onCallComplete(response);
        error.printStackTrace();
    }

    /**
     * An entity-enclosing request whose method is DELETE, which lets delete attach a body.
     */
    class DeleteRequest extends HttpEntityEnclosingRequestBase {
        DeleteRequest(String url) {
            super();
            // URI.create throws IllegalArgumentException for a malformed url.
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            // The method name sent on the request line.
            return "DELETE";
        }
    }
}
