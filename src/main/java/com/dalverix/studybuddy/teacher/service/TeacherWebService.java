/*
 * Sends the teacher screens' requests to the backend and turns the replies into model objects.
 * Each public method builds a query string, a URL path or a form map from its arguments and passes
 * it, with a lambda, to the shared ApiClient's get, post or delete. Most lambdas parse the raw
 * body with Gson into a model class and store it in response.result when status is 1, then hand
 * the same ApiResponse to the caller's ResponseCallback. If building or sending the request throws
 * right away, the catch block sends a status-0 response with a localized internal-server-error
 * message through the same callback, so callers handle both paths in one place.
 */
package com.dalverix.studybuddy.teacher.service;

import android.content.Context;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.login.response.StatusResponse;
import com.dalverix.studybuddy.teacher.model.ActivationCodeResponse;
import com.dalverix.studybuddy.teacher.model.EmptyResponse;
import com.dalverix.studybuddy.teacher.model.GetStudentsResponse;
import com.dalverix.studybuddy.teacher.model.GroupAllStudentTestList;
import com.dalverix.studybuddy.teacher.model.MessageResponse;
import com.dalverix.studybuddy.teacher.model.NamedIdResponse;
import com.dalverix.studybuddy.teacher.model.NotificationResponse;
import com.dalverix.studybuddy.teacher.model.PercentageResponse;
import com.dalverix.studybuddy.teacher.model.StudentPerformance;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.teacher.model.UserExistResponse;
import com.dalverix.studybuddy.teacher.model.UserProfileResponse;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiPaths;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherWebService {

    /**
     * Obtained once in the constructor from ApiClient.getInstance, so every call from this object
     * goes through that one client.
     */
    private final ApiClient webClient;
    /**
     * Used to get the client and, in each catch block, to resolve the internal_server_error string
     * for the status-0 fallback response.
     */
    private final Context context;

    public TeacherWebService(Context context) {
        this.context = context;
        webClient = ApiClient.getInstance(context);
    }

    /**
     * The base URL already ends in '?', so only "code=" plus the raw code is passed as the query;
     * for example, code 482913 sends "code=482913".
     */
    public void verifyOtp(String code, ResponseCallback callback) {
        try {
            webClient.get("https://backend.example/otp/verification?", "code=" + code, response -> {
                if (response.status == 1) {
                    try {
                        // A body that Gson cannot parse is only logged; status stays 1 and result
                        // is not set here, so a caller that trusts status alone may still find no
                        // parsed ActivationCodeResponse.
                        response.result = new Gson().fromJson(response.rawBody, ActivationCodeResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback only covers exceptions thrown while the request is built or sent, not
            // failures that come back through the lambda.
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Posts a form to "otp/activation". isVerified and sourceId are fixed strings rather than
     * parameters, and the activation code id key is sent exactly as spelled, so renaming it
     * changes the field the server receives.
     */
    public void activateAccount(String userTypeId, String instituteId, String organizationId, String password, String userId, String activationCodeId, ResponseCallback callback) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("password", password);
            map.put("userId", userId);
            map.put("activatiionCodeId", activationCodeId);
            map.put("isVerified", "0");
            map.put("sourceId", "4");
            map.put("userTypeId", userTypeId);
            map.put("organizationId", organizationId);
            map.put("instituteId", instituteId);
            webClient.post("https://backend.example/", "otp/activation", map, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, StatusResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getStudentsByStandard(int instituteId, int teacherId, int subjectId, ResponseCallback callback) {
        try {
            // A subjectId of 0 means no subject filter: instituteId 3 and teacherId 7 give
            // "instituteId=3&teacherId=7", while subjectId 12 adds "&subjectId=12".
            String param = "instituteId=" + instituteId + "&teacherId=" + teacherId;
            if (subjectId != 0) {
                param = param + "&subjectId=" + subjectId;
            }
            webClient.get("https://backend.example/teacher/studentsByStandards?", param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, GetStudentsResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getStudentDetail(int studentId, int instituteId, ResponseCallback callback) {
        try {
            // This endpoint uses snake_case keys, unlike the camelCase query above, and the
            // student id is sent as user_id.
            String param = "user_id=" + studentId + "&institute_id=" + instituteId;
            webClient.get("https://backend.example/institutes/studentDetailForApp?", param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, UserProfileResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getTeacherSsm(int instituteId, int teacherId, ResponseCallback callback) {
        try {
            String param = "instituteId=" + instituteId + "&teacherId=" + teacherId;
            webClient.get("https://backend.example/board/getTeacherSSM?", param, response -> {
                if (response.status == 1) {
                    try {
                        // The reply is parsed into EmptyResponse, so a caller only learns from
                        // status and message whether the call succeeded.
                        response.result = new Gson().fromJson(response.rawBody, EmptyResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * Builds the add-student form from the fixed fields, then merges custom fields, then indexed
     * groups, and finally organizationId. Because later puts overwrite earlier ones, a custom key
     * that matches a fixed key replaces it, but organizationId always wins.
     */
    public void addStudent(int organizationId, String instituteId, String firstName, String lastName, String email, String phoneNumber, String gender, String lineOne, String lineTwo, String state, String city, String enrolmentNo, String pinCode, String subjectJson, String userID, HashMap<String, String> customFielddata, ArrayList<Integer> selectedgroupsId, ResponseCallback callback) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("institute_id", instituteId);
            map.put("first_name", firstName);
            map.put("last_name", lastName);
            map.put("email", email);
            map.put("phone", phoneNumber);
            map.put("gender", gender);
            map.put("line_one", lineOne);
            map.put("line_two", lineTwo);
            map.put("state", state);
            map.put("city", city);
            map.put("enrolment_no", enrolmentNo);
            map.put("pin_code", pinCode);
            map.put("subjects", subjectJson);
            map.put("created_by", userID);
            // HashMap.putAll throws on a null map, so a null customFielddata ends in the status-0
            // fallback callback instead of a request.
            map.putAll(customFielddata);

            // Group ids become indexed keys: [5, 9] gives groups[0]=5 and groups[1]=9. An empty
            // list sends no group keys, and a null list throws and reaches the fallback.
            for (int i = 0; i < selectedgroupsId.size(); i++) {
                map.put("groups[" + i + "]", "" + selectedgroupsId.get(i));
            }
            map.put("organizationId", "" + organizationId);

            webClient.post("https://backend.example/", "teacher/addStudent", map, response -> {
                if (response.status == 1) {
                    try {
                        // The add-student reply is parsed with the same ActivationCodeResponse
                        // model that verifyOtp uses.
                        response.result = new Gson().fromJson(response.rawBody, ActivationCodeResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    /**
     * The update form mirrors addStudent but also sends user_id, address_id and updated_by (filled
     * from activateByIds). It has no final organizationId put, so a custom field may overwrite any
     * key here, including user_id.
     */
    public void updateStudent(String organizationId, String instituteId, String studentId, String firstName, String lastName, String email, String phoneNumber, String gender, String lineOne, String lineTwo, String state, String city, String enrolmentNo, String pinCode, String subjects, String activateByIds, String addressId, HashMap<String, String> customFieldData, ArrayList<Integer> selectedgroupsId, ResponseCallback callback) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", studentId);
            map.put("organizationId", organizationId);
            map.put("institute_id", instituteId);
            map.put("first_name", firstName);
            map.put("last_name", lastName);
            map.put("email", email);
            map.put("phone", phoneNumber);
            map.put("gender", gender);
            map.put("line_one", lineOne);
            map.put("line_two", lineTwo);
            map.put("state", state);
            map.put("city", city);
            map.put("enrolment_no", enrolmentNo);
            map.put("pin_code", pinCode);
            map.put("subjects", subjects);
            map.put("updated_by", activateByIds);
            map.put("address_id", addressId);
            map.putAll(customFieldData);
            for (int i = 0; i < selectedgroupsId.size(); i++) {
                map.put("groups[" + i + "]", "" + selectedgroupsId.get(i));
            }
            // The path starts with a capital "Teacher", and the reply goes to the callback
            // unparsed, so result is not set by this method.
            webClient.post("https://backend.example/", "Teacher/updateStudent", map, response -> {
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void removeStudent(int instituteId, int studentId, ResponseCallback callback) {
        try {
            // The query is passed as the delete's parameter argument, and the method reference
            // forwards the response without parsing it.
            String param = "user_id=" + studentId + "&institute_id=" + instituteId;
            webClient.delete("https://backend.example/", "teacher/removeStudent", param, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getUpcomingTests(int instituteId, int teacherId, ResponseCallback callback) {
        try {
            // Path segments are joined onto ApiPaths.QUIZ_UPCOMING with a fixed limit of 5;
            // teacherId 7 and instituteId 3 give QUIZ_UPCOMING +
            // "/teacherId/7/instituteId/3/limit/5".
            webClient.get("https://backend.example/", ApiPaths.QUIZ_UPCOMING + "/teacherId/" + teacherId + "/instituteId/" + instituteId + "/limit/5", response -> {
                if (response.status == 1) {
                    // From here on, the Gson parse is not wrapped in its own try, so a malformed
                    // body throws out of the lambda instead of being logged and skipped.
                    response.result = new Gson().fromJson(response.rawBody, UpcomingResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getRecentQuizzes(int instituteId, int teacherId, ResponseCallback callback) {
        try {
            // Same path shape and UpcomingResponse model as getUpcomingTests, under the
            // "Quiz/Recent" prefix.
            webClient.get("https://backend.example/", "Quiz/Recent/teacherId/" + teacherId + "/instituteId/" + instituteId + "/limit/5", response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, UpcomingResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getGroupRecentTests(int organizationId, int groupId, ResponseCallback callback) {
        try {
            // The organizationId argument is what fills the teacherId path segment, so callers
            // pass the value that endpoint expects in that position.
            webClient.get("https://backend.example/", "Assessment/getGroupRecentTest/teacherId/" + organizationId + "/groupId/" + groupId + "/limit/5", response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, UpcomingResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getRecentByPath(String path, int instituteId, int teacherId, ResponseCallback callback) {
        try {
            // The caller supplies the leading path and the rest is fixed; path "Report/x" with
            // teacherId 7 and instituteId 3 gives "Report/x/teacherId/7/instituteId/3/limit/5",
            // and every such path is read as PercentageResponse.
            webClient.get("https://backend.example/", path + "/teacherId/" + teacherId + "/instituteId/" + instituteId + "/limit/5", response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, PercentageResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getTopPerformingStudents(int teacherId, int groupId, ResponseCallback callback) {
        try {
            // Asks for at most five students per group, and the reply is read into a single
            // StudentPerformance object.
            webClient.get("https://backend.example/", "InstituteGroupStudentMap/topPerformingStudents/teacherId/" + teacherId + "/groupId/" + groupId + "/limit/5", response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, StudentPerformance.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getStudentList(int teacherId, int groupId, int instituteId, ResponseCallback callback) {
        try {
            // This path has no limit segment, unlike its siblings, and adds instituteId after
            // groupId.
            webClient.get("https://backend.example/", "InstituteGroupStudentMap/studentList/teacherId/" + teacherId + "/groupId/" + groupId + "/instituteId/" + instituteId, response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, GroupAllStudentTestList.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getNotificationTotal(int teacherId, ResponseCallback callback) {
        try {
            // Only the teacher id is sent; the count comes back in NotificationResponse.
            webClient.get("https://backend.example/", "notification/total/teacherId/" + teacherId, response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, NotificationResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getSubjects(String organizationId, String teacherId, String groupId, ResponseCallback callback) {
        try {
            // The query string is built into the path argument itself. organizationId is sent as
            // instituteId and groupId as standardId.
            webClient.get("https://backend.example/", "Teacher/subjects?instituteId=" + organizationId + "&teacherId=" + teacherId + "&standardId=" + groupId, response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, NamedIdResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void getProfiles(int userid, int usertypeid, ResponseCallback callback) {
        try {
            // The profile list is parsed into MessageResponse, keyed by user id and user type id.
            webClient.get("https://backend.example/", "user/getProfiles?id=" + userid + "&userTypeId=" + usertypeid, response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, MessageResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void setDefaultProfile(int userid, int usertypeid, int instituteid, int orgid, ResponseCallback callback) {
        try {
            // The int ids are turned into form strings by concatenating with an empty string; the
            // reply is forwarded without parsing.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", userid + "");
            map.put("user_type_id", usertypeid + "");
            map.put("institute_id", instituteid + "");
            map.put("organization_id", orgid + "");

            webClient.post("https://backend.example/", "user/setDefaultProfile", map, callback::onCallComplete);
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

    public void changeJoinInstitute(int userId, String code, int userTypeId, String organizationId, ResponseCallback callback) {
        try {
            // The code is concatenated into the query as given, and organizationId is sent under
            // the codeId key.
            webClient.get("https://backend.example/", "user/changeJoinInstitute?userId=" + userId + "&userTypeId=" + userTypeId + "&code=" + code + "&codeId=" + organizationId, response -> {
                if (response.status == 1) {
                    response.result = new Gson().fromJson(response.rawBody, UserExistResponse.class);
                }
                callback.onCallComplete(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
            ApiResponse response = new ApiResponse();
            response.status = 0;
            response.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(response);
        }
    }

}
