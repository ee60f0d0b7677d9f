/*
 * Wraps the backend calls behind the teacher screens for question papers, assessments, evaluation,
 * re-evaluation and result publishing. Each method builds a query string or a form map from its
 * arguments and hands it to the shared ApiClient along with a lambda. That lambda, for most GET
 * handlers, turns a status 1 rawBody into a model with Gson or org.json and stores it in
 * response.result before passing the response to the caller's ResponseCallback. If building or
 * sending the request throws inside the try block, the catch replaces the network result with a
 * locally made ApiResponse of status 0, so the caller still gets a callback. The class keeps no
 * per-call state beyond its two final fields, so it sets no order between its own methods.
 */
package com.dalverix.studybuddy.teacher.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.model.QuestionPaperDetails;
import com.dalverix.studybuddy.student.model.TextFields;
import com.dalverix.studybuddy.teacher.model.AnalyticsBreakupsData;
import com.dalverix.studybuddy.teacher.model.AnswerResponse;
import com.dalverix.studybuddy.teacher.model.AnswerSheetResponse;
import com.dalverix.studybuddy.teacher.model.AssessmentDetail;
import com.dalverix.studybuddy.teacher.model.ChapterWiseWeightageData;
import com.dalverix.studybuddy.teacher.model.ErrorResponse;
import com.dalverix.studybuddy.teacher.model.EvaluateData;
import com.dalverix.studybuddy.teacher.model.ExamTypes;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.model.GroupChaptersResponse;
import com.dalverix.studybuddy.teacher.model.GroupStudentsData;
import com.dalverix.studybuddy.teacher.model.ManualQuestionSelection;
import com.dalverix.studybuddy.teacher.model.NotEvaluatedData;
import com.dalverix.studybuddy.teacher.model.PrintOptionsResponse;
import com.dalverix.studybuddy.teacher.model.PrintPaperSizeResponse;
import com.dalverix.studybuddy.teacher.model.QuestionMarkResponse;
import com.dalverix.studybuddy.teacher.model.QuestionMarksResponse;
import com.dalverix.studybuddy.teacher.model.QuestionNumbers;
import com.dalverix.studybuddy.teacher.model.QuestionSubNumbers;
import com.dalverix.studybuddy.teacher.model.QuestionTypesResponse;
import com.dalverix.studybuddy.teacher.model.ReEvaluationDateResponse;
import com.dalverix.studybuddy.teacher.model.ReEvaluationListResponse;
import com.dalverix.studybuddy.teacher.model.ScheduleData;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;
import com.dalverix.studybuddy.teacher.model.TeacherGroupStudentResponse;
import com.dalverix.studybuddy.teacher.model.TeacherReEvaluateData;
import com.dalverix.studybuddy.teacher.model.TemplatesResponse;
import com.dalverix.studybuddy.teacher.model.TimelineData;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handlers treat a failed parse in one of two ways. The Gson-based ones print the exception and
 * keep status 1 with result left as ApiClient set it, so callers should not assume result holds
 * the model just because status is 1. getSignedUrl, getExternalReport, loadHtml,
 * getQuestionPaperDetail, the manual branch of getQuestionOption, getQuestionById,
 * saveQuestionPaper and changeManualQuestion instead downgrade the response to status 0 with the
 * message "Parsing error".
 */
public class QuestionPaperService {

    /**
     * Obtained once from ApiClient.getInstance in the constructor and reused for every GET, POST,
     * PUT and file upload in this class.
     */
    private final ApiClient apiClient;
    /**
     * Kept only so the catch blocks can read the internal_server_error string resource for their
     * fallback responses; no request uses it directly.
     */
    private final Context context;

    /**
     * Both fields are final and set here, so one service object can serve any number of calls.
     */
    public QuestionPaperService(Context context) {
        this.context = context;
        apiClient = ApiClient.getInstance(context);
    }

    /**
     * Fetches the teacher's papers for one institute and maps a status 1 body to
     * TeacherAssessmentResponse.
     */
    public void getQuestionPapers(int instituteId, int teacherId,
                                  final ResponseCallback callback) {
        try {
            // The question mark ends the url here, so param starts directly with its first key.
            // Other methods open param with it instead, and this file never puts it on both sides.
            String url = "https://api.service.example/questionPaper/all?";
            // Numbers are concatenated in directly; instituteId 3 and teacherId 17 give
            // instituteId=3&teacherId=17.
            String param = "instituteId=" + instituteId + "&teacherId=" + teacherId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        // A new Gson is made for each response. A body whose shape does not match
                        // the model throws, and the catch only prints it, so status stays 1.
                        response.result = new Gson().fromJson(response.rawBody, TeacherAssessmentResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                // Runs whether or not status was 1, so a failure reported by ApiClient reaches the
                // caller with that client's own status and message.
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            // Reached only when building the request or the apiClient.get call throws. The
            // fallback response is made locally with status 0 so the caller still gets exactly
            // this one callback from the catch path.
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the group and student tree for the teacher, who is sent under the key userId, and
     * parses it into TeacherGroupStudentResponse.
     */
    public void getGroupStudentTree(int instituteId, int teacherId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/assessment/groupStudentTree?";
            String param = "instituteId=" + instituteId + "&userId=" + teacherId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, TeacherGroupStudentResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Returns the subject's chapters as a plain list of strings rather than a model object.
     */
    public void getQpSubjectChapters(int subjectStandardId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/getQpSubjectChapters?";
            String param = "id=" + subjectStandardId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.rawBody);
                        // When the body has no data key, result is left as ApiClient set it and
                        // status stays 1.
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            ArrayList<String> chapterList = new ArrayList<>();
                            // Each element is converted with toString, so a data array of [12,
                            // "Algebra"] becomes the list "12", "Algebra". An empty array still
                            // yields an empty list as the result.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                chapterList.add(jsonArray.get(i).toString());
                            }
                            response.result = chapterList;
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the templates offered for ordering a paper. It sends five ids in one query and parses
     * a status 1 body as TemplatesResponse.
     */
    public void getTemplatesForOrderPaper(int instituteId, int boardId, int classId,
                                          int teacherId, int subjectId,
                                          final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/getTemplatesForOrderPaper?";
            String param = "instituteId=" + instituteId
                    + "&standardId=" + boardId + "&subjectId=" + classId + "&userId=" + teacherId + "&organizationId=" + subjectId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, TemplatesResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Lookup with no arguments. The url has no question mark and param is empty, so nothing
     * follows the path.
     */
    public void getQuestionPaperTypes(final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/QuestionPaperType";
            String param = "";
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        // Parsed into QuestionTypesResponse; a mismatch is printed and status
                        // stays 1.
                        response.result = new Gson().fromJson(response.rawBody, QuestionTypesResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Same empty-parameter lookup pattern as getQuestionPaperTypes, here parsed into
     * PrintPaperSizeResponse.
     */
    public void getPrintPaperSizes(final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/PrintPaperSize";
            String param = "";
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, PrintPaperSizeResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Same empty-parameter lookup pattern again, here parsed into PrintOptionsResponse.
     */
    public void getPrintOptions(final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/PrintOption";
            String param = "";
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, PrintOptionsResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Submits a new question paper request as a form POST. Each int is turned into text with + "",
     * while string arguments go in as given. So description is sent under name, otherFeatures
     * under description and publisher under igsmIds.
     */
    public void requestQuestionPaper(int instituteId,
                                     int teacherId,
                                     String description,
                                     String otherFeatures,
                                     String publisher,
                                     int boardId,
                                     int mediumId,
                                     int standardId,
                                     int subjectId,
                                     List<String> subject_standard_ids,
                                     int noofSet,
                                     String template,
                                     int qpType,
                                     int marks,
                                     int time,
                                     int paperSize,
                                     int printOption,
                                     int examTypeId,
                                     final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("name", description);
            params.put("description", otherFeatures);
            params.put("igsmIds", publisher);
            params.put("boardId", boardId + "");
            params.put("mediumId", mediumId + "");
            params.put("standardId", standardId + "");
            params.put("subjectId", subjectId + "");
            params.put("numOfSet", noofSet + "");
            params.put("template", template);
            params.put("type", qpType + "");
            params.put("marks", marks + "");
            params.put("time", time + "");
            params.put("paperSize", paperSize + "");
            params.put("printOption", printOption + "");
            params.put("userId", teacherId + "");
            params.put("instituteId", instituteId + "");
            params.put("exam_type", examTypeId + "");

            // Each chapter id becomes its own indexed field: ["4", "9"] gives chapter[0]=4 and
            // chapter[1]=9. An empty list sends no chapter fields, while a null list throws and
            // the catch reports status 0.
            for (int i = 0; i < subject_standard_ids.size(); i++) {
                params.put("chapter[" + i + "]", subject_standard_ids.get(i));
            }

            // Logs the complete form map, chapter fields included, before it is sent.
            LogUtils.log("request paper", params.toString());

            // The response is forwarded without parsing, so result holds whatever ApiClient
            // stored.
            apiClient.post("https://api.service.example/", "QuestionPaper/request", params, response -> {
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Reads the schedule for one paper, passed as id, and parses it into ScheduleData for the
     * schedule screen.
     */
    public void getScheduleData(int qpId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/assessment/getScheduleData?";
            String param = "id=" + qpId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, ScheduleData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts start and end exactly as given. This method neither formats the dates nor checks that
     * end follows start, so callers must supply whatever format the server expects.
     */
    public void saveSchedule(int qpId, String start, String end, int teacherId, final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("question_paper_id", qpId + "");
            params.put("start", start);
            params.put("end", end);
            params.put("created_by", teacherId + "");
            apiClient.post("https://api.service.example/", "assessment/saveSchedule", params, response -> {
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Requests download links for a paper's PDFs. The status argument goes out as forTeacher, and
     * valid is fixed at 4000 for every call.
     */
    public void getSignedUrl(int qpId, int status, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/signedURL?";
            String param = "questionPaperId=" + qpId + "&forTeacher=" + status + "&valid=4000";
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.rawBody);
                        // getJSONObject throws when data is missing or is not an object. That
                        // lands in the catch below and becomes status 0 with "Parsing error".
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        Map<String, String> paperObj = new HashMap<>();
                        // pdfPaperUrl is required and its absence also throws, while pdfKeyUrl is
                        // copied only when present. For example, a data object holding only
                        // pdfPaperUrl yields a one-entry map, so callers must treat a missing key
                        // URL as absent, not as a failure.
                        paperObj.put("pdfPaperUrl", dataObj.getString("pdfPaperUrl"));
                        if (dataObj.has("pdfKeyUrl")) {
                            paperObj.put("pdfKeyUrl", dataObj.getString("pdfKeyUrl"));
                        }
                        response.result = paperObj;
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        // Unlike the Gson handlers, this turns the response into a failure, so
                        // status 1 here always comes with the map in result.
                        response.status = 0;
                        response.message = "Parsing error";
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Asks for the external evaluation report. On success result is the zip_path string from the
     * body.
     */
    public void getExternalReport(int qpId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaperEvaluation/externalReport?";
            String param = "questionPaperId=" + qpId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.rawBody);
                        // If zip_path is absent, status stays 1 and result is left as ApiClient
                        // set it. Callers must check result before using it as a path.
                        if (jsonObject.has("zip_path")) {
                            response.result = jsonObject.getString("zip_path");
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        // A body that is not valid JSON, or whose zip_path cannot be read as a
                        // string, downgrades the response to status 0.
                        response.status = 0;
                        response.message = "Parsing error";
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Fetches the paper's rendered HTML and returns it as a string in result.
     */
    public void loadHtml(int qpId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/loadHtml?";
            String param = "questionPaperId=" + qpId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.rawBody);
                        if (jsonObject.has("data")) {
                            // The body is parsed a second time just to read data, and getString
                            // returns the value as text.
                            response.result = new JSONObject(response.rawBody).getString("data");
                        } else {
                            // An empty string marks a successful call that carried no data,
                            // keeping status 1 so callers can tell it apart from a parse failure.
                            response.result = "";
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        response.status = 0;
                        response.message = "Parsing error";
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads one paper's details into the student-side QuestionPaperDetails model, with studentId
     * sent as userId. Parse failures become status 0.
     */
    public void getQuestionPaperDetail(int paperCode, int studentId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/questionPaper/detail?";
            String param = "questionPaperId=" + paperCode + "&userId=" + studentId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, QuestionPaperDetails.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        response.status = 0;
                        response.message = "Parsing error";
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Fetches the choices for one question slot. selectedTab is sent as selectionMethod and also
     * decides how the body is parsed; prevQuestionIds goes out as usedQueId, concatenated as
     * given.
     */
    public void getQuestionOption(int questionPaperId, int manualAutoID, String selectedTab, String prevQuestionIds,
                                  final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/getQuestionOption?";
            String param = "questionPaperId=" + questionPaperId + "&questionId=" + manualAutoID + "&selectionMethod=" + selectedTab +
                    "&usedQueId=" + prevQuestionIds;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    // Compared ignoring case, so "auto_sel" and "AUTO_SEL" both take this branch
                    // and get the data value back as text. Any other tab value goes to the manual
                    // branch.
                    if (selectedTab.equalsIgnoreCase("Auto_sel")) {
                        try {
                            if (new JSONObject(response.rawBody).has("data")) {
                                response.result = new JSONObject(response.rawBody).getString("data");
                            } else {
                                response.result = "";
                            }
                        } catch (Exception pe) {
                            // A parse failure in this branch is only printed and keeps status 1,
                            // unlike the manual branch below.
                            pe.printStackTrace();
                        }
                    } else {
                        try {
                            // Gson fills the model first. The chapter list is then replaced by
                            // hand from the raw JSON.
                            ManualQuestionSelection manualQuestions =
                                    new Gson().fromJson(response.rawBody, ManualQuestionSelection.class);

                            // chapterList arrives as a JSON object keyed by chapter; rebuild it as a list
                            JSONObject jsonObject = new JSONObject(response.rawBody);
                            if (jsonObject.has("data")) {
                                if (jsonObject.getJSONObject("data").has("chapterList")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data").getJSONObject("chapterList");
                                    Iterator<String> keys = jsonObject1.keys();
                                    // Replaces any chapters Gson produced with a fresh list before
                                    // filling it. If getData() returned null this throws, and the
                                    // response becomes "Parsing error".
                                    manualQuestions.getData().setChapters(new ArrayList<>());
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // Each key and value pair becomes one ChapterList;
                                        // {"12":"Algebra","15":"Geometry"} gives the entries (12,
                                        // Algebra) and (15, Geometry). The cast needs string
                                        // values, so a numeric value throws and the whole response
                                        // becomes "Parsing error".
                                        manualQuestions.getData().getChapters()
                                                .add(new ManualQuestionSelection.ChapterList(key, (String) jsonObject1.get(key)));
                                    }
                                }
                            }

                            // When data or chapterList is missing, the Gson result is returned as
                            // parsed, with chapters untouched.
                            response.result = manualQuestions;
                        } catch (Exception pe) {
                            pe.printStackTrace();
                            response.status = 0;
                            response.message = "Parsing error";
                        }
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Lists the question numbers of a paper, optionally for one student, parsed into
     * QuestionNumbers.
     */
    public void getQuestionNumbers(int questionPaperId, final String selectedStudentId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/questionNumbers?";
            // Only null omits the student. questionPaperId 8 with null gives questionPaperId=8,
            // and with "21" gives questionPaperId=8&studentId=21. An empty string is not null, so
            // it adds studentId= with no value.
            String appendStudent = (selectedStudentId != null ? "&" + "studentId=" + selectedStudentId : "");
            String param = "questionPaperId=" + questionPaperId + appendStudent;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, QuestionNumbers.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Reads one question of a paper; result is its data value as text, or an empty string when the
     * body has none.
     */
    public void getQuestionById(int questionPaperId, int questionNumber, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/getQuestionId?";
            String param = "questionPaperId=" + questionPaperId + "&questionId=" + questionNumber;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        if (new JSONObject(response.rawBody).has("data")) {
                            response.result = new JSONObject(response.rawBody).getString("data");
                        } else {
                            response.result = "";
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        response.status = 0;
                        response.message = "Parsing error";
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Saves the paper through a GET request. On success result is the data value as text, or an
     * empty string when absent.
     */
    public void saveQuestionPaper(int questionPaperId, int instituteId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/saveQuestionPaper?";
            String param = "questionPaperId=" + questionPaperId + "&instituteId=" + instituteId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {

                    try {
                        if (new JSONObject(response.rawBody).has("data")) {
                            response.result = new JSONObject(response.rawBody).getString("data");
                        } else {
                            response.result = "";
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        response.status = 0;
                        response.message = "Parsing error";
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Deactivates an assessment, sending createdBy as updated_by. The response is forwarded
     * unparsed.
     */
    public void deactivateAssessment(int assessmentCode, String createdBy, final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("assessment_id", assessmentCode + "");
            params.put("updated_by", createdBy);

            apiClient.post("https://api.service.example/", "assessment/deactivate", params, response -> callback.onCallComplete(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads chapters either for the given groups or, with no groups, for the teacher, parsed into
     * GroupChaptersResponse.
     */
    public void getGroupChapters(String groupIds, int teacherId, int etsMapId, int oeId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/teacher/groupChapter?";
            String param = "groupIds=" + groupIds + "&standardId=" + etsMapId + "&subjectId=" + oeId;
            // TextUtils.isEmpty treats null and "" alike, so either one switches to the external
            // endpoint and sends the teacher's id instead of groupIds. For example, groupIds ""
            // and teacherId 17 give userId=17&standardId=...&subjectId=...; with groups present,
            // teacherId is not sent at all.
            if (TextUtils.isEmpty(groupIds)) {
                url = "https://api.service.example/Teacher/groupChapterExternal?";
                param = "userId=" + teacherId + "&standardId=" + etsMapId + "&subjectId=" + oeId;
            }
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, GroupChaptersResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads one paper's assessment information, sent as id, into AssessmentDetail.
     */
    public void getAssessmentInfo(int questionPaperId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/info?";
            String param = "id=" + questionPaperId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, AssessmentDetail.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Reads chapter-wise mark counts, parsed into ChapterWiseWeightageData.
     */
    public void getChapterWiseMarks(String questionPaperId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/chapterWiseMarksCount/";
            // The id goes into the path rather than a query: "42" makes the request end in
            // chapterWiseMarksCount/questionPaperId/42. A null id becomes the text null in the
            // path.
            String param = "questionPaperId/" + questionPaperId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, ChapterWiseWeightageData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Swaps a manually chosen question, sending the new id as questionId and the old one as
     * queOption. Result is the data value as text or an empty string.
     */
    public void changeManualQuestion(int questionPaperId, int newQuestionId, int oldQuestionId,
                                     final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/manualQuesChange?";
            String param = "questionPaperId=" + questionPaperId + "&questionId=" + newQuestionId + "&queOption=" + oldQuestionId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {

                    try {
                        if (new JSONObject(response.rawBody).has("data")) {
                            response.result = new JSONObject(response.rawBody).getString("data");
                        } else {
                            response.result = "";
                        }
                    } catch (Exception pe) {
                        pe.printStackTrace();
                        response.status = 0;
                        response.message = "Parsing error";
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the submissions for one assessment into EvaluateData, from the internal or the
     * external list depending on status.
     */
    public void getSubmissions(String assessmentId, String status, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/assessment/getSubmissions";
            // A null-safe, case-sensitive substring test, so "External" or "Completed External"
            // selects the external list and "external" does not.
            if (status != null && status.contains("External")) {
                url = "https://api.service.example/assessment/getExternalSubmissions";
            }
            // Here the question mark opens param because this url has none.
            String param = "?id=" + assessmentId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, EvaluateData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads one student's timeline for an assessment into TimelineData, choosing the endpoint from
     * status.
     */
    public void getStudentTimeline(int userId, int assessmentId, String selectedStudent, String status,
                                   final ResponseCallback callback) {
        // The url is chosen before the try block, so status must be non-null. The choice is a
        // case-sensitive contains test on "External".
        String url;
        if (!status.contains("External")) {
            url = "https://api.service.example/assessment/getStudentAssessmentTimeline?";
        } else {
            url = "https://api.service.example/assessment/getExternalStudentAssessmentTimeline?";
        }
        try {
            // Uses the same three query keys as getStudentAssessmentTimeline, so both parse into
            // TimelineData.
            String param = "institute_id=" + userId + "&assessment_id=" + assessmentId + "&user_id=" + selectedStudent;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, TimelineData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Always uses the internal timeline endpoint with an int student id. Use getStudentTimeline
     * when external papers must be handled.
     */
    public void getStudentAssessmentTimeline(int userId, int assessmentId, int studentId,
                                             final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/assessment/getStudentAssessmentTimeline?";
            String param = "institute_id=" + userId + "&assessment_id=" + assessmentId + "&user_id=" + studentId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, TimelineData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Lists the sub-question numbers under one main question, parsed into QuestionSubNumbers. It
     * uses the same endpoint as getQuestionNumbers plus parentQuestion.
     */
    public void getQuestionSubNumbers(int questionPaperId, String mainQuestion,
                                      final String selectedStudentId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/questionNumbers";
            String appendStudent = (selectedStudentId != null ? "&" + "studentId=" + selectedStudentId : "");
            // For example, paper 8, main question "3" and student "21" give
            // ?questionPaperId=8&parentQuestion=3&studentId=21. A null student drops only the last
            // part.
            String param = "?questionPaperId=" + questionPaperId + "&parentQuestion=" + mainQuestion + appendStudent;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, QuestionSubNumbers.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the paper-wide analytics breakup into AnalyticsBreakupsData.
     */
    public void getAnalyticsBreakup(int questionPaperId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/analyticsBreakUp?";
            String param = "questionPaperId=" + questionPaperId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, AnalyticsBreakupsData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads one student's breakup into the same AnalyticsBreakupsData model as
     * getAnalyticsBreakup, from the analytical endpoint with the student sent as userId.
     */
    public void getAssessmentBreakup(int assessmentId, String studentId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/Analytical/assessmentBreakup?";
            String param = "questionPaperId=" + assessmentId + "&userId=" + studentId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, AnalyticsBreakupsData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Lists the questions of a paper not yet evaluated for one student, parsed into
     * NotEvaluatedData.
     */
    public void getNotEvaluatedQuestions(int assessmentCode, String studentCode, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaperEvaluation/notEvaluatedQuestions?";
            String param = "questionPaperId=" + assessmentCode + "&studentId=" + studentCode;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, NotEvaluatedData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the final review data for one student, parsed into FinalReviewData.
     */
    public void getFinalReview(int assessmentId, String studentId, String status, int page, final ResponseCallback callback) {
        String url;
        String param;
        // url and param are built before the try block, so a null status is not covered by the
        // catch below.
        if (status.contains("External")) {
            url = "https://api.service.example/QuestionPaperEvaluation/finalReviewExternalData?";
            param = "questionPaperId=" + assessmentId + "&studentId=" + studentId;
        } else {
            url = "https://api.service.example/QuestionPaperEvaluation/finalReviewData?";
            // Only the internal endpoint is paged; page 2 adds &page=2 here, while the external
            // branch ignores page.
            param = "questionPaperId=" + assessmentId + "&studentId=" + studentId + "&page=" + page;
        }
        try {
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, FinalReviewData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts the final review of one student's paper, including a mark for each breakup.
     */
    public void saveFinalReview(String studentId, int assesssmentId, String review, String total,
                                int teacherId, List<String> ids, List<String> values, final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studentId", studentId + "");
            params.put("questionPaperId", assesssmentId + "");
            // The review field is left out entirely when review is null or empty, not sent as an
            // empty value.
            if (!TextUtils.isEmpty(review)) {
                params.put("review", review);
            }
            params.put("obtainedMarksTotal", total);
            params.put("created_by", teacherId + "");

            // ids and values are paired by position and keyed by the id's own value: ids ["7","8"]
            // with values ["5","3"] give breakUpIds[7]=5 and breakUpIds[8]=3. values must be at
            // least as long as ids or get throws and the catch reports status 0. A repeated id
            // keeps only its last value because the map overwrites.
            for (int i = 0; i < ids.size(); i++) {
                params.put("breakUpIds[" + ids.get(i) + "]", values.get(i));
            }
            apiClient.post("https://api.service.example/", "QuestionPaperEvaluation/saveFinalReview", params, response -> callback.onCallComplete(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Asks the server to build a PDF from the student data and the per-breakup values and names.
     * The response is forwarded unparsed.
     */
    public void generatePdf(String studentData, List<String> ids, List<String> names, List<String> values, String questionPaperId,
                            String key, final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studentData", studentData);
            params.put("studentId", questionPaperId + "");
            params.put("questionPaperId", key + "");

            for (int i = 0; i < ids.size(); i++) {
                params.put("breakUpIds[" + ids.get(i) + "]", values.get(i));
            }
            // A second pass over the same ids adds the names, so names, like values, must be at
            // least as long as ids.
            for (int i = 0; i < ids.size(); i++) {
                params.put("breakUpIdsNames[" + ids.get(i) + "]", names.get(i));
            }
            apiClient.post("https://api.service.example/", "QuestionPaperEvaluation/toCreatePdf", params, response -> callback.onCallComplete(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts an external student's summary fields together with the same review, total and breakup
     * fields as saveFinalReview, plus the breakup names.
     */
    public void saveFinalReviewExternal(String jsonObject, String schoolName, String organizationName,
                                        String templateName, String percentage, String studentId, int assesssmentId, String review,
                                        String total, int teacherId, List<String> ids, List<String> names, List<String> values,
                                        final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studentId", studentId + "");
            params.put("name", jsonObject);
            params.put("subject", schoolName);
            params.put("standard", organizationName);
            params.put("chapters", templateName);
            params.put("obtainedPercent", percentage);
            params.put("questionPaperId", assesssmentId + "");
            // As in saveFinalReview, review is sent only when it is neither null nor empty.
            if (!TextUtils.isEmpty(review)) {
                params.put("review", review);
            }
            params.put("obtainedMarksTotal", total);
            params.put("created_by", teacherId + "");

            // Both loops walk ids, so values and names must each cover every id. Otherwise the
            // catch answers with status 0 before anything is sent.
            for (int i = 0; i < ids.size(); i++) {
                params.put("breakUpIds[" + ids.get(i) + "]", values.get(i));
            }
            for (int i = 0; i < ids.size(); i++) {
                params.put("breakUpIdsNames[" + ids.get(i) + "]", names.get(i));
            }
            apiClient.post("https://api.service.example/", "QuestionPaperEvaluation/saveFinalReviewExternal", params,
                    response -> callback.onCallComplete(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the message types for a question, parsed into ErrorResponse.
     */
    public void getTcQuestionMessageTypes(String studentId, int assessmentId,
                                          final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/tcQuestionMessageTypes";
            String param = "?questionId=" + studentId + "&questionPaperId=" + assessmentId;

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, ErrorResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts one evaluated answer. Every argument is already a string and is sent as given, so a
     * null argument becomes a null map value.
     */
    public void saveEvaluation(String questionPaperId, String studentId, String evaluationId, String selectedQuestion,
                               String selectedSubQuestion, String selectedChildQuestion, String selectedVal, String marks, String error,
                               String comment, String remark, String teacherId, String timeTaken, final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("questionPaperId", questionPaperId);
            params.put("studentId", studentId);

            // "0" leaves evaluatedId out of the form, and any other value is sent under that key.
            // A null evaluationId throws here, and the catch reports it as status 0.
            if (!evaluationId.equals("0"))
                params.put("evaluatedId", evaluationId);

            params.put("mainQuestionId", selectedQuestion);
            params.put("answer", selectedVal);
            params.put("marks", marks);
            params.put("errorId", error);
            params.put("description", comment);
            params.put("remarks", remark);
            params.put("childQuestionId", selectedChildQuestion);
            params.put("subQuestionId", selectedSubQuestion);
            params.put("created_by", teacherId);
            params.put("timeTaken", timeTaken);

            // Forwarded without parsing; callers read the outcome from status and message.
            apiClient.post("https://api.service.example/", "QuestionPaperEvaluation/save", params, response -> callback.onCallComplete(response));

        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts a request to clear a paper's evaluation for one user. external is sent as a number,
     * and the response is forwarded unparsed.
     */
    public void clearEvaluation(String userId, int external, int questionPaperId,
                                final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId + "");
            params.put("external", external + "");
            params.put("question_paper_id", questionPaperId + "");

            apiClient.post("https://api.service.example/", "QuestionPaperEvaluation/ClearEvaluation", params, response -> callback.onCallComplete(response));

        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts an evaluation log entry built from the four arguments. The response is forwarded
     * unparsed.
     */
    public void logEvaluate(String submissionID, String teacherId, int evaluationId, int status,
                            final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("submission_id", submissionID + "");
            params.put("external", teacherId + "");
            params.put("initiated_by", evaluationId + "");
            params.put("user_type_id", status + "");

            apiClient.post("https://api.service.example/", "QuestionPaperEvaluation/logEvaluate", params, response -> callback.onCallComplete(response));

        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Reads the evaluation log and hands the raw response straight to the caller, with no result
     * parsing.
     */
    public void getEvaluationLog(String teacherID, int teacherTypeId, int studentId,
                                 final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaperEvaluation/getEvaluationLog";
            String param = "?user_id=" + teacherID + "&external=" + teacherTypeId + "&question_paper_id=" + studentId;

            apiClient.get(url, param, response -> callback.onCallComplete(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Checks whether a re-evaluation review has started, forwarding the raw response so the caller
     * interprets rawBody itself.
     */
    public void checkReviewStarted(String studentId, String teacherId,
                                   final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaperReEvaluation/checkReviewStarted";
            String param = "?user_id=" + studentId + "&question_paper_id=" + teacherId;

            apiClient.get(url, param, response -> callback.onCallComplete(response));

        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts a re-evaluation request for the selected questions of one paper.
     */
    public void requestReEvaluation(String id, String teacherId, List<TextFields> selectedQuestions,
                                    final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("questionPaperId", id);
            params.put("studentId", teacherId + "");

            // Each TextFields entry becomes four fields sharing its index, taken from its second
            // to fifth values. Entry 0 gives questions[0][mainQuestion], [subQuestion],
            // [childQuestion] and [studentRemark], and the first value is not sent. An empty list
            // sends only the two ids.
            for (int i = 0; i < selectedQuestions.size(); i++) {
                params.put("questions[" + i + "][mainQuestion]", selectedQuestions.get(i).getSecondValue());
                params.put("questions[" + i + "][subQuestion]", selectedQuestions.get(i).getThirdValue());
                params.put("questions[" + i + "][childQuestion]", selectedQuestions.get(i).getFourthValue());
                params.put("questions[" + i + "][studentRemark]", selectedQuestions.get(i).getFifthValue());
            }

            apiClient.post("https://api.service.example/", "QuestionPaperReEvaluation/request", params, response -> callback.onCallComplete(response));
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the stored evaluation of one child question for a student, parsed into AnswerResponse.
     */
    public void getEvaluatedData(int id, String studentId, String childQuestionId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaperEvaluation/getEvaluatedData";
            String param = "?questionPaperId=" + id + "&studentId=" + studentId + "&childQuestionId=" + childQuestionId;

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, AnswerResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads question detail numbers for a template detail id, parsed into QuestionMarkResponse.
     */
    public void getQuestionDetailNumbers(String qpId, String selectedStudent, int quesCount,
                                         final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/questionDetailNumbers";
            // Both extra keys are added together and only when selectedStudent is not null. With
            // null, only the template detail id is sent and quesCount is dropped.
            String appendStudent = (selectedStudent != null ? "&" + "studentId=" + selectedStudent + "&" + "questionPaperId=" + quesCount : "");
            String param = "?questionPaperTemplateDetailId=" + qpId + appendStudent;

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, QuestionMarkResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads a student's answer sheet into AnswerSheetResponse from the internal or external
     * endpoint.
     */
    public void getAnswerSheet(int id, String selectedStudent, String status, final ResponseCallback callback) {
        String url;
        // Evaluated before the try block, so status must be non-null. The test is a case-sensitive
        // contains on "External".
        if (!status.contains("External"))
            url = "https://api.service.example/QuestionPaper/answerSheet";
        else
            url = "https://api.service.example/QuestionPaper/answerSheetExternal";
        try {
            String param = "?questionPaperId=" + id + "&userId=" + selectedStudent;

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, AnswerSheetResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads every evaluated mark of a student into QuestionMarksResponse. The endpoint is chosen
     * from status, as in getAnswerSheet, before the try block.
     */
    public void getEvaluatedDataAll(int valid, String selectedStudent, String status,
                                    final ResponseCallback callback) {
        String url;
        if (!status.contains("External"))
            url = "https://api.service.example/QuestionPaperEvaluation/getEvaluatedDataAll";
        else
            url = "https://api.service.example/QuestionPaperEvaluation/getExternalEvaluatedDataAll";
        try {
            String param = "?questionPaperId=" + valid + "&studentId=" + selectedStudent;

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, QuestionMarksResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Uploads a student's answer sheet through ApiClient.uploadFile, sending studentAnswer under
     * the part name studentanswer next to the user and assessment fields.
     */
    public void submitAnswerSheet(int id, int questioPaperId, String studentAnswer,
                                  final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userid", id + "");
            params.put("assessmentid", questioPaperId + "");
            apiClient.uploadFile("https://api.service.example/",
                    "QuestionPaper/answerSubmissionForAPP", params, "studentanswer",
                    studentAnswer, response -> {
                        // The raw body is logged only when non-empty, and the response is
                        // forwarded without parsing.
                        if (!TextUtils.isEmpty(response.rawBody)) {
                            LogUtils.log("response submit answersheet", response.rawBody);
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Uploads an externally collected answer sheet under the part name pdfLocation. id is sent as
     * fromWhere.
     */
    public void submitExternalAnswerSheet(int studentId, int assessmentId, int id, String studentAnswer,
                                          final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userid", studentId + "");
            params.put("fromWhere", id + "");
            params.put("assessmentid", assessmentId + "");
            apiClient.uploadFile("https://api.service.example/",
                    "QuestionPaper/saveExternalAnswerSheet", params, "pdfLocation",
                    studentAnswer, response -> {
                        if (!TextUtils.isEmpty(response.rawBody)) {
                            LogUtils.log("response submit answersheet", response.rawBody);
                        }
                        callback.onCallComplete(response);
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Lists the re-evaluation submissions of an assessment, parsed into ReEvaluationListResponse.
     */
    public void getReEvaluationSubmissions(int id, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/assessment/re_evaluation_submissions";
            String param = "?id=" + id;

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, ReEvaluationListResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Reads the re-evaluation dates of an assessment for one institute, parsed into
     * ReEvaluationDateResponse.
     */
    public void getReEvaluationSchedule(int id, int instituteId, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaperReEvaluation/schedule";
            String param = "?assessmentId=" + id + "&instituteId=" + instituteId;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, ReEvaluationDateResponse.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads the questions a student asked to have re-evaluated, parsed into TeacherReEvaluateData.
     */
    public void getRequestedReEvaluationQuestions(int paperId, String studentId,
                                                  final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaperReEvaluation/requestedQuestions";
            String param = "?questionPaperId=" + paperId + "&studentId=" + studentId;

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, TeacherReEvaluateData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception pe) {
            pe.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts the teacher's decision on one re-evaluated question. Unlike the other POST methods, a
     * status 1 body is parsed into TeacherReEvaluateData.
     */
    public void submitTeacherReview(int qpEvaluationId, String userId, int isAccepted,
                                    String declinedDescription, String oldMarks, final ResponseCallback callback) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("qp_evaluation_id", qpEvaluationId + "");
            map.put("is_accepted", isAccepted + "");
            // Concatenating with "" turns a null declinedDescription or oldMarks into the text
            // null rather than leaving the field out.
            map.put("declined_description", declinedDescription + "");
            map.put("old_marks", oldMarks + "");
            map.put("userId", userId + "");

            apiClient.post("https://api.service.example/", "QuestionPaperReEvaluation/teacher_review", map, response -> {

                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, TeacherReEvaluateData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception pe) {
            pe.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Marks re-evaluation finished for an assessment with a PUT request. The response is forwarded
     * unparsed.
     */
    public void completeReEvaluation(String assessmentId, final ResponseCallback callback) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("assessmentId", assessmentId + "");

            apiClient.put("https://api.service.example/", "QuestionPaperReEvaluation/completed", map, response -> callback.onCallComplete(response));
        } catch (Exception pe) {
            pe.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Publishes a paper's results with a PUT request carrying only questionPaperId, and forwards
     * the response unparsed.
     */
    public void publishResult(String assessmentId, final ResponseCallback callback) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("questionPaperId", assessmentId + "");

            apiClient.put("https://api.service.example/", "QuestionPaperEvaluation/publishResult", map,
                    response -> callback.onCallComplete(response));
        } catch (Exception pe) {
            pe.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Posts the step that moves one student's re-evaluation forward. The response is forwarded
     * unparsed.
     */
    public void proceedReEvaluation(String userId, String studentId, int assessmentId, final ResponseCallback callback) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId + "");
            map.put("studentId", studentId + "");
            map.put("assessmentId", assessmentId + "");

            apiClient.post("https://api.service.example/", "QuestionPaperReEvaluation/proceed", map, response -> callback.onCallComplete(response));
        } catch (Exception pe) {
            pe.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Marks a notification read, sending id as sourceId and userType as event.
     */
    public void setNotificationRead(int id, String userType, final ResponseCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("sourceId", id + "");
            params.put("event", userType);
            apiClient.post("https://api.service.example/", "notification/SetRead", params,
                    response -> callback.onCallComplete(response));
        } catch (Exception exception) {
            // This fallback sets only status 0 and no message, so callers must not rely on message
            // after this call fails locally.
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Sends the group and subject id lists as given and parses a status 1 body into
     * TeacherReEvaluateData.
     */
    public void getSelectedGroupsSubjectCount(String groupIds, String gsmIds, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/Teacher/assessmentSelectedGroupsSubjectCount?";
            String param = "groupIds=" + groupIds + "&gsmIds=" + gsmIds;
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, TeacherReEvaluateData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception pe) {
            pe.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Loads either the paper's group students or, for external papers, the paper details, both
     * parsed into GroupStudentsData.
     */
    public void getGroupStudentsOrDetails(String qpId, String status, final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/QuestionPaper/getQpGroupStudents?";
            String param = "id=" + qpId;
            // An exact match ignoring case, unlike the contains tests elsewhere. "external"
            // switches both endpoint and key, but "Completed External" stays on group students. A
            // null status throws inside the try, so the catch reports status 0.
            if (status.equalsIgnoreCase("External")) {
                url = "https://api.service.example/QuestionPaper/getQuestionPaperDetails?";
                param = "questionPaperId=" + qpId;
            }

            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, GroupStudentsData.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception pe) {
            pe.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }

    /**
     * Lists the exam types with no parameters. A status 1 body is parsed into ExamTypes, whose ids
     * feed the examTypeId of requestQuestionPaper.
     */
    public void getExamTypes(final ResponseCallback callback) {
        try {
            String url = "https://api.service.example/assessment/examType";
            String param = "";
            apiClient.get(url, param, response -> {
                if (response.status == 1) {
                    try {
                        response.result = new Gson().fromJson(response.rawBody, ExamTypes.class);
                    } catch (Exception pe) {
                        pe.printStackTrace();
                    }
                }
                callback.onCallComplete(response);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status = 0;
            apiResponse.message = context.getString(R.string.internal_server_error);
            callback.onCallComplete(apiResponse);
        }
    }
}
