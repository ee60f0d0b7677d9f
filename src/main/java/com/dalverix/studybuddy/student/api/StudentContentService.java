/*
 * Wraps the content endpoints: GET requests for the board list, package detail and package key,
 * and POST form requests for course search, trial orders, question paper packs and free packs.
 * When a reply's status is 1 it becomes a model in response.result, by Gson, by a hand-written
 * org.json walk for package detail, or by filtering the decoded board list. The same ApiResponse
 * then goes to the caller's callback. tryStandard, requestMhtcetStandard and trySubject pass the
 * reply on without parsing it. Most methods turn an exception thrown while issuing the request
 * into a status-0 response carrying the localized internal error message. loadStandardBoard has no
 * such guard, so such an exception reaches its caller.
 */
package com.dalverix.studybuddy.student.api;

import android.content.Context;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.model.BoardData;
import com.dalverix.studybuddy.student.model.ComboDetailData;
import com.dalverix.studybuddy.student.model.CourseDetailData;
import com.dalverix.studybuddy.student.model.Course_data;
import com.dalverix.studybuddy.student.model.FreePackResponse;
import com.dalverix.studybuddy.student.model.QuestionPaperPack;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles boards, package and course details, course search,
 * trial orders, question paper packs and free packs.
 */
public class StudentContentService {

    private static final String BASE_ROOT = "https://api.example/";

    private final ApiClient apiClient;
    private final Context context;
    /**
     * Builds the single query parameter for the package endpoints; packageId 7 gives "id=7".
     */
    private final String idQueryPrefix = "id=";

    public StudentContentService(Context context) {
        this.apiClient = ApiClient.getInstance(context);
        this.context = context;
    }

    /**
     * The request carries an empty query string; on status 1 the board list is filtered before the
     * callback runs.
     */
    public void loadStandardBoard(int standardId, ResponseCallback callback) {
        apiClient.get(BASE_ROOT + "board/standardSB", "",
                response -> {
                    if (response.status == 1) {
                        filterBoardData(response);
                    }
                    callback.onCallComplete(response);
                });
    }

    /**
     * The reply is parsed field by field in parseCourseDetail rather than mapped by Gson.
     */
    public void getPackageDetail(int packageId, ResponseCallback callback) {
        try {
            String param = idQueryPrefix + packageId;
            apiClient.get(BASE_ROOT + "package/detail?", param,
                    response -> {
                        if (response.status == 1) {
                            parseCourseDetail(response);
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * On status 1 the body is mapped to ComboDetailData by parseComboDetail.
     */
    public void getPackageKey(int packageId, ResponseCallback callback) {
        try {
            String param = idQueryPrefix + packageId;
            apiClient.get(BASE_ROOT + "package/key?", param,
                    response -> {
                        if (response.status == 1) {
                            parseComboDetail(response);
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * Gson errors are not caught here, so they propagate to the code that invoked the response
     * lambda.
     */
    private void parseComboDetail(ApiResponse response) {
        response.result = new Gson().fromJson(response.rawBody, ComboDetailData.class);
    }

    /**
     * Walks the "data" array so that each element becomes a ChapterData holding its Topics; two
     * chapters with three topics each give two chapters of three topics. Any missing key or wrong
     * type throws JSONException, and then result is never assigned, so one bad entry discards the
     * whole list.
     */
    private void parseCourseDetail(ApiResponse response) {
        CourseDetailData courseData = new CourseDetailData();
        try {
            JSONObject json = new JSONObject(response.rawBody);
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                CourseDetailData.ChapterData chapter = new CourseDetailData.ChapterData();
                chapter.setId(array.getJSONObject(i).getInt("id"));
                chapter.setName(array.getJSONObject(i).getString("name"));
                chapter.setNumber(array.getJSONObject(i).getInt("number"));
                chapter.setSubjectId(array.getJSONObject(i).getString("subject_id"));
                chapter.setStandardId(array.getJSONObject(i).getString("standard_id"));
                chapter.setVideos(array.getJSONObject(i).getInt("videos"));
                chapter.setNotes(array.getJSONObject(i).getInt("notes"));
                chapter.setQuizes(array.getJSONObject(i).getInt("quizes"));

                // Each chapter must carry a "topics" array, even an empty one, or parsing stops
                // for the whole response.
                JSONArray topicArray = array.getJSONObject(i).getJSONArray("topics");
                for (int j = 0; j < topicArray.length(); j++) {
                    CourseDetailData.Topics topic = new CourseDetailData.Topics();
                    topic.setId(topicArray.getJSONObject(j).getInt("id"));
                    topic.setName(topicArray.getJSONObject(j).getString("name"));
                    topic.setNumber(topicArray.getJSONObject(j).getInt("number"));
                    topic.setParentId(topicArray.getJSONObject(j).getString("parent_id"));
                    topic.setChapterId(topicArray.getJSONObject(j).getString("chapter_id"));
                    chapter.getTopics().add(topic);
                }
                courseData.getChapters().add(chapter);
            }
            // Assigned only after every chapter has parsed, so callers never see a partly filled
            // CourseDetailData.
            response.result = courseData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is URL-decoded as UTF-8 before parsing, so percent escapes and '+' become plain
     * characters. A filtered copy is stored only when the status flag is true and data is
     * non-null; otherwise result stays unassigned.
     */
    private void filterBoardData(ApiResponse response) {
        try {
            String decoded = URLDecoder.decode(response.rawBody, "UTF-8");
            BoardData fullResult = new Gson().fromJson(decoded, BoardData.class);
            if (fullResult != null && fullResult.status && fullResult.data != null) {
                BoardData filtered = new BoardData();
                filtered.status = fullResult.status;
                filtered.data = new BoardData.Data();
                // A fresh list, so the filtered copy does not share its board list with
                // fullResult.
                filtered.data.board = new ArrayList<>();

                // Only the board with id 2 is kept
                for (int i = 0; i < fullResult.data.board.size(); i++) {
                    // For board ids [1, 2, 3] the filtered list holds only the entry with id 2.
                    if (fullResult.data.board.get(i).id == 2) {
                        filtered.data.board.add(fullResult.data.board.get(i));
                    }
                }
                response.result = filtered;
            }
        } catch (UnsupportedEncodingException e) {
            // Both catches only print; a null board list inside data throws here and also leaves
            // result unassigned.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent as a form post with standardId under "grade"; boardId 1, mediumId 2 and standardId 10
     * give board=1, medium=2, grade=10.
     */
    public void searchCourseData(int boardId, final int mediumId, final int standardId,
                                 final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("board", "" + boardId);
            params.put("medium", "" + mediumId);
            params.put("grade", "" + standardId);

            apiClient.post(BASE_ROOT, "search/getData", params,
                    response -> handleCourseData(callback, response));
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * A Gson failure is printed and result stays unassigned; the callback runs in every case.
     */
    private static void handleCourseData(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                String body = response.rawBody;
                Course_data courseData = new Gson().fromJson(body, Course_data.class);
                response.result = courseData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * orderFrom is always "M"; the reply goes to the callback unparsed, so result is whatever
     * ApiClient set.
     */
    public void tryStandard(int standardId, String userId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("standard", "" + standardId);
            params.put("user", userId);
            params.put("orderFrom", "M");

            apiClient.post(BASE_ROOT, "standard/try", params, callback::onCallComplete);
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * Same form as tryStandard but without orderFrom; the reply is passed on unparsed.
     */
    public void requestMhtcetStandard(int standardId, String userId, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("standard", "" + standardId);
            params.put("user", userId);

            apiClient.post(BASE_ROOT, "standard/mhtcet", params, callback::onCallComplete);
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * Adds subject and semester to the trial form; for example semNumber 2 is sent as
     * "semester=2".
     */
    public void trySubject(int subjectId, int standardId, String userId,
                           int semNumber, ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("standard", "" + standardId);
            params.put("user", userId);
            params.put("subject", "" + subjectId);
            params.put("orderFrom", "M");
            params.put("semester", "" + semNumber);

            apiClient.post(BASE_ROOT, "subject/try", params, callback::onCallComplete);
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * Each id becomes an indexed key, so ["a", "b"] gives order_id[0]=a and order_id[1]=b, and an
     * empty list adds none. The HashMap keeps no order, so the index inside each key is what
     * records position.
     */
    public void getQuestionPaperPack(final String packageId, final ArrayList<String> videoIds,
                                     final String userId, final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("package_id", packageId);
            params.put("user_id", userId);
            params.put("product_id", "" + AppConstants.APP_PRODUCT_ID);

            for (int i = 0; i < videoIds.size(); i++) {
                params.put("order_id[" + i + "]", videoIds.get(i));
            }

            apiClient.post(BASE_ROOT, "questionPaper/getQuestionPaperPack", params,
                    response -> handleQuestionPaperPack(callback, response));
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * Gson errors are not caught here and propagate out of the response lambda.
     */
    private static void handleQuestionPaperPack(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, QuestionPaperPack.class);
        }
        callback.onCallComplete(response);
    }

    /**
     * The form keys differ from the parameter names: marksParam goes as "id", easy as "marks",
     * intermediate as "quantity", hard as "generatedQuantity" and timeParam as "chapters".
     */
    public void generateQuestionPaperPack(final String marksParam, final String easy,
                                          final String intermediate,
                                          final String hard,
                                          final String timeParam,
                                          final String userId, final String packageId,
                                          final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", marksParam);
            params.put("marks", easy);
            params.put("quantity", intermediate);
            params.put("generatedQuantity", hard);
            params.put("chapters", timeParam);
            params.put("user_id", userId);
            params.put("package_id", packageId);
            params.put("product_id", "" + AppConstants.APP_PRODUCT_ID);

            apiClient.post(BASE_ROOT, "questionPaper/generateQuestionPaperPack", params,
                    response -> handleGeneratedQuestionPaperPack(callback, response));
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * Parses into the same QuestionPaperPack type as getQuestionPaperPack, and Gson errors are
     * likewise not caught.
     */
    private static void handleGeneratedQuestionPaperPack(ResponseCallback callback,
                                                         ApiResponse response) {
        if (response.status == 1) {
            response.result = new Gson().fromJson(response.rawBody, QuestionPaperPack.class);
        }
        callback.onCallComplete(response);
    }

    /**
     * Both ids arrive as strings, so the "" + prefix only changes a null into the text "null".
     */
    public void getFreePack(final String standardId, final String userId,
                            final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("standard", "" + standardId);
            params.put("user", "" + userId);
            params.put("orderFrom", "M");

            apiClient.post(BASE_ROOT, "orders/freepack", params,
                    response -> handleFreePackResponse(callback, response));
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * On status 1 the body becomes a FreePackResponse; a parse error is printed and result stays
     * unassigned.
     */
    private static void handleFreePackResponse(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                String body = response.rawBody;
                FreePackResponse freePackResponse = new Gson().fromJson(body, FreePackResponse.class);
                response.result = freePackResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }
}
