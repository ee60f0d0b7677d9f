/*
 * Wraps the app's ApiClient for the evaluator screens. Each public method turns its arguments into
 * a parameter string or a form map, sends a GET or POST, and hands the reply to the caller's
 * ResponseCallback. Read calls send the reply through a private static parser, which, for status
 * 1, deserializes rawBody with Gson into the matching model and stores it in response.result
 * before passing the same ApiResponse on. Write calls forward the reply unchanged. Every public
 * method catches exceptions thrown while building or sending the request and reports them through
 * the same callback as a status 0 response.
 */
package com.dalverix.studybuddy.evaluator.api;

import android.content.Context;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDashboardDetailsDataModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDataModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorPaperHistoryModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorReEvaluateListDataModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorSubmissionsDataModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorWorkHistoryModel;
import com.dalverix.studybuddy.evaluator.model.MyWorkHistoryChild;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class EvaluatorApi {
    private final ApiClient webService;
    /**
     * Used to read the internal server error text in each catch block; it is also handed to
     * ApiClient.getInstance.
     */
    private final Context context;

    public EvaluatorApi(Context context) {
        this.context = context;
        webService = ApiClient.getInstance(context);
    }

    public void getInstituteQuePapers(int userId, ResponseCallback callback) {
        try {
            // The parameter string is "user=" plus the id, so userId 42 gives user=42.
            webService.get("https://api.studyportal.example/EvaluatorInstitutesStandardSubjectMap/instituteQuePaper?", "user=" + userId, response -> parseInstituteQuePapers(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * When Gson fails, the error is only printed, and the callback still receives status 1 with
     * result not set by this method, so callers should check result before casting. Replies with
     * any other status are passed on unparsed.
     */
    private static void parseInstituteQuePapers(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                EvaluatorDataModel dataModel = new Gson().fromJson(response.rawBody, EvaluatorDataModel.class);
                response.result = dataModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getSubmissions(int userId, int evaluatorTypeAssesmentId, int assesmentId, ResponseCallback callback) {
        try {
            // The three values are joined with &, so userId 3, evaluatorTypeAssesmentId 8 and
            // assesmentId 2 give evaluatorId=3&id=8&examTypeId=2.
            webService.get("https://api.studyportal.example/EvaluatorAssessmentMap/getSubmissions?", "evaluatorId=" + userId + "&id=" + evaluatorTypeAssesmentId + "&examTypeId=" + assesmentId, response -> parseSubmissions(callback, response));

        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Same pattern as parseInstituteQuePapers, producing an EvaluatorSubmissionsDataModel.
     */
    private static void parseSubmissions(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                EvaluatorSubmissionsDataModel dataModel = new Gson().fromJson(response.rawBody, EvaluatorSubmissionsDataModel.class);
                response.result = dataModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void addEvaluatorAssessment(String evaluatorId, String assessmentId, String correctionId, ResponseCallback callback) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("evaluatorId", evaluatorId);
            map.put("assessmentId", assessmentId);
            // The correctionId argument is sent under the studentId key.
            map.put("studentId", correctionId);
            // Delivering Request Body parameters
            webService.post("https://api.studyportal.example/", "EvaluatorAssessmentMap/add", map, response -> forwardAddResponse(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * No parsing happens, so response.result holds whatever ApiClient put there.
     */
    private static void forwardAddResponse(ResponseCallback callback, ApiResponse response) {
        callback.onCallComplete(response);
    }

    public void getDashboardStatics(int userId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/EvaluatorInstitutesStandardSubjectMap/getStatics?", "user=" + userId, response -> parseDashboardStatics(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * For status 1, rawBody becomes an EvaluatorDashboardDetailsDataModel; a parse failure is
     * printed and the reply is still forwarded.
     */
    private static void parseDashboardStatics(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                EvaluatorDashboardDetailsDataModel detailsDataModel = new Gson().fromJson(response.rawBody, EvaluatorDashboardDetailsDataModel.class);
                response.result = detailsDataModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getEvaluatorWorkHistory(int userId, int limit, ResponseCallback callback) {
        try {
            String urlParams = "user=" + userId;

            // A limit of 0 means no limit parameter is sent. userId 7 with limit 0 sends user=7,
            // while limit 5 sends user=7&limit=5.
            if (limit != 0) {
                urlParams = urlParams + "&limit=" + limit;
            }
            webService.get("https://api.studyportal.example/EvaluatorInstitutesStandardSubjectMap/getEvaluaterWorkHistory?", urlParams, response -> parseWorkHistory(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Uses the same model type as parseWorkHistoryByPeriod, because both requests go to the same
     * work-history path.
     */
    private static void parseWorkHistory(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                EvaluatorWorkHistoryModel detailsDataModel = new Gson().fromJson(response.rawBody, EvaluatorWorkHistoryModel.class);
                response.result = detailsDataModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }


    public void getPaperWiseHistory(int userId, ResponseCallback callback) {
        try {
            webService.get("https://api.studyportal.example/EvaluatorInstitutesStandardSubjectMap/getPaperWiseHistory?", "user=" + userId, response -> parsePaperWiseHistory(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * For status 1, rawBody becomes an EvaluatorPaperHistoryModel; otherwise the reply goes on
     * unchanged.
     */
    private static void parsePaperWiseHistory(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                EvaluatorPaperHistoryModel detailsDataModel = new Gson().fromJson(response.rawBody, EvaluatorPaperHistoryModel.class);
                response.result = detailsDataModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getQuestionPapersByDate(int userId, String selectedDate, ResponseCallback callback) {
        try {
            // selectedDate is appended exactly as given, so its format must match what the server
            // expects. The reply is parsed into MyWorkHistoryChild.
            webService.get("https://api.studyportal.example/EvaluatorInstitutesStandardSubjectMap/getQuestionPapersBasedOnDate?", "user=" + userId + "&selectedDate=" + selectedDate, response -> parseMyWorkHistoryChild(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    private static void parseMyWorkHistoryChild(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                MyWorkHistoryChild model = new Gson().fromJson(response.rawBody, MyWorkHistoryChild.class);
                response.result = model;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getEvaluatorWorkHistoryByPeriod(int userId, String selectedPeriod, ResponseCallback callback) {
        try {
            // Same path as getEvaluatorWorkHistory, but filtered by selectedPeriod instead of
            // limit, and no limit is sent.
            webService.get("https://api.studyportal.example/EvaluatorInstitutesStandardSubjectMap/getEvaluaterWorkHistory?", "user=" + userId + "&selectedPeriod=" + selectedPeriod, response -> parseWorkHistoryByPeriod(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }


    private static void parseWorkHistoryByPeriod(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                EvaluatorWorkHistoryModel detailsDataModel = new Gson().fromJson(response.rawBody, EvaluatorWorkHistoryModel.class);
                response.result = detailsDataModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void saveSessionStart(int userId, int userTypeId, String sessionStartTime, ResponseCallback callback) {
        try {
            HashMap<String, String> map = new HashMap<>();
            // The int arguments become strings with + "" because the form map holds only strings.
            // This start request posts to the same path as saveSessionStop but omits the stop
            // time, time difference and history id.
            map.put("userId", userId + "");
            map.put("userTypeId", userTypeId + "");
            map.put("sessionStartTime", sessionStartTime);

            // Delivering Request Body parameters
            webService.post("https://api.studyportal.example/", "EvaluationSessionHistory/saveEvaluationSessionHistory", map, response -> forwardSessionStartResponse(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Forwards the reply untouched; any id the server returns stays in the raw ApiResponse for the
     * caller to read.
     */
    private static void forwardSessionStartResponse(ResponseCallback callback, ApiResponse response) {
        callback.onCallComplete(response);
    }


    public void saveSessionStop(int userId, int userTypeId, String sessionStartTime, String sessionStopTime, String timeDifference, String sessionHistoryId, ResponseCallback callback) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId + "");
            map.put("userTypeId", userTypeId + "");
            map.put("sessionStartTime", sessionStartTime);
            map.put("sessionStopTime", sessionStopTime);
            map.put("timeDifference", timeDifference);
            // The history id ties this stop to an earlier session record. HashMap accepts null
            // values, so a null sessionHistoryId reaches ApiClient as is.
            map.put("evaluationSessionHistoryId", sessionHistoryId);

            // Delivering Request Body parameters
            webService.post("https://api.studyportal.example/", "EvaluationSessionHistory/saveEvaluationSessionHistory", map, response -> forwardSessionStopResponse(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Forwards the reply untouched. The activity's periodic reports and its end-session click both
     * arrive through this one path.
     */
    private static void forwardSessionStopResponse(ResponseCallback callback, ApiResponse response) {
        callback.onCallComplete(response);
    }

    public void getReEvaluations(int userId, ResponseCallback callback) {
        try {
            // This request sends the id under user_id, unlike the user key used by the other GET
            // calls here.
            webService.get("https://api.studyportal.example/EvaluatorInstitutesStandardSubjectMap/reEvaluations?", "user_id=" + userId, response -> parseReEvaluations(callback, response));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    private static void parseReEvaluations(ResponseCallback callback, ApiResponse response) {
        if (response.status == 1) {
            try {
                EvaluatorReEvaluateListDataModel dataModel = new Gson().fromJson(response.rawBody, EvaluatorReEvaluateListDataModel.class);
                response.result = dataModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void logReEvaluate(String reEvaluateSubmissionId, String evaluatorId, String examTypeId, ResponseCallback callback) {
        try {
            Map<String, String> map = new HashMap<>();
            // reEvaluateSubmissionId + "" turns a null id into the text null. examTypeId is sent
            // under user_type_id, and the callback is passed as a method reference, so nothing is
            // parsed.
            map.put("re_evaluation_submission_id", reEvaluateSubmissionId + "");
            map.put("initiated_by", evaluatorId);
            map.put("user_type_id", examTypeId);
            webService.post("https://api.studyportal.example/", "QuestionPaperReEvaluation/logReEvaluate", map, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }
}
