/*
 * Sends the teacher group, board, subject and student requests to a remote API through a shared
 * ApiClient and returns the outcome through ResponseCallback. Most public methods build a query
 * string, a form map or delete parameters and hand the reply to a matching private static parser.
 * When status is 1, that parser turns rawBody into a model class with Gson, stores it in result
 * and then calls the callback. checkGroupInUse and deleteGroup skip parsing and forward the reply
 * unchanged. If building or sending a request throws at once, the callback instead receives a
 * status 0 response carrying the internal-server-error string. The four board, medium, standard
 * and subject lookups switch to "External" endpoints keyed by user id when no group ids are given.
 */
package com.dalverix.studybuddy.teacher.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.teacher.model.ActivationCodeResponse;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.model.GroupDetailResponse;
import com.dalverix.studybuddy.teacher.model.GroupEditDetailResponse;
import com.dalverix.studybuddy.teacher.model.GroupFilterDetailsResponse;
import com.dalverix.studybuddy.teacher.model.IdListResponse;
import com.dalverix.studybuddy.teacher.model.NamedItemsResponse;
import com.dalverix.studybuddy.teacher.model.StandardSubjectResponse;
import com.dalverix.studybuddy.teacher.model.StandardsSubjectsResponse;
import com.dalverix.studybuddy.teacher.model.StudentsBySubResponse;
import com.dalverix.studybuddy.teacher.model.TeacherGroupBoard;
import com.dalverix.studybuddy.teacher.model.TeacherGroupMedium;
import com.dalverix.studybuddy.teacher.model.TeacherGroupResponse;
import com.dalverix.studybuddy.teacher.model.TeacherGroupStandard;
import com.dalverix.studybuddy.teacher.model.TeacherGroupSubject;
import com.dalverix.studybuddy.teacher.model.UserStatusResponse;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class GroupApi {
    /**
     * Used only to read the internal-server-error string for failure responses.
     */
    private final Context context;
    /**
     * Taken from ApiClient.getInstance; every request in this class is sent through it.
     */
    private final ApiClient webService;

    public GroupApi(Context context) {
        this.context = context;
        webService = ApiClient.getInstance(context);
    }

    /**
     * Query keys are camelCase here; for example instituteId 5 and teacherId 12 give
     * "instituteId=5&teacherId=12", appended after the endpoint's trailing '?'. The reply is
     * parsed as TeacherGroupResponse.
     */
    public void getAllGroups(int instituteId, int teacherId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/TeacherGroup/all?";
            String params = "instituteId=" + instituteId + "&teacherId=" + teacherId;
            webService.get(endPoint, params, apiResponse -> parseAllGroups(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Only status 1 is parsed. If Gson throws, the error is printed, result is left unset and the
     * callback still runs, so callers must check result for null even when status is 1.
     */
    private static void parseAllGroups(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                TeacherGroupResponse response = new Gson().fromJson(apiResponse.rawBody, TeacherGroupResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * This endpoint uses the snake_case key group_id, unlike checkGroupInUse, which sends groupId.
     * Each key must match its own endpoint.
     */
    public void getGroup(int groupId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/TeacherGroup/get?";
            String params = "group_id=" + groupId;
            webService.get(endPoint, params, apiResponse -> parseGroup(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Fills result with a GroupDetailResponse on status 1; any other status passes through
     * untouched.
     */
    private static void parseGroup(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                GroupDetailResponse response = new Gson().fromJson(apiResponse.rawBody, GroupDetailResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * The callback gets the raw ApiResponse with result unset, so callers read status, message or
     * rawBody directly.
     */
    public void checkGroupInUse(int groupId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/TeacherGroup/checkGroupUse?";
            String params = "groupId=" + groupId;
            webService.get(endPoint, params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Same query shape as getGroup, but the reply is parsed as GroupEditDetailResponse.
     */
    public void getEditGroupData(int groupId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/TeacherGroup/getEditGroupData?";
            String params = "group_id=" + groupId;
            webService.get(endPoint, params, apiResponse -> parseEditGroupData(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseEditGroupData(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                GroupEditDetailResponse response = new Gson().fromJson(apiResponse.rawBody, GroupEditDetailResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * Keyed by teacher id alone; the reply becomes a StandardsSubjectsResponse.
     */
    public void getGroupSubjectStandards(int teacherId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/TeacherGroup/getGroupSubjectStandardList?";
            String params = "teacherId=" + teacherId;
            webService.get(endPoint, params, apiResponse -> parseGroupSubjectStandards(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseGroupSubjectStandards(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                StandardsSubjectsResponse response = new Gson().fromJson(apiResponse.rawBody, StandardsSubjectsResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * A standard or subject id of 0 is left out of the query rather than sent as zero. For example
     * teacherId 3, instituteId 7, standardId 0 and subjectId 9 give
     * "teacherId=3&instituteId=7&subjectId=9".
     */
    public void getFilteredGroups(int teacherId, int instituteId, int standardId, int subjectId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/TeacherGroup/getFilteredGroupListing?";
            String params = "teacherId=" + teacherId + "&instituteId=" + instituteId;
            if (standardId != 0) {
                params = params + "&standardId=" + standardId;
            }
            if (subjectId != 0) {
                params = params + "&subjectId=" + subjectId;
            }
            webService.get(endPoint, params, apiResponse -> parseFilteredGroups(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Fills result with a GroupFilterDetailsResponse on status 1.
     */
    private static void parseFilteredGroups(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                GroupFilterDetailsResponse response = new Gson().fromJson(apiResponse.rawBody, GroupFilterDetailsResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * Sends a form map as a POST. group_id is included only when groupId is non-zero, and thumbUrl
     * only when it is neither null nor empty. A null students list throws inside the try and ends
     * in the internal-server-error callback.
     */
    public void addGroup(int groupId, int instituteId, int userId, String groupName, String displayName, List<String> students, String subjects, int isActive, String thumbUrl, ResponseCallback callback) {
        try {
            HashMap<String, String> map = new HashMap<>();
            if (groupId != 0)
                map.put("group_id", "" + groupId);
            map.put("group_name", groupName);
            map.put("display_name", displayName);
            map.put("institute_id", "" + instituteId);
            map.put("user_id", "" + userId);
            // Numbers are sent as strings; isActive is passed through as given.
            map.put("is_active", "" + isActive);
            map.put("subjects", subjects);
            if (!TextUtils.isEmpty(thumbUrl))
                map.put("thumbUrl", thumbUrl);
            // Flattens the list into indexed keys; for example ["a", "b"] becomes students[0]=a
            // and students[1]=b. An empty list adds no student keys.
            for (int i = 0; i < students.size(); i++) {
                map.put("students[" + i + "]", students.get(i));
            }

            // Unlike the GET calls, POST takes the base URL and the path separately, with no
            // trailing '?'.
            String endPoint = "https://api.portal.example/";
            String path = "TeacherGroup/add";
            webService.post(endPoint, path, map, apiResponse -> parseAddGroup(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * The add reply is parsed as ActivationCodeResponse.
     */
    private static void parseAddGroup(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                ActivationCodeResponse response = new Gson().fromJson(apiResponse.rawBody, ActivationCodeResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * Uses the board controller rather than TeacherGroup; the reply becomes a
     * StandardSubjectResponse.
     */
    public void getStandardSubjectForTeacher(int instituteId, int teacherId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/board/standardSubjectForTeacher?";
            String params = "instituteId=" + instituteId + "&teacherId=" + teacherId;
            webService.get(endPoint, params, apiResponse -> parseStandardSubjectForTeacher(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseStandardSubjectForTeacher(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                StandardSubjectResponse response = new Gson().fromJson(apiResponse.rawBody, StandardSubjectResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * ssmIds is appended unchanged after "&ssmIds=", and a null string becomes the text "null"
     * through concatenation.
     */
    public void getStudentsBySubject(int instituteId, String ssmIds, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/student/getBySubject?";
            String params = "instituteId=" + instituteId + "&ssmIds=" + ssmIds;
            webService.get(endPoint, params, apiResponse -> parseStudentsBySubject(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseStudentsBySubject(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                StudentsBySubResponse response = new Gson().fromJson(apiResponse.rawBody, StudentsBySubResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * user_id is added only when userId is non-zero. For example instituteId 4, userTypeId 2 and
     * userId 0 give "institute_id=4&user_type_id=2".
     */
    public void getInstituteUser(int instituteId, int userTypeId, int userId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/Institutes/getUser?";
            String additionalParam = "";
            if (userId != 0) {
                additionalParam = "&user_id=" + userId;
            }
            String params = "institute_id=" + instituteId + "&user_type_id=" + userTypeId + additionalParam;
            webService.get(endPoint, params, apiResponse -> parseInstituteUser(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * The user lookup reply is parsed as UserStatusResponse.
     */
    private static void parseInstituteUser(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                UserStatusResponse response = new Gson().fromJson(apiResponse.rawBody, UserStatusResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * All four ids are always sent, including zeros; the reply is parsed as ExpiryDateResponse.
     */
    public void getUserLicenseDetail(int userId, int userType, int licenseTypeId, int instituteId, ResponseCallback callback) {
        try {
            String endPoint = "https://api.portal.example/Licenses/get_user_license_detail_for_sb?";
            String params = "user_id=" + userId + "&user_type=" + userType + "&license_type_id=" + licenseTypeId + "&institute_id=" + instituteId;
            webService.get(endPoint, params, apiResponse -> parseUserLicenseDetail(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseUserLicenseDetail(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                ExpiryDateResponse response = new Gson().fromJson(apiResponse.rawBody, ExpiryDateResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * Sends a delete with group_id as parameters and forwards the raw reply without parsing.
     */
    public void deleteGroup(int groupId, ResponseCallback callback) {
        try {
            String params = "group_id=" + groupId;
            String endPoint = "https://api.portal.example/";
            String path = "TeacherGroup/delete";
            webService.delete(endPoint, path, params, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * An empty or null groupIds switches both the path and the key. For example groupIds "5" gives
     * "teacher/groupBoards?groupIds=5", while "" with userId 8 gives
     * "Teacher/groupBoardsExternal?userId=8". The two paths differ in letter case and are kept
     * exactly as written.
     */
    public void getGroupBoards(String groupIds, int userId, ResponseCallback callback) {
        try {
            String endPoint;
            String params = "groupIds=" + groupIds;
            String secondFragment = "teacher/groupBoards";
            if (TextUtils.isEmpty(groupIds)) {
                params = "userId=" + userId;
                secondFragment = "Teacher/groupBoardsExternal";
            }
            endPoint = "https://api.portal.example/" + secondFragment + "?";
            webService.get(endPoint, params, apiResponse -> parseGroupBoards(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Both endpoint variants are parsed into the same TeacherGroupBoard type.
     */
    private static void parseGroupBoards(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                TeacherGroupBoard response = new Gson().fromJson(apiResponse.rawBody, TeacherGroupBoard.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * Same switch as getGroupBoards; boardId is sent in both variants, so only the group or user
     * key changes.
     */
    public void getGroupMedium(String groupIds, int userId, int boardId, ResponseCallback callback) {
        try {
            String endPoint;
            String params = "groupIds=" + groupIds + "&boardId=" + boardId;
            String secondFragment = "teacher/groupMedium";
            if (TextUtils.isEmpty(groupIds)) {
                params = "userId=" + userId + "&boardId=" + boardId;
                secondFragment = "Teacher/groupMediumExternal";
            }
            endPoint = "https://api.portal.example/" + secondFragment + "?";
            webService.get(endPoint, params, apiResponse -> parseGroupMedium(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseGroupMedium(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                TeacherGroupMedium response = new Gson().fromJson(apiResponse.rawBody, TeacherGroupMedium.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * boardId and mediumId are always sent; an empty groupIds again selects the external path
     * keyed by userId.
     */
    public void getGroupStandard(String groupIds, int userId, int boardId, int mediumId, ResponseCallback callback) {
        try {
            String endPoint;
            String params = "groupIds=" + groupIds + "&boardId=" + boardId + "&mediumId=" + mediumId;
            String secondFragment = "teacher/groupStandard";
            if (TextUtils.isEmpty(groupIds)) {
                params = "userId=" + userId + "&boardId=" + boardId + "&mediumId=" + mediumId;
                secondFragment = "Teacher/groupStandardExternal";
            }
            endPoint = "https://api.portal.example/" + secondFragment + "?";
            webService.get(endPoint, params, apiResponse -> parseGroupStandard(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseGroupStandard(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                TeacherGroupStandard response = new Gson().fromJson(apiResponse.rawBody, TeacherGroupStandard.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * Only standardId follows the group or user key; board and medium are not part of this query.
     */
    public void getGroupSubject(String groupIds, int userId, int standardId, ResponseCallback callback) {
        try {
            String endPoint;
            String params = "groupIds=" + groupIds + "&standardId=" + standardId;
            String secondFragment = "teacher/groupSubject";
            if (TextUtils.isEmpty(groupIds)) {
                params = "userId=" + userId + "&standardId=" + standardId;
                secondFragment = "Teacher/groupSubjectExternal";
            }
            endPoint = "https://api.portal.example/" + secondFragment + "?";
            webService.get(endPoint, params, apiResponse -> parseGroupSubject(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Both subject variants are parsed into TeacherGroupSubject.
     */
    private static void parseGroupSubject(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                TeacherGroupSubject response = new Gson().fromJson(apiResponse.rawBody, TeacherGroupSubject.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * Goes to the InstituteGroup controller. Both userType and userId are always sent, and ssmIds
     * is appended as passed.
     */
    public void getStandardSubjectGroups(int instituteId, int userId, int userType, String ssmIds, ResponseCallback callback) {
        try {
            String params = "instituteId=" + instituteId + "&userType=" + userType + "&userId=" + userId + "&ssmIds=" + ssmIds;
            String endPoint = "https://api.portal.example/InstituteGroup/getStandardSubjectGroups?";
            webService.get(endPoint, params, apiResponse -> parseStandardSubjectGroups(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * The reply is parsed into NamedItemsResponse.
     */
    private static void parseStandardSubjectGroups(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                NamedItemsResponse response = new Gson().fromJson(apiResponse.rawBody, NamedItemsResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }

    /**
     * studentId is a String and is appended unchanged; the reply is parsed as IdListResponse by
     * parseStudentGroups.
     */
    public void getStudentGroups(int instituteId, int userId, int userType, String studentId, ResponseCallback callback) {
        try {
            String params = "instituteId=" + instituteId + "&userType=" + userType + "&userId=" + userId + "&studentId=" + studentId;
            String endPoint = "https://api.portal.example/InstituteGroup/getStudentGroups?";
            webService.get(endPoint, params, apiResponse -> parseStudentGroups(callback, apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    private static void parseStudentGroups(ResponseCallback call, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            try {
                IdListResponse response = new Gson().fromJson(apiResponse.rawBody, IdListResponse.class);
                apiResponse.result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.onCallComplete(apiResponse);
    }
}
