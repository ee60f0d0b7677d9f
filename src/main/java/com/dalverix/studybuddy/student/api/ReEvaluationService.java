/*
 * Sends four GET requests for a student's assessment timeline, re-evaluation check, old result and
 * requested questions, and turns each reply into a model object. Each public method builds a query
 * string and passes it to the shared ApiClient together with a lambda that routes the reply to a
 * matching static handler. When the reply's status is 1, the handler uses Gson to parse rawBody
 * into a model and stores it in response.result, then hands the same ApiResponse to the caller's
 * callback. If issuing the request throws at once, the caller instead gets a new ApiResponse with
 * status 0 and the localized internal error message.
 */
package com.dalverix.studybuddy.student.api;

import android.content.Context;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.model.AnswerEvaluationResponse;
import com.dalverix.studybuddy.student.model.ReEvaluationResponse;
import com.dalverix.studybuddy.student.model.StudentReviewData;
import com.dalverix.studybuddy.teacher.model.TimelineData;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

/**
 * Handles the student assessment timeline, re-evaluation check,
 * old results and requested question flows.
 */
public class ReEvaluationService {

    /**
     * Each endpoint path is appended to this root, and the query string is passed to ApiClient as
     * a separate argument.
     */
    private static final String BASE_ROOT = "https://api.example/";

    private final ApiClient apiClient;
    /**
     * Kept only to resolve the internal error string when issuing a request throws.
     */
    private final Context context;

    public ReEvaluationService(Context context) {
        this.apiClient = ApiClient.getInstance(context);
        this.context = context;
    }

    /**
     * The values are concatenated as they are; instituteId 5, assessmentId 12 and userId "u1" give
     * "institute_id=5&assessment_id=12&user_id=u1".
     */
    public void getStudentAssessmentTimeline(int instituteId, int assessmentId, String userId,
                                             ResponseCallback callback) {
        try {
            apiClient.get(BASE_ROOT + "assessment/getStudentAssessmentTimeline?",
                    "institute_id=" + instituteId
                            + "&assessment_id=" + assessmentId
                            + "&user_id=" + userId,
                    response -> handleTimelineResponse(callback, response));
        } catch (Exception ex) {
            // This catch only covers exceptions thrown while the request is being issued; failures
            // reported later reach the lambda with whatever status ApiClient sets.
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * A Gson failure is only printed and result is not assigned, so callers must check result for
     * null even when status is 1.
     */
    private static void handleTimelineResponse(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, TimelineData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * The server expects snake_case keys here except the camelCase "instituteId", so keep each key
     * exactly as written.
     */
    public void checkReEvaluation(int assessmentId, String userId, int instituteId,
                                  ResponseCallback callback) {
        try {
            apiClient.get(BASE_ROOT + "QuestionPaperReEvaluation/check?",
                    "assessment_id=" + assessmentId + "&user_id=" + userId
                            + "&instituteId=" + instituteId,
                    response -> handleReEvaluationCheck(callback, response));
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * Follows the timeline handler, parsing into ReEvaluationResponse; a reply whose status is not
     * 1 is passed on unparsed.
     */
    private static void handleReEvaluationCheck(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, ReEvaluationResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * This endpoint uses camelCase keys, for example "studentId=s9&assessmentId=12".
     */
    public void getOldResult(String studentId, int assessmentId, ResponseCallback callback) {
        try {
            apiClient.get(BASE_ROOT + "QuestionPaperReEvaluation/oldResult?",
                    "studentId=" + studentId + "&assessmentId=" + assessmentId,
                    response -> handleOldResult(callback, response));
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * On status 1 the body becomes a StudentReviewData; a parse error leaves result unassigned.
     */
    private static void handleOldResult(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, StudentReviewData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    /**
     * paperId is sent under the key "questionPaperId".
     */
    public void getRequestedQuestions(int paperId, String studentId, ResponseCallback callback) {
        try {
            apiClient.get(BASE_ROOT + "QuestionPaperReEvaluation/requestedQuestions?",
                    "questionPaperId=" + paperId + "&studentId=" + studentId,
                    response -> handleRequestedQuestions(callback, response));
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse errResp = new ApiResponse();
            errResp.status = 0;
            errResp.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(errResp);
        }
    }

    /**
     * On status 1 the body becomes an AnswerEvaluationResponse; a parse error leaves result
     * unassigned.
     */
    private static void handleRequestedQuestions(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                response.result = new Gson().fromJson(response.rawBody, AnswerEvaluationResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }
}
