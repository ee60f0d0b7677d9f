/*
 * Fetches teacher and student performance analytics from a remote HTTP API and turns each JSON
 * reply into a typed model object. Each public method builds a parameter string and passes it,
 * with a fixed base address, to ApiClient.get. The parameter string is either key=value pairs
 * joined by '&' or slash-separated path segments. Along with it goes a lambda that forwards the
 * reply to a matching private static handler. The handler parses rawBody with Gson only when
 * status is 1, stores the model in result, and hands the same ApiResponse on to the caller's
 * ResponseCallback. If building or starting a request throws, the method instead reports a new
 * ApiResponse with status 0 and a localized error message, so a synchronous failure still reaches
 * the callback.
 */
package com.dalverix.studybuddy.teacher.service;

import android.content.Context;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.model.AnalyticStudentGroupListData;
import com.dalverix.studybuddy.student.model.AnalyticSubjectListData;
import com.dalverix.studybuddy.student.model.AnalyticUpcomingListData;
import com.dalverix.studybuddy.student.model.ChapterBadgeData;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupListData;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupWiseTestAndStudent;
import com.dalverix.studybuddy.teacher.model.AnalyticStudentListData;
import com.dalverix.studybuddy.teacher.model.AnalyticsAssessmentData;
import com.dalverix.studybuddy.teacher.model.AnalyticsChapterPerformance;
import com.dalverix.studybuddy.teacher.model.AnalyticsSubjectWiseData;
import com.dalverix.studybuddy.teacher.model.AnayticsStudentResultInfo;
import com.dalverix.studybuddy.teacher.model.AssessmentAnalyticsData;
import com.dalverix.studybuddy.teacher.model.AssessmentGroupIdData;
import com.dalverix.studybuddy.teacher.model.StudentAnalyticsResponse;
import com.dalverix.studybuddy.teacher.model.StudentChapterColorCode;
import com.dalverix.studybuddy.teacher.model.StudentInfoResponse;
import com.dalverix.studybuddy.teacher.model.TeacherAnalyticsDashBoardStatictis;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

/**
 * Keeps no per-request state: both fields are set once in the constructor, so one instance can
 * start several requests, each delivering to its own callback.
 */
public class TeacherAnalyticsService {
    /**
     * Comes from ApiClient.getInstance rather than being constructed here, so how clients are
     * shared between instances of this service is decided by that method.
     */
    private final ApiClient apiClient;
    /**
     * Read only in the catch blocks, to resolve the internal_server_error string; the static
     * response handlers cannot reach it.
     */
    private final Context context;

    /**
     * The context must stay usable after construction, because a request that fails to start reads
     * a string resource from it.
     */
    public TeacherAnalyticsService(Context context) {
        this.apiClient = ApiClient.getInstance(context);
        this.context = context;
    }

    //get student info
    public void getStudentInfo(int instituteId,int groupId,String studentId,ResponseCallback callback){
        try {
            // Query-string style: instituteId 3, groupId 7 and studentId "42" give
            // instituteId=3&groupId=7&studentId=42, passed separately from a base address that
            // already ends in '?'.
            String params  = "instituteId="+instituteId
                    +"&groupId="+groupId
                    +"&studentId="+studentId;
            apiClient.get("https://api.school.example/InstituteGroupStudentMap/getStudentInfo?"
                    , params
                    , response -> onStudentInfoResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            // A fresh ApiResponse is built here rather than reusing anything from the call, and
            // status 0 means the handler-style parsing never happens for it; the caller sees only
            // the localized message.
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }


    }
    /**
     * Only status 1 is treated as a parseable body; any other status reaches the callback
     * unchanged. fromJson is not wrapped in a try here, so a body that fails to parse throws out
     * of this method before the callback line.
     */
    private static void onStudentInfoResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
                response.result =  new Gson().fromJson(response.rawBody, StudentInfoResponse.class);
        }
        callback.onCallComplete(response);

    }
    //get student chapter color
    public void getStudentChapterColorCode(int groupId,int studentId,String chapterId,int instituteId,ResponseCallback callback){
        try {
            // chapterId is appended as is, with no key or '&' before it, so whatever key and
            // separator it needs must already be in the string; for example "&chapterId=9" with
            // groupId 2, studentId 5 and instituteId 3 gives
            // groupId=2&studentId=5&instituteId=3&chapterId=9.
            String params  = "groupId="+groupId
                    +"&studentId="+studentId
                    +"&instituteId="+instituteId
                    +chapterId;
            apiClient.get("https://api.school.example/chapter/getstudentChapterAvgColorcode?"
                    , params
                    , response -> onStudentChapterColorCodeResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }


    }
    /**
     * Same flow as onStudentInfoResponse: on status 1 the body becomes a StudentChapterColorCode,
     * and a parse failure is not caught here.
     */
    private static void onStudentChapterColorCodeResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            response.result = new Gson().fromJson(response.rawBody, StudentChapterColorCode.class);
        }
        callback.onCallComplete(response);



    }
    //get questionPaper Analytics
    public void getQuestionPaperAnalytics(String chapterId,int groupId,String studentId,ResponseCallback callback){
        try {
            // The server keys differ from the parameter names: chapterId goes out under the
            // lowercase key chapterid and studentId under userId, so renaming the keys to match
            // the Java names would change the request.
            String params  = "chapterid="+chapterId
                    +"&groupId="+groupId
                    +"&userId="+studentId;
            apiClient.get("https://api.school.example/QuestionPaper/anlytics?"
                    , params
                    , response -> onQuestionPaperAnalyticsResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }


    }
    /**
     * On status 1 the body is read as StudentAnalyticsResponse; as in the two handlers above, a
     * parse exception escapes before the callback runs.
     */
    private static void onQuestionPaperAnalyticsResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            response.result = new Gson().fromJson(response.rawBody, StudentAnalyticsResponse.class);
        }
        callback.onCallComplete(response);



    }
    /**
     * chapterId is an int here, whereas the other chapter requests in this class take it as a
     * String; both end up as text in the query.
     */
    public void getStudentChapterAvgPercentDetail(int instituteId, int chapterId, int groupId, String studentId, ResponseCallback callback){
        try {
            String params  = "instituteId="+instituteId
                    +"&chapterId="+chapterId
                    +"&groupId="+groupId
                    +"&studentId="+studentId;

            // Replies go to onChapterBadgeResponse, which parses into ChapterBadgeData from the
            // student model package rather than a teacher model.
            apiClient.get("https://api.school.example/assessment/studentChapterAvgPercentDetail?"
                    , params
                    , response -> onChapterBadgeResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Like the earlier handlers, status 1 triggers parsing and no exception from fromJson is
     * caught.
     */
    private static void onChapterBadgeResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1){
            response.result = new Gson().fromJson(response.rawBody, ChapterBadgeData.class);
        }
        callback.onCallComplete(response);

    }

    public void getTeacherInfo(int instituteId, int teacherId, ResponseCallback callback){
        try {
            // From here the requests use slash-separated path segments instead of a query string:
            // instituteId 3 and teacherId 10 give instituteId/3/teacherId/10, sent after a base
            // address ending in '/'.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId;

            apiClient.get("https://api.school.example/TeacherSbPerformance/sBTeacherInfo/"
                    , params
                    , response -> onTeacherInfoResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * From this handler on, fromJson is wrapped: if parsing throws, the stack trace is printed and
     * the callback still gets the response with status 1 but no result set by this handler. Status
     * 1 alone therefore does not guarantee a parsed result.
     */
    private static void onTeacherInfoResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, TeacherAnalyticsDashBoardStatictis.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }

    public void getTopGroupStudentOfTeacher(int instituteId, int teacherId, ResponseCallback callback){
        try {
            // Same two-segment path as getTeacherInfo; only the endpoint and the model class in
            // the handler differ.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId;
            apiClient.get("https://api.school.example/TeacherSbPerformance/topGroupStudentOfTeacher/"
                    , params
                    , response -> onTopGroupStudentResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }


    }
    /**
     * Parses into AnalyticStudentGroupListData, a student-package model, with the same
     * caught-exception behaviour as onTeacherInfoResponse.
     */
    private static void onTopGroupStudentResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticStudentGroupListData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);



    }
    public void getTeacherSubjectInfo(int instituteId, int teacherId, ResponseCallback callback){
        try {
            // Again the two-segment institute and teacher path, this time for the subject list
            // endpoint.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId;
            apiClient.get("https://api.school.example/TeacherSbPerformance/sBTeacherSubjectInfo/"
                    , params
                    , response -> onSubjectListResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }


    }
    /**
     * Status 1 bodies become AnalyticSubjectListData; a parse failure still reaches the callback
     * with result unset here.
     */
    private static void onSubjectListResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticSubjectListData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);


    }
    public void getUpcomingTests(int instituteId, int teacherId, ResponseCallback callback){
        try {
            // quePaperStatus 4 and limit 5 are fixed in the path, so callers cannot change them.
            // instituteId 3 and teacherId 10 give
            // instituteId/3/quePaperStatus/4/teacherId/10/limit/5/, the only parameter string in
            // this class that ends with '/'.
            String params  = "instituteId/"+instituteId
                    +"/quePaperStatus/4/teacherId/"+teacherId+"/limit/5/";
            apiClient.get("https://api.school.example/TeacherSbPerformance/upComingTest/"
                    , params
                    , response -> onUpcomingTestResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Parses into AnalyticUpcomingListData, another student-package model reused for the teacher
     * view.
     */
    private static void onUpcomingTestResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticUpcomingListData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }

    public void getStudentsOfTeacher(int instituteId, int teacherId, ResponseCallback callback){
        try {
            // Two-segment path again; the reply is read by onStudentListResponse as
            // AnalyticStudentListData.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId;

            apiClient.get("https://api.school.example/TeacherSbPerformance/getStudentOfTeacher/"
                    , params
                    , response -> onStudentListResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    private static void onStudentListResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticStudentListData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }

    public void getGroupList(int instituteId, int teacherId, ResponseCallback callback){

        try {
            // Same path shape as getStudentsOfTeacher; only the endpoint and the
            // AnalyticGroupListData model differ.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId;

            apiClient.get("https://api.school.example/TeacherSbPerformance/getGroupList/"
                    , params
                    , response -> onGroupListResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    private static void onGroupListResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticGroupListData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }

    public void getGroupWiseTestAndStudent(int instituteId, int teacherId,int groupId, ResponseCallback callback){
        try {
            // Adds a third segment: instituteId 3, teacherId 10 and groupId 7 give
            // instituteId/3/teacherId/10/groupId/7.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId
                    +"/groupId/"+groupId;

            apiClient.get("https://api.school.example/TeacherSbPerformance/quePaperStudentGroupWise/"
                    , params
                    , response -> onGroupWiseTestResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Status 1 bodies become AnalyticGroupWiseTestAndStudent; on a parse exception the callback
     * still runs with result unset here.
     */
    private static void onGroupWiseTestResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticGroupWiseTestAndStudent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getSubjectInfo(int instituteId, int teacherId,String standardId,String subjectId, ResponseCallback callback){

        try {
            // standardId and subjectId are Strings inserted as is; getSubjectAssessments builds
            // the identical four-segment path and differs only in endpoint and model.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId
                    +"/standardId/"+ standardId
                    +"/subjectId/"+ subjectId;

            apiClient.get("https://api.school.example/TeacherSbPerformance/sBSubjectInfo/"
                    , params
                    , response -> onSubjectWiseResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Parses into AnalyticsSubjectWiseData under the same catch-and-continue rule as the other
     * path-style handlers.
     */
    private static void onSubjectWiseResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticsSubjectWiseData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getSubjectAssessments(int instituteId, int teacherId,String standardId,String subjectId, ResponseCallback callback){

        try {
            // Four segments: instituteId 3, teacherId 10, standardId "8" and subjectId "2" give
            // instituteId/3/teacherId/10/standardId/8/subjectId/2.
            String params  = "instituteId/"+instituteId
                    +"/teacherId/"+teacherId
                    +"/standardId/"+ standardId
                    +"/subjectId/"+ subjectId;

            apiClient.get("https://api.school.example/TeacherSbPerformance/sBSubjectAssessment/"
                    , params
                    , response -> onAssessmentResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Status 1 bodies become AnalyticsAssessmentData.
     */
    private static void onAssessmentResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticsAssessmentData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getAssessmentAnalytics (int assessmentId, ResponseCallback callback){

        try {
            // Unlike the other path-style calls, the base address here has no trailing '/' and the
            // parameter string starts with one, e.g. /assessmentId/15; moving the slash would
            // change how the two parts meet.
            String params  = "/assessmentId/"+assessmentId;


            apiClient.get("https://api.school.example/TeacherSbPerformance/assessmentAnalytics"
                    , params
                    , response -> onAssessmentAnalyticsResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Parses into AssessmentAnalyticsData; a parse exception is printed and the callback still
     * receives the response.
     */
    private static void onAssessmentAnalyticsResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AssessmentAnalyticsData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }

    public void getGroupIdByAssessment (int assessmentId, ResponseCallback callback){

        try {

            // A single segment with no leading slash, assessmentId/15, because the base address
            // already ends in '/'; getChapterAnalytics uses the same shape.
            String params  = "assessmentId/"+assessmentId;


            apiClient.get("https://api.school.example/TeacherSbPerformance/getGroupId/"
                    , params
                    , response -> onGroupIdResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Status 1 bodies become AssessmentGroupIdData.
     */
    private static void onGroupIdResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AssessmentGroupIdData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);
    }

    public void getChapterAnalytics (int assessmentId, ResponseCallback callback){

        try {

            // Same single-segment string as getGroupIdByAssessment; only the endpoint and the
            // AnalyticsChapterPerformance model differ.
            String params  = "assessmentId/"+assessmentId;


            apiClient.get("https://api.school.example/TeacherSbPerformance/chapterAnalytics/"
                    , params
                    , response -> onChapterPerformanceResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Parses into AnalyticsChapterPerformance under the same catch-and-continue rule.
     */
    private static void onChapterPerformanceResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnalyticsChapterPerformance.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }

    public void getStudentResultInfo(int instituteId, int assessmentId, ResponseCallback callback){
        try {

            // Here instituteId is built into the base address itself, and only the assessment
            // segment, with a leading '/', goes in params. instituteId 3 and assessmentId 15 give
            // a base ending in instituteId/3 and params /assessmentId/15.
            String params  = "/assessmentId/"+assessmentId;

            apiClient.get("https://api.school.example/TeacherSbPerformance/studentResultInfo/instituteId/" + instituteId
                    , params
                    , response -> onStudentResultResponse(callback, response));


        } catch (Exception e){
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
    /**
     * Status 1 bodies become AnayticsStudentResultInfo; like every path-style handler, a parse
     * failure leaves result unset but still calls back.
     */
    private static void onStudentResultResponse(ResponseCallback callback, ApiResponse response) {
        if(response.status == 1 ){
            try {
                response.result = new Gson().fromJson(response.rawBody, AnayticsStudentResultInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onCallComplete(response);

    }


}
