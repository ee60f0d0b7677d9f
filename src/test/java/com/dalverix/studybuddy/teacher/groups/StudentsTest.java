/*
 * Drives the teacher's student screens under Robolectric against stubbed HTTP replies, checking
 * both what each screen shows and what it sends. Each test registers the replies it needs with
 * reply, signs in, and then opens a screen, either through the dashboard navigation or by building
 * the activity directly with intent extras. It then waits on recorded requests or visible text
 * before asserting, because the screens load asynchronously. The add and edit tests walk the
 * wizard pages in order (details, subject tree, groups, parents), since only each page's own next
 * button advances the view pager, and finally decode the posted form. The helpers used without
 * definition here are inherited from TeacherTestSupport.
 */
package com.dalverix.studybuddy.teacher.groups;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AddStudentMainActivity;
import com.dalverix.studybuddy.teacher.activity.StudentProfileActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The teacher's students: the list by standard with search, the four-page add wizard and a
 * student's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest extends TeacherTestSupport {

    @Test
    public void studentListShowsOneTabPerStandardAndSearches() throws Exception {
        activeTeacher();
        // The reply nests board, medium, standard and student, with two students under the first
        // standard and one under the second, so the page should build exactly two tabs.
        reply("GET", BACKEND, "teacher/studentsByStandards", "{\"status\":true,\"data\":{\"board\":[{\"id\":1,\"name\":\"CBSE\","
                + "\"medium\":[{\"id\":2,\"name\":\"English\",\"standard\":["
                + "{\"id\":8,\"name\":\"8th\",\"student\":[{\"id\":41,\"name\":\"Ravi\",\"enrollment_number\":\"R-41\",\"createdBy\":\"7\",\"status\":true},"
                + "{\"id\":42,\"name\":\"Meena\",\"enrollment_number\":\"R-42\",\"createdBy\":\"7\",\"status\":true}]},"
                + "{\"id\":9,\"name\":\"9th\",\"student\":[{\"id\":43,\"name\":\"Kiran\",\"createdBy\":\"7\",\"status\":true}]}]}]}]}}");
        signInTeacher();
        TeacherDashboardActivity home = openTeacherHome();
        home.onNavigationItemSelected(menuItem(home, R.id.nav_students));
        idle();
        View page = home.findViewById(R.id.lnrContainer);
        // Waiting for the second student of the first standard ensures that the list has rendered;
        // asserting straight after idle could read an empty page.
        waitUntil(() -> visibleText(page).contains("Meena"));
        String shown = visibleText(page);
        assertTrue(shown.contains("8th"));
        assertTrue(shown.contains("9th"));
        // The card is expected to show a student's name followed directly by the enrollment number
        // on the next text line.
        assertTrue(shown.contains("Ravi\nR-41"));
        // The instituteId sent is 12, a value that appears nowhere in the stubbed reply, so it
        // comes from sign-in state rather than from the list response.
        assertEquals("12", query(requests("teacher/studentsByStandards").get(0)).get("instituteId"));

        ((android.support.design.widget.TabLayout) page.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // Selecting the second tab (standard id 9) fires a subjects request keyed by standardId 9.
        // Waiting on that request, rather than on text, confirms that the tab's own load ran.
        waitUntil(() -> requests("Teacher/subjects").stream().anyMatch(r -> "9".equals(query(r).get("standardId"))));
        // The third student sits only under the second standard, so seeing it proves the tab
        // switched its list.
        assertTrue(visibleText(page).contains("Kiran"));
        ((android.support.design.widget.TabLayout) page.findViewById(R.id.tabs)).getTabAt(0).select();
        // Going back to the first tab makes the search below filter the two-student list.
        idle();

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Passing false updates the query without submitting it, so the list filters on the text
        // change alone. The lowercase "mee" must still match the capitalised name, so the filter
        // has to ignore case.
        search.setQuery("mee", false);
        idle();
        RecyclerView grid = page.findViewById(R.id.recycler_view1);
        // The non-matching student dropping out of the grid is the sign that filtering has
        // finished.
        waitUntil(() -> !visibleText(grid).contains("Ravi"));
        assertTrue(visibleText(grid).contains("Meena"));
    }

    @Test
    public void emptyStudentListOffersNoFilter() throws Exception {
        activeTeacher();
        // An empty board array gives a list with no standards and no students.
        reply("GET", BACKEND, "teacher/studentsByStandards", "{\"status\":true,\"data\":{\"board\":[]}}");
        signInTeacher();
        TeacherDashboardActivity home = openTeacherHome();
        home.onNavigationItemSelected(menuItem(home, R.id.nav_students));
        idle();
        // The request is recorded before its reply is handled, so the extra idle afterwards lets
        // the empty result reach the screen before the filter action is pressed.
        waitUntil(() -> !requests("teacher/studentsByStandards").isEmpty());
        idle();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.student_filter, 0);
        // With no students loaded, the filter action raises the please_add_student toast rather
        // than opening a filter.
        assertEquals(home.getString(R.string.please_add_student), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addStudentWizardSendsStudentSubjectGroupAndParent() throws Exception {
        // The state and city lookups each lead with a placeholder entry of id 1, which the
        // spinners show first.
        reply("GET", "api.learning.example", "country/state/id/1", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Select State\"},{\"id\":27,\"name\":\"Goa\"}]}");
        reply("GET", "api.learning.example", "state/city/id/1", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Select City\"}]}");
        reply("GET", PORTAL, "board/standardSubjectForTeacher", "{\"status\":true,\"data\":{\"subjectGroups\":[{\"name\":\"CBSE\","
                + "\"items\":[{\"name\":\"English\",\"topics\":[{\"name\":\"8th\",\"standardId\":8,\"subjects\":[{\"id\":40,\"name\":\"Physics\",\"subjectId\":5}]}]}]}]}}");
        reply("GET", PORTAL, "InstituteGroup/getStandardSubjectGroups", "{\"status\":true,\"data\":[{\"id\":31,\"name\":\"Physics 8A\"}]}");
        // The add endpoint only needs to answer with a true status for the wizard to finish.
        reply("POST", BACKEND, "teacher/addStudent", "{\"status\":true,\"message\":\"Added\"}");
        signInTeacher();
        // The add button sits behind the refused licence check, so the test starts on the screen it opens.
        AddStudentMainActivity wizard = Robolectric.buildActivity(AddStudentMainActivity.class,
                new Intent().putExtra("isAddstudent", true)).setup().get();
        // The details page asks for states as soon as it opens; waiting here keeps the typing
        // below from racing that load.
        waitUntil(() -> !requests("country/state/id/1").isEmpty());
        idle();
        type(wizard, R.id.student_add_FristName, "Ravi");
        type(wizard, R.id.student_add_Lastname, "Kumar");
        type(wizard, R.id.student_add_rollnumber, "R-41");
        type(wizard, R.id.student_add_Contact, "9876543210");
        type(wizard, R.id.student_address_line1, "12 Hill Road");
        type(wizard, R.id.student_add_pincode, "40300");
        // A five-digit pin code is refused with the enter_valid_pin_code toast, and the pager
        // stays on page 0.
        wizard.findViewById(R.id.btn_next).performClick();
        assertEquals(wizard.getString(R.string.enter_valid_pin_code), ShadowToast.getTextOfLatestToast());
        assertEquals(0, wizard.viewPager.getCurrentItem());
        // Six digits passes, so the pin check demands a length of six.
        type(wizard, R.id.student_add_pincode, "403001");
        wizard.findViewById(R.id.btn_next).performClick();
        assertEquals(1, wizard.viewPager.getCurrentItem());

        View subjects = wizard.findViewById(R.id.container);
        waitUntil(() -> findText(subjects, "CBSE") != null);
        // Pressing next before any subject is ticked gives the select_subject toast and does not
        // advance the pager.
        wizard.findViewById(R.id.addstudentnext).performClick();
        assertEquals(wizard.getString(R.string.select_subject), ShadowToast.getTextOfLatestToast());
        // The tree nodes are expanded board, then medium, then standard; only then is the subject
        // leaf rendered and findable.
        clickText(subjects, "CBSE");
        clickText(subjects, "English");
        clickText(subjects, "8th");
        // The subject checkbox is a sibling of the text view, so it is reached through the text
        // view's parent.
        View physics = findText(subjects, "Physics");
        ((CheckBox) ((View) physics.getParent()).findViewById(R.id.node_selector)).setChecked(true);
        wizard.findViewById(R.id.addstudentnext).performClick();
        // The wizard's label records the ticked node's id, 40, not its subjectId, 5.
        assertEquals("40", wizard.label);
        assertEquals(2, wizard.viewPager.getCurrentItem());

        View groups = wizard.findViewById(R.id.assigngrouplist);
        waitUntil(() -> visibleText(groups).contains("Physics 8A"));
        // The group lookup receives the same ticked ids, here ssmIds=40.
        assertEquals("40", query(requests("InstituteGroup/getStandardSubjectGroups").get(0)).get("ssmIds"));
        ((RecyclerView) groups).getLayoutManager().findViewByPosition(0).findViewById(R.id.checkbox).performClick();
        // The first group row was ticked by clicking its checkbox, and its id, 31, is what later
        // appears as groups[0].
        wizard.findViewById(R.id.assigngroupnext).performClick();
        assertEquals(3, wizard.viewPager.getCurrentItem());

        type(wizard, R.id.father_first_name, "Suresh");
        type(wizard, R.id.father_last_name, "Kumar");
        type(wizard, R.id.father_add_Email, "suresh@home.example");
        // A five-digit father phone sets a field error on save, and no addStudent request is sent.
        type(wizard, R.id.father_add_contect, "98765");
        wizard.findViewById(R.id.btn_Save).performClick();
        assertEquals(wizard.getString(R.string.enter_valid_phone), ((EditText) wizard.findViewById(R.id.father_add_contect)).getError().toString());
        assertTrue(requests("teacher/addStudent").isEmpty());
        // setText replaces the earlier value, so the retry carries the ten-digit number only.
        type(wizard, R.id.father_add_contect, "9876500000");
        wizard.findViewById(R.id.btn_Save).performClick();
        // A successful save finishes the wizard, so waiting for isFinishing also waits for the
        // POST and its reply.
        waitUntil(wizard::isFinishing);
        Map<String, String> sent = form(requests("teacher/addStudent").get(0));
        assertEquals("Ravi", sent.get("first_name"));
        assertEquals("Kumar", sent.get("last_name"));
        assertEquals("R-41", sent.get("enrolment_no"));
        assertEquals("403001", sent.get("pin_code"));
        assertEquals("40", sent.get("subjects"));
        assertEquals("31", sent.get("groups[0]"));
        assertEquals("Suresh", sent.get("father_fname"));
        assertEquals("9876500000", sent.get("father_phone"));
        // Neither organizationId 3 nor created_by 7 is typed into the wizard; both come from
        // sign-in state.
        assertEquals("3", sent.get("organizationId"));
        assertEquals("7", sent.get("created_by"));
        assertEquals(wizard.getString(R.string.student_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editWizardStartsFromTheStudentsSavedDetails() throws Exception {
        // The saved student carries an address with ids, one class pairing standard 8 with subject
        // 5, and a single parent whose user_type_id is 13.
        reply("GET", BACKEND, "institutes/studentDetailForApp", "{\"status\":true,\"data\":{\"id\":41,\"first_name\":\"Ravi\","
                + "\"last_name\":\"Kumar\",\"email\":\"ravi@school.example\",\"phone\":\"9876543210\",\"enrollment_no\":\"R-41\","
                + "\"gender\":\"Male\",\"created_by\":7,\"address\":{\"id\":88,\"line_one\":\"12 Hill Road\",\"zip\":403001,"
                + "\"state_id\":\"27\",\"city_id\":\"5\"},\"classes\":[{\"standard_id\":\"8\",\"subject_id\":\"5\"}],"
                + "\"parents\":[{\"id\":91,\"user_type_id\":13,\"first_name\":\"Vijay\",\"last_name\":\"Rao\","
                + "\"email\":\"vijay@home.example\",\"phone\":\"9000000001\"}]}}");
        reply("GET", BACKEND, "board/getTeacherSSM", "{\"status\":true}");
        reply("GET", "api.learning.example", "country/state/id/1", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Select State\"},{\"id\":27,\"name\":\"Goa\"}]}");
        // The cities are stubbed for state 27 rather than state 1, so the edit wizard should look
        // up cities for the saved state.
        reply("GET", "api.learning.example", "state/city/id/27", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Select City\"},{\"id\":5,\"name\":\"Panaji\"}]}");
        reply("GET", PORTAL, "board/standardSubjectForTeacher", "{\"status\":true,\"data\":{\"subjectGroups\":[{\"name\":\"CBSE\","
                + "\"items\":[{\"name\":\"English\",\"topics\":[{\"name\":\"8th\",\"standardId\":8,\"subjects\":[{\"id\":40,\"name\":\"Physics\",\"subjectId\":5}]}]}]}]}}");
        reply("GET", PORTAL, "InstituteGroup/getStudentGroups", "{\"status\":true,\"data\":[{\"id\":31}]}");
        reply("GET", PORTAL, "InstituteGroup/getStandardSubjectGroups", "{\"status\":true,\"data\":[{\"id\":31,\"name\":\"Physics 8A\"},{\"id\":32,\"name\":\"Physics 8B\"}]}");
        reply("POST", BACKEND, "Teacher/updateStudent", "{\"status\":true,\"extra_message\":\"\"}");
        signInTeacher();
        AddStudentMainActivity wizard = Robolectric.buildActivity(AddStudentMainActivity.class,
                new Intent().putExtra("userid", 41).putExtra("isedit", true)).setup().get();
        // The pager adapter is only set once the student detail has loaded, so reading fields any
        // earlier would find them empty.
        waitUntil(() -> wizard.viewPager.getAdapter() != null);
        // Waiting for the city lookup of state 27 lets the spinners settle on the saved state and
        // city before the form is read.
        waitUntil(() -> !requests("state/city/id/27").isEmpty());
        idle();
        assertEquals("Ravi", ((EditText) wizard.findViewById(R.id.student_add_FristName)).getText().toString());
        assertEquals("403001", ((EditText) wizard.findViewById(R.id.student_add_pincode)).getText().toString());
        // In edit mode the email field is disabled.
        assertFalse("the email stays as registered", wizard.findViewById(R.id.student_add_Email).isEnabled());
        // The parent with user_type_id 13 fills the guardian fields.
        assertEquals("Rao", ((EditText) wizard.findViewById(R.id.guardian_last_name)).getText().toString());
        assertEquals("vijay@home.example", ((EditText) wizard.findViewById(R.id.guardian_add_email)).getText().toString());
        type(wizard, R.id.student_add_Lastname, "Kumar Singh");
        wizard.findViewById(R.id.btn_next).performClick();

        waitUntil(() -> !requests("board/standardSubjectForTeacher").isEmpty());
        idle();
        // No subject is ticked by hand here. The saved subject_id 5 matches the tree node whose
        // subjectId is 5, and that node's id, 40, is what the label then holds.
        wizard.findViewById(R.id.addstudentnext).performClick();
        assertEquals("the saved subject is ticked", "40", wizard.label);
        View groups = wizard.findViewById(R.id.assigngrouplist);
        waitUntil(() -> visibleText(groups).contains("Physics 8B"));
        // The student's current groups are fetched by studentId 41, and group 31 comes back
        // already ticked, so groups[0] is 31 without any click.
        assertEquals("41", query(requests("InstituteGroup/getStudentGroups").get(0)).get("studentId"));
        wizard.findViewById(R.id.assigngroupnext).performClick();
        // The parent page is left untouched, so the guardian loaded from the detail is what gets
        // saved.
        wizard.findViewById(R.id.btn_Save).performClick();
        waitUntil(wizard::isFinishing);
        Map<String, String> sent = form(requests("Teacher/updateStudent").get(0));
        assertEquals("41", sent.get("user_id"));
        assertEquals("Kumar Singh", sent.get("last_name"));
        // State 27, city 5 and address_id 88 all come from the saved address, not from anything
        // typed in this test.
        assertEquals("27", sent.get("state"));
        assertEquals("5", sent.get("city"));
        assertEquals("88", sent.get("address_id"));
        assertEquals("31", sent.get("groups[0]"));
        // The guardian id, 91, is the saved parent's id, sent under the gardian field names.
        assertEquals("91", sent.get("gardian_id"));
        assertEquals("Rao", sent.get("gardian_lname"));
    }

    @Test
    public void editWizardShowsARefusedStudentDetail() throws Exception {
        // A false status with a message makes the edit wizard show that message rather than fill
        // the form.
        reply("GET", BACKEND, "institutes/studentDetailForApp", "{\"status\":false,\"message\":\"Student not found\"}");
        signInTeacher();
        Robolectric.buildActivity(AddStudentMainActivity.class, new Intent().putExtra("userid", 41).putExtra("isedit", true)).setup();
        // The toast shows the server's message text exactly as it arrived.
        waitForReplies();
        assertEquals("Student not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentProfileShowsParentsAndGroupsAndOpensEdit() throws Exception {
        // This student has one parent with user_type_id 12 and one group.
        reply("GET", BACKEND, "institutes/studentDetailForApp", "{\"status\":true,\"data\":{\"id\":41,\"first_name\":\"Ravi\","
                + "\"last_name\":\"Kumar\",\"email\":\"ravi@school.example\",\"phone\":\"9876543210\",\"enrollment_no\":\"R-41\",\"created_by\":7,"
                + "\"parents\":[{\"id\":90,\"user_type_id\":12,\"first_name\":\"Lata\",\"last_name\":\"Kumar\",\"phone\":\"9000000000\"}],"
                + "\"group\":[{\"display_name\":\"Physics 8A\",\"total_students\":2}]}}");
        signInTeacher();
        StudentProfileActivity profile = Robolectric.buildActivity(StudentProfileActivity.class,
                new Intent().putExtra("userid", 41).putExtra("createdBy", "7")).setup().get();
        // The profile heading joins the first and last names with a space.
        waitUntil(() -> screen(profile).contains("Ravi Kumar"));
        assertEquals("41", query(requests("institutes/studentDetailForApp").get(0)).get("user_id"));
        String shown = screen(profile);
        // The roll_no label string is followed directly by the enrollment number, with nothing
        // inserted between them.
        assertTrue(shown.contains(profile.getString(R.string.roll_no) + "R-41"));
        assertTrue(shown.contains("Lata"));
        // With no parent of another type, the father block stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.lnr_father_main).getVisibility());

        // The group tab replaces the parent view; idle lets the group list render before it is
        // read.
        profile.findViewById(R.id.show_GroupDetails).performClick();
        idle();
        assertTrue(visibleText(profile.findViewById(R.id.group_Details_View)).contains("Physics 8A"));

        // The menu1 action opens the wizard with userid 41 and isedit true, the same extras the
        // edit test starts from.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.menu1));
        Intent edit = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(AddStudentMainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(41, edit.getIntExtra("userid", 0));
        assertTrue(edit.getBooleanExtra("isedit", false));
    }

    @Test
    public void profileWithoutGroupsShowsParentsUntilTheGroupTab() throws Exception {
        // An empty group array is the case this test covers.
        reply("GET", BACKEND, "institutes/studentDetailForApp", "{\"status\":true,\"data\":{\"id\":41,\"first_name\":\"Ravi\","
                + "\"last_name\":\"Kumar\",\"created_by\":7,"
                + "\"parents\":[{\"id\":90,\"user_type_id\":12,\"first_name\":\"Lata\",\"last_name\":\"Kumar\"}],\"group\":[]}}");
        signInTeacher();
        StudentProfileActivity profile = Robolectric.buildActivity(StudentProfileActivity.class,
                new Intent().putExtra("userid", 41).putExtra("createdBy", "7")).setup().get();
        waitUntil(() -> screen(profile).contains("Ravi Kumar"));
        // Before the group tab is chosen, the parents section is visible and the empty text is
        // hidden, even though there are no groups.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.parents_main_layout).getVisibility());
        assertTrue(visibleText(profile.findViewById(R.id.parents_main_layout)).contains("Lata"));
        assertEquals(View.GONE, profile.findViewById(R.id.txtEmpty).getVisibility());

        profile.findViewById(R.id.show_GroupDetails).performClick();
        idle();
        // Only after switching to the group tab does the empty text appear, carrying the no_group
        // string.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtEmpty).getVisibility());
        assertTrue(visibleText(profile.findViewById(R.id.txtEmpty)).contains(profile.getString(R.string.no_group)));
    }

    @Test
    public void profileOfAnotherTeachersStudentHasNoEdit() throws Exception {
        // No reply is stubbed. Passing createdBy "8" instead of the "7" used in the other profile
        // tests is enough to hide the edit item.
        signInTeacher();
        StudentProfileActivity profile = Robolectric.buildActivity(StudentProfileActivity.class,
                new Intent().putExtra("userid", 41).putExtra("createdBy", "8")).setup().get();
        // The item is checked straight after setup, so its visibility is settled while the
        // activity is being created, not by a later reply.
        assertFalse(((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu1).isVisible());
    }

    /**
     * Sets a wizard field's text in one call, replacing whatever was there before; the pin and
     * phone retries above rely on that replacement.
     */
    private static void type(AddStudentMainActivity wizard, int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
    }
}
