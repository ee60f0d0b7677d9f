/*
 * Wraps the student-side HTTP endpoints of the learning service, so screens can fetch courses,
 * chapters, topics, notes, discussions, bookmarks, quizzes, results, progress and reviews without
 * touching the network layer. Each public method builds either a path or a form parameter map and
 * hands it to the shared ApiClient together with a lambda. When the reply arrives, a matching
 * private handler turns the raw body into a typed model on ApiResponse.result, but only when
 * status is 1. Every path ends by calling the caller's ResponseCallback exactly once. If building
 * or sending the request throws, the caller instead gets a synthetic response with status 0 and a
 * localized server-error message.
 */
package com.dalverix.studybuddy.student.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.model.AccessLogResponse;
import com.dalverix.studybuddy.student.model.AssetUsageResponse;
import com.dalverix.studybuddy.student.model.CetChapterTest;
import com.dalverix.studybuddy.student.model.ChapterTopics;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.student.model.ClassRankingResponse;
import com.dalverix.studybuddy.student.model.CommentResponse;
import com.dalverix.studybuddy.student.model.CommentsResponse;
import com.dalverix.studybuddy.student.model.Course_data;
import com.dalverix.studybuddy.student.model.DiscussData;
import com.dalverix.studybuddy.student.model.DptListData;
import com.dalverix.studybuddy.student.model.NoteData;
import com.dalverix.studybuddy.student.model.PaperListData;
import com.dalverix.studybuddy.student.model.PercentageListResponse;
import com.dalverix.studybuddy.student.model.ProductCountResponse;
import com.dalverix.studybuddy.student.model.QuizResultResponse;
import com.dalverix.studybuddy.student.model.ReviewList;
import com.dalverix.studybuddy.student.model.StrongWeakAreas;
import com.dalverix.studybuddy.student.model.SubjectCET;
import com.dalverix.studybuddy.student.model.TestData;
import com.dalverix.studybuddy.student.model.TestInfoResponse;
import com.dalverix.studybuddy.student.model.TestResultData;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.dalverix.studybuddy.student.model.VideoData;
import com.dalverix.studybuddy.student.model.VideoTestResponse;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state, only the client and context from construction, so one instance can
 * issue any number of calls; the handlers for different requests share nothing but those two
 * fields.
 */
public class StudentApi {
    /**
     * Obtained once in the constructor from ApiClient.getInstance and reused for every GET, POST
     * and DELETE below; all requests go through it with the same base URL string.
     */
    private final ApiClient webService;
    /**
     * Used only to resolve the internal_server_error string when a request cannot be built or
     * sent, so failures reach the callback with a localized message rather than an exception.
     */
    private final Context context;

    /**
     * The same Context is passed to ApiClient.getInstance and kept for the error-message lookup,
     * so it must be non-null before any request method is called.
     */
    public StudentApi(Context ctx) {
        webService = ApiClient.getInstance(ctx);
        context = ctx;
    }


    /**
     * Sends user and version as a query string appended to the orders/active path. productId is an
     * int and is written in decimal, so 12 becomes version=12, and userId is inserted exactly as
     * given.
     */
    public void getActiveOrders(String userId, int productId, ResponseCallback callback) {
        try {
            String query = "user=" + userId + "&version=" + productId;
            webService.get("https://api.studyportal.example/", "orders/active?" + query, response -> onActiveOrders(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback used by every request method in this class: a fresh ApiResponse with status
            // 0 and the localized server-error text goes to the callback on the calling thread, so
            // callers see one shape for both transport errors and local failures.
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Only a status of 1 triggers Gson parsing into Course_data. Any other status passes the
     * response through with result left as ApiClient set it, so callers must check status before
     * casting result.
     */
    private static void onActiveOrders(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, Course_data.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Same orders endpoint family as getActiveOrders but without a version parameter, so the
     * server decides which expired orders to return for this user alone.
     */
    public void getExpiredOrders(String userId, ResponseCallback callback) {
        try {
            String query = "user=" + userId;
            webService.get("https://api.studyportal.example/", "orders/expired?" + query, response -> onExpiredOrders(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Expired orders reuse the Course_data model, so screens listing active and expired orders can
     * share one adapter over the parsed result.
     */
    private static void onExpiredOrders(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, Course_data.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * The subject id is appended directly as the last path segment of subject/detailForLMS/id, so
     * an id of 31 requests that path ending in /31.
     */
    public void getSubjectDetail(String productId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "/subject/detailForLMS/id/" + productId, response -> onSubjectDetail(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Result becomes a Chapter_data instance when status is 1; callers cast result to Chapter_data
     * only after checking the status.
     */
    private static void onSubjectDetail(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, Chapter_data.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Builds a path of alternating key and value segments, so id 4, packageId 9 and userId 2 give
     * topic/details/id/4/packageId/9/userId/2; the order of segments is part of the server route.
     */
    public void getTopicDetails(String id, String packageId, String userId, ResponseCallback callback) {
        try {
            String path = "topic/details/id/" + id + "/packageId/" + packageId + "/userId/" + userId;
            webService.get("https://api.studyportal.example/", path, response -> onTopicDetails(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * On success the body is parsed into Topic_data; the same response object that arrived is the
     * one handed to the callback.
     */
    private static void onTopicDetails(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, Topic_data.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Fetches a single note by id through a GET on note/key/id followed by the id.
     */
    public void getNote(String noteId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "note/key/id/" + noteId, response -> onNote(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Parses into NoteData only for status 1, leaving failed responses untouched for the caller to
     * inspect message.
     */
    private static void onNote(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, NoteData.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Listing discussions is a POST rather than a GET; asset and assetId travel as form
     * parameters, so together they select which item's discussions come back.
     */
    public void getDiscussions(String asset, String assetId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("asset", asset);
            params.put("assetId", assetId);
            webService.post("https://api.studyportal.example/", "discuss/all", params, response -> onDiscussions(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Successful bodies become DiscussData; the callback runs whether or not parsing happened.
     */
    private static void onDiscussions(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, DiscussData.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Loads one discussion by its id through a GET; the reply is parsed by onDiscuss below.
     */
    public void getDiscuss(String discussId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "discuss/key/id/" + discussId, response -> onDiscuss(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The single-discussion reply is read as CommentsResponse, not DiscussData, so callers must
     * cast result to that type for this call.
     */
    private static void onDiscuss(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, CommentsResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Creates a discussion entry from four form fields; note the snake_case keys user_id and
     * discuss_point, which differ from the camelCase keys used by addComment.
     */
    public void createDiscuss(String asset, String assetId, String userId, String discussPoint, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("asset", asset);
            params.put("assetId", assetId);
            params.put("user_id", userId);
            params.put("discuss_point", discussPoint);
            // The callback is passed straight through as a method reference, so no model is parsed
            // and result stays as ApiClient produced it; callers get only status, message and
            // rawBody.
            webService.post("https://api.studyportal.example/", "discuss/create", params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    /**
     * Posts subject_id and user_id to quiz/userDpt; the reply lists the user's DPT entries and is
     * parsed by onUserDpt.
     */
    public void getUserDpt(String subjectId, String userId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("subject_id", subjectId);
            params.put("user_id", userId);
            webService.post("https://api.studyportal.example/", "quiz/userDpt", params, response -> onUserDpt(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Successful replies are parsed into DptListData.
     */
    private static void onUserDpt(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, DptListData.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Adds a comment to an existing discussion; the keys here are camelCase userId and discussId,
     * unlike createDiscuss.
     */
    public void addComment(String userId, String discussId, String comment, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("discussId", discussId);
            params.put("comment", comment);
            webService.post("https://api.studyportal.example/", "discuss/addComment", params, response -> onComment(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The server's reply to a new comment is parsed into CommentResponse, so the caller can work
     * with the stored comment without refetching.
     */
    private static void onComment(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, CommentResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * The int ids are turned into strings by concatenation with an empty string, so packageId 3,
     * chapterId 8 and refId 15 are sent as pid=3, cid=8 and refid=15 alongside uid and refType.
     */
    public void addBookmark(String userId, int packageId, int chapterId, int refId, String refType, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("uid", userId);
            params.put("pid", packageId + "");
            params.put("cid", chapterId + "");
            params.put("refid", refId + "");
            params.put("refType", refType);
            // No parsing step: the raw response reaches the caller directly, so success must be
            // judged from status.
            webService.post("https://api.studyportal.example/", "bookmark/add", params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    /**
     * Removal uses the DELETE verb, with the bookmark id and user id joined into one query string
     * such as bookmarkid=5&uid=u1.
     */
    public void deleteBookmark(String bookmarkId, String userId, ResponseCallback callback) {
        try {
            String query = "bookmarkid=" + bookmarkId + "&uid=" + userId;
            // The query string goes to ApiClient as a separate argument from the path, unlike the
            // GET calls, which embed their query in the path.
            webService.delete("https://api.studyportal.example/", "bookmark/delete", query, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    /**
     * The reference type is the last path segment, so the same endpoint returns bookmarks of one
     * kind at a time for the given user.
     */
    public void getBookmarks(String userId, String refType, ResponseCallback callback) {
        try {
            String path = "bookmark/listing/id/" + userId + "/reftype/" + refType;
            webService.get("https://api.studyportal.example/", path, response -> onBookmarks(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Bookmark listings are parsed into PaperListData for status 1.
     */
    private static void onBookmarks(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, PaperListData.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Here the question mark ends the base argument and the path argument carries only the id
     * pair, so the route itself is part of the base string for this call.
     */
    public void getUserActivity(String userId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/log/useractivity?", "id=" + userId, response -> onUserActivity(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Activity logs become AccessLogResponse on success.
     */
    private static void onUserActivity(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, AccessLogResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Unlike getUserActivity, the user id is a path segment under log/myactivity/id rather than a
     * query parameter.
     */
    public void getMyActivity(String userId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "log/myactivity/id/" + userId, response -> onMyActivity(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The personal activity reply is parsed into VideoTestResponse, so callers cast result to that
     * type.
     */
    private static void onMyActivity(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, VideoTestResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Records one analytics event. userId, userName, sessionId and event are always put, even when
     * null, while reference is optional.
     */
    public void logEvent(String userId, String userName, String sessionId, String event, String reference, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("userName", userName);
            params.put("sessionId", sessionId);
            params.put("event", event);
            // The source field is fixed, so every event logged through this method is tagged as
            // coming from the mobile client.
            params.put("source", "Mobile");
            // A null reference leaves the key out of the map entirely instead of sending an empty
            // value.
            if (reference != null) {
                params.put("reference", reference);
            }
            webService.post("https://api.studyportal.example/", "log/event", params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    /**
     * Requests a signed URL for one video within a package; videoId is an int written in decimal
     * after /id/.
     */
    public void getSignedVideoUrl(String packageId, int videoId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "video/getSignedUrl/pid/" + packageId + "/id/" + videoId, response -> onVideoUrl(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The signed URL reply is parsed into VideoData, which carries whatever the server returned
     * for playback.
     */
    private static void onVideoUrl(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, VideoData.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Asks the server for a batch of questions for a quiz, sending the question count, the size
     * value and the user as separate path segments.
     */
    public void getQuestions(int quizId, int numberOfQuestions, int size, String userId, ResponseCallback callback) {
        try {
            // Builds the tail of the path; for quizId 7, numberOfQuestions 10, size 20 and userId
            // u1 the full path becomes quiz/getQuestions/id/7/qno/10/size/20/user/u1.
            String path = quizId + "/qno/" + numberOfQuestions + "/size/" + size + "/user/" + userId;
            webService.get("https://api.studyportal.example/", "quiz/getQuestions/id/" + path, response -> onQuestions(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Question batches are parsed into TestData on success.
     */
    private static void onQuestions(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, TestData.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Takes the package id as an int and fetches the chapter and topic tree for that package.
     */
    public void getChapterTopics(int packageId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "subject/chapterTopic/id/" + packageId, response -> onChapterTopics(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The tree is parsed into ChapterTopics for status 1.
     */
    private static void onChapterTopics(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, ChapterTopics.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Saves one answer in an in-progress quiz. Every argument becomes a string form field, and the
     * response is passed through without parsing.
     */
    public void saveAnswer(int quizId, int questionId, String userId, int timeTaken, int index, boolean flagged, boolean skipped, int answerIndex, String info, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("quizId", quizId + "");
            params.put("questionId", questionId + "");
            params.put("userId", userId);
            // Time taken is sent under the short key t, in whatever unit the caller supplies.
            params.put("t", timeTaken + "");
            // The index argument is what fills the answer field, while answerIndex fills the
            // separate test field further down, so callers must pass them in that positional
            // order.
            params.put("answer", index + "");
            //Flagged - yes(true)/No(false)
            params.put("isFlagged", flagged + "");
            //Skipped - yes(true)/No(false)
            params.put("isSkipped", skipped + "");
            // Sent under the key test, carrying the answerIndex argument as a decimal string.
            params.put("test", answerIndex + "");
            // TextUtils.isEmpty treats both null and an empty string as empty, so ans is always
            // present and is the empty string when no info is given.
            params.put("ans", TextUtils.isEmpty(info) ? "" : (info));

            webService.post("https://api.studyportal.example/", "quiz/saveAnswer", params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Closes a quiz for a user within a package; the server replies with the id of the result
     * record created by finishing.
     */
    public void finishQuiz(int quizId, int packageId, String userId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("quizId", quizId + "");
            params.put("userId", userId);
            params.put("packageId", packageId + "");

            webService.post("https://api.studyportal.example/", "quiz/finish", params, response -> onFinishQuiz(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * On success this reads data.newResultId directly with org.json instead of Gson, so result
     * becomes a boxed Integer; for a body like {"data":{"newResultId":42}} result is 42.
     */
    private static void onFinishQuiz(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response.rawBody);
                JSONObject data = jsonObject.getJSONObject("data");
                // If the data object or the key is missing, getJSONObject or getInt throws, the
                // exception is only printed, and result keeps its prior value while status still
                // reads 1.
                response.result = data.getInt("newResultId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }


    /**
     * Builds a DPT request from a question count, package, user and any number of chapter and
     * topic selections.
     */
    public void getQuizDpt(int noOfQuestions, int packageId, String userId, List<String> chapterIdList, List<String> topicNoList, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user", userId);
            params.put("noOfQuestions", noOfQuestions + "");
            params.put("p_id", packageId + "");
            // Lists are flattened into indexed keys, so chapterIdList of 5 and 9 becomes
            // chapter[0]=5 and chapter[1]=9; an empty list adds no chapter keys, and a null list
            // throws and takes the error path.
            for (int i = 0; i < chapterIdList.size(); i++) {
                params.put("chapter[" + i + "]", chapterIdList.get(i));
            }
            // Topics use the same indexed-key scheme with their own counter starting at 0,
            // independent of the chapter count.
            for (int i = 0; i < topicNoList.size(); i++) {
                params.put("topic[" + i + "]", topicNoList.get(i));
            }
            webService.post("https://api.studyportal.example/", "quiz/getDpt", params, response -> onQuizDpt(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The generated DPT reply is parsed into TestInfoResponse.
     */
    private static void onQuizDpt(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, TestInfoResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Fetches one test result by id; unlike most calls, its handler is an instance method, because
     * parseTestResult is not static.
     */
    public void getTestResult(int testId, ResponseCallback callback) {
        try {
            // Captures the current instance so the lambda can call the instance handler; this has
            // the same effect as calling handleTestResult directly on this.
            StudentApi self = this;
            webService.get("https://api.studyportal.example/", "result/key/id/" + testId, response -> self.handleTestResult(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Two-step parse: Gson first builds the TestResultData tree, then parseTestResult fills
     * graphData or chapters by hand from the same body. The order matters, because the second step
     * writes into the object Gson created.
     */
    private void handleTestResult(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, TestResultData.class);
            // The cast is to the object just assigned, so parseTestResult mutates response.result
            // in place before the callback sees it.
            parseTestResult(response.rawBody, (TestResultData) response.result);
        }
        callback.onCallComplete(response);
    }

    // "graphData" arrives either as an object with class statistics or as an array of per-chapter results
    private void parseTestResult(String jsonString, TestResultData resultData) {
        // Any JSONException stops filling at that point and is only printed; fields already set,
        // or chapters already added, stay, so a partially filled result can reach the caller.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject data = jsonObject.getJSONObject("data");
            // data.get returns the value untyped, so the instanceof test below can choose between
            // the two shapes the server sends.
            Object graphDataObj = data.get("graphData");
            // The object shape carries class-wide figures: average class score, high and low
            // scores as ints, and class average and average time taken as strings.
            if (graphDataObj instanceof JSONObject) {
                JSONObject graphDataJson = (JSONObject) graphDataObj;
                // A fresh GraphData replaces whatever Gson placed in this field, so only the five
                // keys read below are populated.
                resultData.Data.graphData = new TestResultData.Data.GraphData();
                resultData.Data.graphData.avgClassScore = graphDataJson.getInt("avgClassScore");
                resultData.Data.graphData.highScore = graphDataJson.getInt("highScore");
                resultData.Data.graphData.lowScore = graphDataJson.getInt("lowScore");
                resultData.Data.graphData.classAvg = graphDataJson.getString("classAvg");
                resultData.Data.graphData.avgTimeTaken = graphDataJson.getString("avgTimeTaken");
            } else {
                // Any value that is not an object is cast to JSONArray, and a new chapters list
                // replaces any list Gson built, so chapters holds exactly one entry per array
                // element in server order.
                JSONArray graphDataJson = (JSONArray) graphDataObj;
                resultData.Data.chapters = new ArrayList<>();
                for (int i = 0; i < graphDataJson.length(); i++) {
                    TestResultData.Data.Chapters chapters = new TestResultData.Data.Chapters();
                    chapters.id = graphDataJson.getJSONObject(i).getInt("id");
                    chapters.chapterNumber = graphDataJson.getJSONObject(i).getInt("chapterNumber");
                    chapters.name = graphDataJson.getJSONObject(i).getString("name");
                    chapters.TotalRightQuestion = graphDataJson.getJSONObject(i).getInt("TotalRightQuestion");
                    chapters.TotalWrongQuestion = graphDataJson.getJSONObject(i).getInt("TotalWrongQuestion");
                    chapters.TotalUnansweredQuestion = graphDataJson.getJSONObject(i).getInt("TotalUnansweredQuestion");
                    chapters.TotalQuestion = graphDataJson.getJSONObject(i).getInt("TotalQuestion");
                    // org.json returns the text null from getString when the JSON value is null,
                    // so both an empty string and a JSON null map to 0; a mark such as 17 or "17"
                    // is read by getInt as 17.
                    if (TextUtils.isEmpty(graphDataJson.getJSONObject(i).getString("TotalMark")) || graphDataJson.getJSONObject(i).getString("TotalMark").equals("null"))
                        chapters.TotalMark = 0;
                    else
                        chapters.TotalMark = graphDataJson.getJSONObject(i).getInt("TotalMark");
                    // Percentage is kept as the raw string, so any formatting the server applies
                    // survives unchanged.
                    chapters.percentage = graphDataJson.getJSONObject(i).getString("percentage");
                    resultData.Data.chapters.add(chapters);
                }
            }
        } catch (JSONException e) {
            // Errors are swallowed here, so handleTestResult still delivers the response with
            // status 1 and whatever parsing completed.
            e.printStackTrace();
        }
    }


    /**
     * Reports how much of an asset the user has consumed. asset and percentage are concatenated
     * with empty strings, which turns a null into the text null rather than failing.
     */
    public void addContentUsage(String userId, String asset, int assetId, String percentage, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("asset", asset + "");
            params.put("assetId", assetId + "");
            // A percentage of exactly "0" omits the usage key, while "45" sends usage=45; a null
            // percentage throws here and the caller gets the error response.
            if (!percentage.equals("0")) {
                params.put("usage", percentage + "");
            }
            webService.post("https://api.studyportal.example/", "chapter/addContentUsage", params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    /**
     * Looks up stored usage for the same userId, asset and assetId triple that addContentUsage
     * records.
     */
    public void searchContentUsage(String userId, String asset, int assetId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("asset", asset + "");
            params.put("assetId", assetId + "");
            webService.post("https://api.studyportal.example/", "contentUsage/search", params, response -> onContentUsage(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Usage lookups are parsed into AssetUsageResponse on success.
     */
    private static void onContentUsage(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, AssetUsageResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Path carries the user first and then the id, the reverse of getQuizTimeTaken, so arguments
     * must be placed in the order each route expects.
     */
    public void getQuizProgress(String userId, String id, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "quiz/progress/user/" + userId + "/id/" + id, response -> onQuizProgress(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Progress replies are parsed into QuizResultResponse.
     */
    private static void onQuizProgress(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, QuizResultResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Fetches the time a user has spent on one quiz; here the id comes before the userId in the
     * path.
     */
    public void getQuizTimeTaken(String id, String userId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "quiz/timeTaken/id/" + id + "/userId/" + userId, response -> onQuizTimeTaken(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Bypasses Gson and reads a single field, so on success result is a String rather than a model
     * object.
     */
    private static void onQuizTimeTaken(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response.rawBody);
                JSONObject data = jsonObject.getJSONObject("data");
                // For a body like {"data":{"time_spent":"05:30"}} result becomes the string 05:30;
                // if the key is missing, the exception is printed and result is left as it was.
                response.result = data.getString("time_spent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }


    /**
     * Requests per-chapter progress for one user within one package, with both ids given as path
     * segments.
     */
    public void getChapterProgress(String userId, String packageId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "subject/progressChapterWise/userId/" + userId + "/packageId/" + packageId, response -> onChapterProgress(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Chapter-wise progress is parsed into PercentageListResponse.
     */
    private static void onChapterProgress(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, PercentageListResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Covers all of the user's subjects at once; only the user id is needed.
     */
    public void getSubjectProgress(String userId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/", "subject/progress/userId/" + userId, response -> onSubjectProgress(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The subject progress reply is parsed into ClassRankingResponse, so callers cast result to
     * that type for this call.
     */
    private static void onSubjectProgress(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, ClassRankingResponse.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Fetches ratings and reviews for several packages at once, sending each package id under an
     * indexed key, so an array of 11 and 14 gives packageId[0]=11 and packageId[1]=14.
     */
    public void getReviewRatings(int userId, String[] packageId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < packageId.length; i++) {
                params.put("packageId[" + i + "]", packageId[i] + "");
            }
            // Requests at most 50 entries per call, a fixed limit the caller cannot change.
            params.put("limit", "50");
            params.put("userId", userId + "");
            webService.post("https://api.studyportal.example/", "package/reviewRatingSB", params, response -> onReviewRatings(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Review lists are parsed into ReviewList for status 1.
     */
    private static void onReviewRatings(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, ReviewList.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Records or changes a rating for the packages of one order; the action string selects the
     * server behaviour, and the rating value only matters for creation.
     */
    public void rateSubjectPackage(int orderId, String[] packageId, String userId, String action, int rating, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId + "");
            params.put("action", action + "");
            // The rating is added only when action is exactly create, so other actions send no
            // rating even if one is passed; a null action throws and takes the error path.
            if (action.equals("create"))
                params.put("rating", rating + "");
            params.put("orderId", orderId + "");
            for (int i = 0; i < packageId.length; i++) {
                params.put("packageId[" + i + "]", packageId[i] + "");
            }
            webService.post("https://api.studyportal.example/", "package/ratingSB", params, response -> onRatingSaved(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Unlike the other handlers, this one does not check response.status: it always parses rawBody
     * and reads a top-level boolean status into result.
     */
    private static void onRatingSaved(ResponseCallback callback, ApiResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(response.rawBody);
            // For a body like {"status":true}, result becomes Boolean true; a missing or
            // non-boolean status is printed and leaves result unchanged.
            response.result = jsonObject.getBoolean("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onCallComplete(response);
    }


    /**
     * Submits a text review for the packages of one order, using the same indexed packageId keys
     * as the rating calls; the raw response is returned unparsed.
     */
    public void reviewPackage(int orderId, String[] packageId, String userId, String review, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < packageId.length; i++) {
                params.put("packageId[" + i + "]", packageId[i] + "");
            }
            params.put("userId", userId + "");
            params.put("review", review + "");
            params.put("orderId", orderId + "");
            webService.post("https://api.studyportal.example/", "package/reviewSB", params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    /**
     * Asks the server to build a chapter MCQ test for one chapter of a package, capped at a fixed
     * 25 questions.
     */
    public void getChapterMcq(String chapterId, String userId, String packageId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("limit", "25");
            params.put("userId", userId);
            params.put("pid", packageId);
            params.put("cid", chapterId);
            webService.post("https://api.studyportal.example/", "quiz/createChapterMCQ", params, response -> onChapterMcq(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Chapter MCQ tests are parsed into CetChapterTest.
     */
    private static void onChapterMcq(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, CetChapterTest.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Builds a test over the whole package instead of one chapter, so no cid is sent and the limit
     * is raised to 100.
     */
    public void generateSubjectMcq(String userId, String packageId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("limit", "100");
            params.put("userId", userId);
            params.put("pid", packageId);
            webService.post("https://api.studyportal.example/", "quiz/generateSubjectMCQ", params, response -> onSubjectMcq(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Shares CetChapterTest with the chapter variant, so the same test screen can consume either
     * result.
     */
    private static void onSubjectMcq(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, CetChapterTest.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Requests subject-level analysis for a user and package, sent as two form fields.
     */
    public void getSubjectAnalysisCet(String userId, String packageId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("packageId", packageId);
            webService.post("https://api.studyportal.example/", "result/subjectAnalysisCET", params, response -> onSubjectAnalysisCet(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Analysis replies are parsed into Chapter_Analitics.
     */
    private static void onSubjectAnalysisCet(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, Chapter_Analitics.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Posts the same two fields as getSubjectAnalysisCet but to result/subjectCET, which returns a
     * different summary.
     */
    public void getSubjectCet(String userId, String packageId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("packageId", packageId);
            webService.post("https://api.studyportal.example/", "result/subjectCET", params, response -> onSubjectCet(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Subject summaries are parsed into SubjectCET.
     */
    private static void onSubjectCet(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, SubjectCET.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Same parameters as getSubjectCet against the result/subjectMQP route.
     */
    public void getSubjectMqp(String userId, String packageId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("packageId", packageId);
            webService.post("https://api.studyportal.example/", "result/subjectMQP", params, response -> onSubjectMqp(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The MQP reply reuses the SubjectCET model, so both summaries can be shown by the same UI
     * code.
     */
    private static void onSubjectMqp(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, SubjectCET.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Adds a quiz type to the user and package fields; the int is sent as its decimal string under
     * quizType.
     */
    public void getSubjectCtmqp(String userId, String packageId, int QuizType, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("packageId", packageId);
            params.put("quizType", QuizType + "");
            webService.post("https://api.studyportal.example/", "result/getSubjectCTMQP", params, response -> onSubjectCtmqp(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The reply is parsed into StrongWeakAreas for status 1.
     */
    private static void onSubjectCtmqp(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, StrongWeakAreas.class);
        }
        callback.onCallComplete(response);
    }


    /**
     * Like getUserActivity, the route and its trailing question mark sit in the base argument, and
     * the path argument holds only the userId pair.
     */
    public void getUserProducts(String userId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/user/product?", "userId=" + userId, response -> onUserProducts(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Product counts are parsed into ProductCountResponse; every other status is passed through
     * unchanged.
     */
    private static void onUserProducts(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, ProductCountResponse.class);
        }
        callback.onCallComplete(response);
    }
}
