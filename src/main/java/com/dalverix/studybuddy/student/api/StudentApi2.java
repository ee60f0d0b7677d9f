/*
 * Sends student dashboard, badge, subject, group, report, marksheet and assessment queries through
 * one shared ApiClient and hands each reply to the caller's ResponseCallback. Every public method
 * follows the same path: it joins its arguments into a query string, calls apiClient.get with a
 * base address and that string, and in the reply handler parses the raw body into a model object
 * when status is 1, then invokes the callback. If starting the request throws, the method builds a
 * status 0 response carrying the localized internal server error text and reports that instead.
 * The only state is the client and the context, both set once in the constructor, so no request
 * depends on an earlier one.
 */
package com.dalverix.studybuddy.student.api;

import android.content.Context;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.model.AssessmentAnalytics;
import com.dalverix.studybuddy.student.model.AssessmentScore;
import com.dalverix.studybuddy.student.model.ChapterBadgeData;
import com.dalverix.studybuddy.student.model.ChapterErrorAnalysis;
import com.dalverix.studybuddy.student.model.ChapterMarksSheetData;
import com.dalverix.studybuddy.student.model.ErrorCountResponse;
import com.dalverix.studybuddy.student.model.GroupChapterData;
import com.dalverix.studybuddy.student.model.NewDashBoardGroups;
import com.dalverix.studybuddy.student.model.ReportCardData;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.dalverix.studybuddy.student.model.StudentRecentTests;
import com.dalverix.studybuddy.student.model.StudentStandardwiseBadges;
import com.dalverix.studybuddy.student.model.StudentSubjectList;
import com.dalverix.studybuddy.student.model.StudentUpComingTests;
import com.dalverix.studybuddy.student.model.UserBadgeDetails;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

/**
 * Student dashboard, report and assessment requests. Successful responses are
 * parsed into their model class before the callback is invoked.
 */
public class StudentApi2 {

    /**
     * The one client every request in this class goes through.
     */
    private final ApiClient apiClient;
    /**
     * Used only in the failure paths, to resolve the internal_server_error string resource for the
     * substitute response.
     */
    private final Context context;

    /**
     * The client is obtained from ApiClient.getInstance with the same context rather than built
     * here, so the context must be usable for both that lookup and later string lookups.
     */
    public StudentApi2(Context context) {
        this.apiClient = ApiClient.getInstance(context);
        this.context = context;
    }

    // ==================== Chapter Methods ====================

    public void fetchChaptersWithColorCodes(int standard, int subject, int semester, String groupId,
            int userId, int instituteId, ResponseCallback callback) {
        // The query is built by plain concatenation in the order standard, subject, semester,
        // groupId, studentId, instituteId; for example 9, 3, 1, "g7", user 42, institute 5 gives
        // standard=9&subject=3&semester=1&groupId=g7&studentId=42&instituteId=5. userId travels
        // under the studentId key, and a null groupId is written as the text null.
        try {
            // The base address ends in a question mark and the parameters go as a separate
            // argument; joining the two is left to ApiClient.get.
            apiClient.get(
                    "https://api.learning.example/chapter/getChaptersWithColorCodes?",
                    "standard=" + standard + "&subject=" + subject + "&semester=" + semester +
                            "&groupId=" + groupId + "&studentId=" + userId + "&instituteId=" + instituteId,
                    response -> {
                        // Only a status of 1 is parsed; any other status reaches the callback with
                        // result untouched by this handler.
                        if (response.status == 1) {
                            // A body that does not match GroupChapterData is only logged, and
                            // callback is still invoked with the response.
                            try {
                                // A fresh Gson reads rawBody into the model; if fromJson throws,
                                // the assignment never happens and result keeps whatever value it
                                // had before.
                                response.result = new Gson().fromJson(response.rawBody, GroupChapterData.class);
                            } catch (Exception ex) {
                                // The stack trace is the only record of a parse failure, so the
                                // caller can detect it only by result not holding a
                                // GroupChapterData.
                                ex.printStackTrace();
                            }
                        }
                        // Placed after the status check and parse attempt so the handler reports
                        // once for each reply it receives, whether parsing worked or not.
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            // Catches exceptions raised while starting the request, including from apiClient.get,
            // and turns them into a completion so the caller is not left waiting without a
            // callback.
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            // Only status and message are set on this substitute response, so callers should check
            // status before reading result.
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    // ==================== Badge Methods ====================

    public void fetchOverallPercent(int instituteId, int userId, ResponseCallback callback) {
        try {
            // Sends instituteId then userId; a successful body is read as
            // StudentStandardwiseBadges.
            apiClient.get(
                    "https://api.learning.example/Assessment/studentOverAllPercent?",
                    "instituteId=" + instituteId + "&userId=" + userId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, StudentStandardwiseBadges.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The percentage arrives as text and goes into user_percentage exactly as given, so its
     * formatting is whatever the caller produced; a successful body becomes UserBadgeDetails.
     */
    public void fetchUserBadgeDetails(String percentage, int instituteId, ResponseCallback callback) {
        try {
            apiClient.get(
                    "https://api.learning.example/UserBadgeDetails/detail?",
                    "user_percentage=" + percentage + "&instituteId=" + instituteId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, UserBadgeDetails.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    // ==================== Subject Methods ====================

    public void fetchSubjectsWithDetails(int instituteId, int userId, ResponseCallback callback) {
        try {
            // These are the only parameters in this class that add a constant:
            // AppConstants.PRODUCT_ID follows the caller's values, so institute 5 and user 42 give
            // instituteId=5&userId=42&productId= followed by that constant.
            String params = "instituteId=" + instituteId + "&userId=" + userId +
                    "&productId=" + AppConstants.PRODUCT_ID;

            apiClient.get(
                    "https://api.learning.example/InstituteGroup/subjectsWithDetails?",
                    params,
                    response -> {
                        if (response.status == 1) {
                            try {
                                // A successful body is read as StudentSubjectList.
                                response.result = new Gson().fromJson(response.rawBody, StudentSubjectList.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    // ==================== Group Methods ====================

    public void fetchGroupInfo(int userId, int standard, int subjectId, int instituteId,
            ResponseCallback callback) {
        try {
            // The keys follow a different order from the arguments: userId, subjectId,
            // instituteId, then the standard argument under standardId; a successful body is read
            // as NewDashBoardGroups.
            apiClient.get(
                    "https://api.learning.example/InstituteGroup/getGroupInfo?",
                    "userId=" + userId + "&subjectId=" + subjectId + "&instituteId=" + instituteId +
                            "&standardId=" + standard,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, NewDashBoardGroups.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    // ==================== Report Methods ====================

    public void fetchOverallBreakUp(int userId, String groupId, ResponseCallback callback) {
        try {
            // Sends userId and the String groupId; a successful body is read as ReportCardData.
            apiClient.get(
                    "https://api.learning.example/Analytical/overallBreakUp?",
                    "userId=" + userId + "&groupId=" + groupId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, ReportCardData.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The assessType argument is what gets sent under the chapterId key, as no separate chapter
     * argument exists; institute 5, student 42, group "g7" and assessType 2 give
     * instituteId=5&studentId=42&chapterId=2&groupId=g7, and success yields ChapterBadgeData.
     */
    public void fetchChapterAvgPercentDetail(int instituteId, int studentId, String groupId,
            int assessType, ResponseCallback callback) {
        try {
            apiClient.get(
                    "https://api.learning.example/assessment/studentChapterAvgPercentDetail?",
                    "instituteId=" + instituteId + "&studentId=" + studentId +
                            "&chapterId=" + assessType + "&groupId=" + groupId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, ChapterBadgeData.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    // ==================== Marksheet Methods ====================

    public void fetchStudentChapterMarksheet(String chapterId, int userId, String groupId,
            ResponseCallback callback) {
        try {
            // The chapter key is spelled chapterid in lower case here and in the error analysis
            // request, while the assessment requests use chapterId; the chapter is passed as a
            // String, not an int.
            apiClient.get(
                    "https://api.learning.example/chapter/getStudentChapterMarksheet?",
                    "chapterid=" + chapterId + "&userId=" + userId + "&groupId=" + groupId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                // A successful body is read as ChapterMarksSheetData.
                                response.result = new Gson().fromJson(response.rawBody, ChapterMarksSheetData.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Takes the same three arguments as fetchStudentChapterMarksheet and sends them under the same
     * keys, so both can be issued for one chapter with identical inputs.
     */
    public void fetchStudentErrorAnalysis(String chapterId, int userId, String groupId,
            ResponseCallback callback) {
        try {
            // errorRecordsLimit is fixed to all, so this method offers no way to ask for a limited
            // number of error records; a successful body is read as ChapterErrorAnalysis.
            apiClient.get(
                    "https://api.learning.example/chapter/getStudentErrorAnalysis?",
                    "chapterid=" + chapterId + "&userId=" + userId + "&groupId=" + groupId +
                            "&errorRecordsLimit=all",
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, ChapterErrorAnalysis.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    // ==================== Assessment Methods ====================

    public void fetchStudentGroupAssessment(int userId, String groupId, ResponseCallback callback) {
        try {
            // Sends userId and groupId only; the body is read as StudentGroupAssesmentData, the
            // same model fetchStudentGroupChapAssessment produces.
            apiClient.get(
                    "https://api.learning.example/assessment/getStudentGroupAssessment?",
                    "userId=" + userId + "&groupId=" + groupId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, StudentGroupAssesmentData.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Same request shape and model as fetchStudentGroupAssessment with an int chapterId appended,
     * so callers of both can read result as StudentGroupAssesmentData.
     */
    public void fetchStudentGroupChapAssessment(int userId, String groupId, int chapterId,
            ResponseCallback callback) {
        try {
            apiClient.get(
                    "https://api.learning.example/assessment/getStudentGroupChapAssessment?",
                    "userId=" + userId + "&groupId=" + groupId + "&chapterId=" + chapterId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, StudentGroupAssesmentData.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void fetchUserRecentTests(int userId, int instituteId, ResponseCallback callback) {
        try {
            // Sends userId then instituteId; a successful body is read as StudentRecentTests.
            apiClient.get(
                    "https://api.learning.example/Assessment/getUserRecentTest?",
                    "userId=" + userId + "&instituteId=" + instituteId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, StudentRecentTests.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    // ==================== Results Methods ====================

    public void fetchStudentResultAvgDetail(int assessId, int groupId, int userId,
            ResponseCallback callback) {
        try {
            // assessId is sent as questionPaperId and userId as studentId; groupId is an int here,
            // unlike the String group IDs of the chapter and report requests, and success yields
            // AssessmentScore.
            apiClient.get(
                    "https://api.learning.example/assessment/studentResultAvgDetail?",
                    "questionPaperId=" + assessId + "&groupId=" + groupId + "&studentId=" + userId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, AssessmentScore.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void fetchStudentPerformanceSummary(int assessId, int userId, ResponseCallback callback) {
        try {
            // Uses the snake_case keys assessment_id and user_id, so assessment 11 and user 42
            // give assessment_id=11&user_id=42; a successful body is read as ErrorCountResponse.
            apiClient.get(
                    "https://api.learning.example/assessment/getStudentPerformanceSummary?",
                    "assessment_id=" + assessId + "&user_id=" + userId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, ErrorCountResponse.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void fetchStudentAssessmentAnalytics(int assessId, int userId, int groupId,
            ResponseCallback callback) {
        try {
            // Same snake_case keys as fetchStudentPerformanceSummary plus group_id, so assessment
            // 11, user 42 and group 3 give assessment_id=11&user_id=42&group_id=3, parsed into
            // AssessmentAnalytics.
            apiClient.get(
                    "https://api.learning.example/assessment/getStudentAssessmentAnalytics?",
                    "assessment_id=" + assessId + "&user_id=" + userId + "&group_id=" + groupId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, AssessmentAnalytics.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Counterpart of fetchUserRecentTests with the same userId and instituteId query; a successful
     * body is read as StudentUpComingTests.
     */
    public void fetchUserUpcomingTests(int userId, int instituteId, ResponseCallback callback) {
        try {
            apiClient.get(
                    "https://api.learning.example/assessment/getUserUpcomingTest?",
                    "userId=" + userId + "&instituteId=" + instituteId,
                    response -> {
                        if (response.status == 1) {
                            try {
                                response.result = new Gson().fromJson(response.rawBody, StudentUpComingTests.class);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }
}
