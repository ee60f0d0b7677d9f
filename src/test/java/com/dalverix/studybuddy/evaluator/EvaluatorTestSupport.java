package com.dalverix.studybuddy.evaluator;

import android.content.Intent;

import com.dalverix.studybuddy.AppTestSupport;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.utils.BroadcastService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

/**
 * What the evaluator screen tests share: a logged-in evaluator (user 16) in the preferences and
 * the evaluator home opened as a stored login opens it.
 */
public abstract class EvaluatorTestSupport extends AppTestSupport {

    protected static final String HOST = "api.studyportal.example";

    @Before
    public void logInEvaluator() {
        preferences().edit()
                .putString("is_login", "true")
                .putString("Userid", "16001")
                .putString("Usertypeid", "16")
                .putString("institute_id", "5")
                .putString("session_id", "ev-session")
                .putString("Shared_user_data", "{\"status\":true,\"data\":{\"user_id\":16001,\"first_name\":\"meera\","
                        + "\"last_name\":\"iyer\",\"email\":\"meera@evaluate.example\",\"phone\":\"9876500011\","
                        + "\"instituteName\":\"Lakeside School\",\"user_type_id\":16}}")
                .commit();
        // The stored version check is recent, so no update dialog comes over the screens.
        preferences().edit().putString("current_date_time",
                new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date())).commit();
    }

    @After
    public void endSession() {
        // The dashboard's session length is static: each test starts without it.
        EvaluatorDashboardFragment.availableTimeMillis = 0;
    }

    /** The evaluator home as MainLoginActivity opens it for a stored evaluator login. */
    protected EvaluatorNevigationActivity home() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluatorNevigationActivity.class)
                .putExtra("firstTime", true);
        return Robolectric.buildActivity(EvaluatorNevigationActivity.class, intent).setup().get();
    }

    /** The dashboard's four replies: statistics (a 30-minute session), histories and re-evaluations. */
    protected void replyDashboard() throws java.io.IOException {
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/getStatics", "{\"status\":true,\"data\":{\"totalEarned\":\"1250\","
                + "\"papers\":\"4\",\"amount\":\"200\",\"totalEvaluated\":\"57\",\"availablePapers\":\"9\","
                + "\"averageTimeTaken\":\"754\",\"perQuestionTimeInSeconds\":90,\"perSessionTimeInSeconds\":1800}}");
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/getEvaluaterWorkHistory", "{\"status\":true,\"data\":["
                + "{\"evaluationDate\":\"14-12-2026\",\"totalEvaluation\":\"4\",\"totalMarks\":\"80\","
                + "\"totalEvaluationAmount\":\"200\",\"finalAmount\":\"200\",\"AmountAsPerBaseRate\":false}]}");
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/getPaperWiseHistory",
                "{\"status\":true,\"data\":[{\"totalPapers\":\"12\",\"marks\":\"25\"}]}");
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/reEvaluations", "{\"status\":true,\"data\":[]}");
    }

    /**
     * The institutes with papers to evaluate: Lakeside School with Physics (two papers, one of
     * another standard) and Chemistry (none), and Hill Academy with nothing.
     */
    protected void replyInstitutes() throws java.io.IOException {
        String physics = "\"boardId\":1,\"board\":\"CBSE\",\"mediumId\":2,\"medium\":\"English\",\"standardId\":10,"
                + "\"standard\":\"X\",\"subjectId\":4,\"subject\":\"Physics\"";
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/instituteQuePaper", "{\"status\":true,\"data\":["
                + "{\"id\":5,\"name\":\"Lakeside School\",\"totalAnswerPapers\":3,\"thumb\":\"default.jpg\","
                + "\"boardMedStdSub\":[{" + physics + ",\"answersheets\":\"3\"},"
                + "{\"boardId\":1,\"board\":\"CBSE\",\"mediumId\":2,\"medium\":\"English\",\"standardId\":10,"
                + "\"standard\":\"X\",\"subjectId\":5,\"subject\":\"Chemistry\",\"answersheets\":\"0\"}],"
                + "\"quePapers\":[{" + physics + ",\"quePaperId\":301,\"quePaperName\":\"Physics Unit Test\",\"examType\":1,"
                + "\"answersheets\":\"3\"},{" + physics.replace("\"standardId\":10", "\"standardId\":9")
                + ",\"quePaperId\":302,\"quePaperName\":\"Physics IX Test\",\"examType\":1,\"answersheets\":\"2\"}]},"
                + "{\"id\":6,\"name\":\"Hill Academy\",\"totalAnswerPapers\":0,\"thumb\":\"logo_SB.png\","
                + "\"boardMedStdSub\":[],\"quePapers\":[]}]}");
    }

    protected static final String SESSION = "EvaluationSessionHistory/saveEvaluationSessionHistory";

    /** The evaluator home after Start: session 55 is running and the institute list shows. */
    protected EvaluatorNevigationActivity startSession() throws java.io.IOException {
        replyDashboard();
        replyInstitutes();
        reply("POST", HOST, SESSION, "{\"status\":true,\"message\":\"Saved\",\"EvaluationSessionHistoryId\":55}");
        EvaluatorNevigationActivity home = home();
        waitUntil(() -> EvaluatorDashboardFragment.availableTimeMillis > 0);
        home.startSessionIcon.performClick();
        waitUntil(() -> home.findViewById(R.id.recyclerview_institutelist) != null
                && ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.recyclerview_institutelist)).getAdapter() != null);
        return home;
    }

    /**
     * The submissions of Physics Unit Test (paper 301) as the evaluator reaches them in session
     * 55: institute, subject, paper. The stand-in's getSubmissions reply must be written first.
     */
    protected com.dalverix.studybuddy.evaluator.activity.EvaluatorInstituteStudentListActivity openSubmissions() throws java.io.IOException {
        EvaluatorNevigationActivity home = startSession();
        row(home.findViewById(R.id.recyclerview_institutelist), 0).performClick();
        android.app.Activity subjects = follow(home);
        row(subjects.findViewById(R.id.recyclerView_subjectlist), 0).performClick();
        android.app.Activity papers = follow(subjects);
        row(papers.findViewById(R.id.recyclerView_assessmentlist), 0).performClick();
        com.dalverix.studybuddy.evaluator.activity.EvaluatorInstituteStudentListActivity students = follow(papers);
        waitUntil(() -> ((android.support.v7.widget.RecyclerView) students.findViewById(R.id.recyclerView_studentlist)).getAdapter() != null);
        return students;
    }

    /** How many receivers of the session counter's ticks the given screen class has registered. */
    protected static long counterReceivers(Class<?> screen) {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BroadcastService.BROADCAST_ACTION)).stream()
                .filter(receiver -> receiver.getClass().getEnclosingClass() == screen)
                .count();
    }

    /** One re-evaluation request as the server lists it. */
    protected static String reEvaluation(int id, int status, String initiatedBy) {
        return "{\"student_id\":" + (700 + id) + ",\"assesment_id\":" + (300 + id) + ",\"subject\":\"Physics " + id + "\","
                + "\"institute\":\"Lakeside School\",\"marks_obtained\":\"18\",\"total_marks\":25,"
                + "\"re_evaluation_status\":" + status + ",\"re_evaluation_submission_id\":\"" + (900 + id) + "\","
                + "\"initiated_by\":" + (initiatedBy == null ? "null" : "\"" + initiatedBy + "\"") + ","
                + "\"submitted_date\":{\"date\":\"01-12-2026\"},\"evaluation_date\":{\"date\":\"05-12-2026\"}}";
    }

    /** The row at a position of a list, laid out as the screen shows it. */
    protected static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, String> query(Map<String, Object> request) {
        return (Map<String, String>) request.get("query");
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, String> form(Map<String, Object> request) {
        return (Map<String, String>) request.get("form");
    }
}
