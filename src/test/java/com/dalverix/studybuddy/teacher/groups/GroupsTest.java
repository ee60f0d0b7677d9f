/*
 * Tests the teacher's group screens against canned replies on the PORTAL host. Each test signs a
 * teacher in and answers the TeacherGroup, board or student lookups it needs. It then builds an
 * activity, directly or through the dashboard drawer, and checks shown text, query and form
 * fields, started intents and toasts. The shared GROUP record serves as a list entry, a detail
 * extra and edit data. Because the licence check is refused, the add and edit entry points stay
 * hidden, so the create and edit tests open AddGroupActivity directly with the extras those entry
 * points carry. Between taps on the same screen, pause() spaces clicks past the double-tap guard.
 */
package com.dalverix.studybuddy.teacher.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AddGroupActivity;
import com.dalverix.studybuddy.teacher.activity.AddMembersActivity;
import com.dalverix.studybuddy.teacher.activity.GroupDetailActivity;
import com.dalverix.studybuddy.teacher.activity.SelectGroupActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.model.GroupData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The teacher's groups: the list with search, a group's detail with delete, creating a group with
 * its subjects and members, and the group picker.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends TeacherTestSupport {

    /**
     * Shared group record: id 31, created_by 7 (the signed-in teacher's id in these tests), two
     * students and a thumb path that an edit must send back unchanged.
     */
    private static final String GROUP = "{\"id\":31,\"created_by\":7,\"name\":\"physics-8a\",\"display_name\":\"Physics 8A\","
            + "\"total_students\":2,\"status\":true,\"thumb\":\"group/physics.jpg\",\"created_date\":{\"date\":\"2026-11-02 10:00:00\"}}";

    @Test
    public void groupListShowsGroupsSearchesAndOpensOne() throws Exception {
        activeTeacher();
        reply("GET", PORTAL, "TeacherGroup/all", "{\"status\":true,\"data\":[" + GROUP + ","
                + "{\"id\":32,\"created_by\":7,\"name\":\"chem-9\",\"display_name\":\"Chemistry 9\",\"total_students\":5,\"status\":true}]}");
        signInTeacher();
        TeacherDashboardActivity home = openTeacherHome();
        // Opens the groups section through the drawer handler; idle then runs the posted fragment
        // work before the text is read.
        home.onNavigationItemSelected(menuItem(home, R.id.nav_groups));
        idle();
        View page = home.findViewById(R.id.lnrContainer);
        waitUntil(() -> visibleText(page).contains("Chemistry 9"));
        // Each card shows the display name, then on the next line the student count taken from
        // total_students.
        assertTrue(visibleText(page).contains("Physics 8A\n2 Students"));
        // The list request's query carries institute 12 and teacher 7 from the signed-in session.
        Map<String, String> asked = query(requests("TeacherGroup/all").get(0));
        assertEquals("12", asked.get("instituteId"));
        assertEquals("7", asked.get("teacherId"));
        // The licence check is refused, so the add button stays hidden.
        waitUntil(() -> !requests("Licenses/get_user_license_detail_for_sb").isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.add_Group).getVisibility());

        // The search view is the action view of the toolbar's search item; setQuery with submit
        // false filters as the text changes.
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("chem", false);
        idle();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // Filtering on "chem" leaves only Chemistry 9, so position 0 afterwards holds group 32.
        assertFalse(visibleText(grid).contains("Physics 8A"));

        grid.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(32, ((GroupData) detail.getSerializableExtra("data")).getId());
        // The read defaults to true, so a false result proves the refused licence was passed on to
        // the detail screen.
        assertFalse(detail.getBooleanExtra("isNotExpired", true));
    }

    @Test
    public void groupDetailShowsMembersAndDeletesAfterConfirming() throws Exception {
        reply("GET", PORTAL, "TeacherGroup/get", "{\"status\":true,\"data\":{\"group\":" + GROUP + ","
                + "\"subjects\":\"Physics (8th)\",\"teachers\":\"Asha Rao\",\"students\":[{\"id\":41,\"name\":\"Ravi\"},{\"id\":42,\"name\":\"Meena\"}]}}");
        reply("GET", PORTAL, "TeacherGroup/getEditGroupData", "{\"status\":true,\"data\":{\"group\":" + GROUP + ",\"igssm\":[{\"id\":12}]}}");
        reply("GET", PORTAL, "TeacherGroup/checkGroupUse", "{\"status\":true}");
        reply("DELETE", PORTAL, "TeacherGroup/delete", "{\"status\":true,\"message\":\"Deleted\"}");
        signInTeacher();
        // groupIntent(false) passes GROUP with the licence flag set to expired.
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, groupIntent(false)).setup().get();
        waitUntil(() -> screen(detail).contains("Meena"));
        String shown = screen(detail);
        assertTrue(shown.contains("Physics 8A"));
        assertTrue(shown.contains("Physics (8th)"));
        assertTrue(shown.contains(detail.getString(R.string.teachers) + " : Asha Rao"));
        waitUntil(() -> !requests("TeacherGroup/checkGroupUse").isEmpty());
        // The use check is sent with groupId 31, taken from the intent's group.
        assertEquals("31", query(requests("TeacherGroup/checkGroupUse").get(0)).get("groupId"));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button confirms the delete; the screen then finishes with RESULT_OK and
        // shows the delete toast.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(detail).getResultCode());
        assertEquals(detail.getString(R.string.group_delete), ShadowToast.getTextOfLatestToast());
        // Matches on the request's string form, so the check depends only on group_id=31 appearing
        // in it.
        assertTrue(String.valueOf(requests("TeacherGroup/delete").get(0)).contains("group_id=31"));
    }

    @Test
    public void groupDetailMenuIsOnlyForTheCreatorAndEditNeedsALicence() throws Exception {
        signInTeacher();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, groupIntent(false)).setup().get();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        // With the licence flag false, edit is hidden, while delete stays visible for this group,
        // whose creator id is the signed-in teacher's.
        assertFalse(menu.findItem(R.id.edit).isVisible());
        assertTrue(menu.findItem(R.id.delete).isVisible());
    }

    @Test
    public void newGroupTakesASubjectAndMembers() throws Exception {
        reply("GET", PORTAL, "board/standardSubjectForTeacher", "{\"status\":true,\"data\":{\"subjectGroups\":[{\"name\":\"CBSE\","
                + "\"items\":[{\"name\":\"English\",\"topics\":[{\"name\":\"8th\",\"subjects\":[{\"id\":40,\"name\":\"Physics\"}]}]}]}]}}");
        reply("GET", PORTAL, "student/getBySubject", "{\"status\":true,\"data\":[{\"display_name\":\"Physics 8th\","
                + "\"students\":[{\"id\":41,\"name\":\"Ravi\"},{\"id\":42,\"name\":\"Meena\"}]}]}");
        reply("POST", PORTAL, "TeacherGroup/add", "{\"status\":true}");
        signInTeacher();
        // The add button sits behind the refused licence check, so the test starts on the screen it opens.
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        waitUntil(() -> screen(add).contains("CBSE"));
        ((EditText) add.findViewById(R.id.edtGroupName)).setText("ph");
        ((EditText) add.findViewById(R.id.edtDisplayName)).setText("Physics 8B");
        add.findViewById(R.id.btnAddMembers).performClick();
        assertEquals(add.getString(R.string.enter_min_group_name), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edtGroupName)).setText("physics-8b");
        // Expands the subject tree one level per reply nesting (subjectGroups, items, topics)
        // before ticking the checkbox beside the subject's label.
        clickText(add.findViewById(R.id.container), "CBSE");
        clickText(add.findViewById(R.id.container), "English");
        clickText(add.findViewById(R.id.container), "8th");
        View physics = findText(add.findViewById(R.id.container), "Physics");
        ((CheckBox) ((View) physics.getParent()).findViewById(R.id.node_selector)).setChecked(true);
        pause(); // a second tap within a second is ignored as a double tap
        add.findViewById(R.id.btnAddMembers).performClick();
        // peek leaves the intent queued for follow; subject_map_ids carries the ticked subject's
        // id, 40.
        Intent next = Shadows.shadowOf(add).peekNextStartedActivity();
        assertEquals("40", next.getStringExtra("subject_map_ids"));
        assertEquals("physics-8b", next.getStringExtra("group_name"));

        AddMembersActivity members = follow(add);
        waitUntil(() -> screen(members).contains("Meena"));
        pause();
        members.findViewById(R.id.btnCreateGroup).performClick();
        // Creating with nobody selected is refused with a toast and sends nothing.
        assertEquals(members.getString(R.string.please_select_student), ShadowToast.getTextOfLatestToast());

        // The toolbar checkbox selects every listed student, so both ids go out as indexed fields
        // in reply order.
        members.findViewById(R.id.toolbar_checkbox).performClick();
        pause();
        members.findViewById(R.id.btnCreateGroup).performClick();
        waitUntil(members::isFinishing);
        Map<String, String> sent = form(requests("TeacherGroup/add").get(0));
        assertEquals("physics-8b", sent.get("group_name"));
        assertEquals("Physics 8B", sent.get("display_name"));
        assertEquals("40", sent.get("subjects"));
        assertEquals("1", sent.get("is_active"));
        assertEquals("41", sent.get("students[0]"));
        assertEquals("42", sent.get("students[1]"));
        // The absence of group_id marks the request as a create rather than an edit.
        assertFalse(sent.containsKey("group_id"));
        assertEquals(members.getString(R.string.success_create_group), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingAGroupKeepsItsSubjectAndMembers() throws Exception {
        reply("GET", PORTAL, "board/standardSubjectForTeacher", "{\"status\":true,\"data\":{\"subjectGroups\":[{\"name\":\"CBSE\","
                + "\"items\":[{\"name\":\"English\",\"topics\":[{\"name\":\"8th\",\"subjects\":[{\"id\":40,\"name\":\"Physics\"},"
                + "{\"id\":41,\"name\":\"Chemistry\"}]}]}]}]}}");
        reply("GET", PORTAL, "student/getBySubject", "{\"status\":true,\"data\":[{\"display_name\":\"Physics 8th\","
                + "\"students\":[{\"id\":41,\"name\":\"Ravi\"},{\"id\":42,\"name\":\"Meena\"}]}]}");
        reply("POST", PORTAL, "TeacherGroup/add", "{\"status\":true}");
        signInTeacher();
        // What the detail screen's edit item opens; that item shows only with an unexpired licence.
        Intent edit = new Intent(context(), AddGroupActivity.class)
                .putExtra("edit", new Gson().fromJson("{\"status\":true,\"data\":{\"group\":" + GROUP + ",\"igssm\":[{\"id\":40}]}}",
                        com.dalverix.studybuddy.teacher.model.GroupEditDetailResponse.class))
                .putExtra("isEditable", true)
                .putExtra("array", new java.util.ArrayList<>(java.util.Collections.singletonList(
                        new Gson().fromJson("{\"id\":42,\"name\":\"Meena\"}", com.dalverix.studybuddy.teacher.model.StudentData.class))));
        // The edit extra holds group 31 with subject map id 40, and the array extra holds only
        // student 42, the preselected member.
        AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class, edit).setup().get();
        waitUntil(() -> screen(add).contains("CBSE"));
        assertEquals("physics-8a", ((EditText) add.findViewById(R.id.edtGroupName)).getText().toString());
        assertEquals(add.getString(R.string.title_edit_group), add.getSupportActionBar().getTitle());
        add.findViewById(R.id.btnAddMembers).performClick();
        // Without any tree clicks, the subject from igssm, 40, is still the one passed on.
        assertEquals("40", Shadows.shadowOf(add).peekNextStartedActivity().getStringExtra("subject_map_ids"));

        AddMembersActivity members = follow(add);
        waitUntil(() -> screen(members).contains("Meena"));
        pause();
        members.findViewById(R.id.btnCreateGroup).performClick();
        waitUntil(members::isFinishing);
        Map<String, String> sent = form(requests("TeacherGroup/add").get(0));
        // Sent as an edit with group_id 31. Only student 42 goes out even though the reply lists
        // two, and the thumb path from GROUP is carried over.
        assertEquals("31", sent.get("group_id"));
        assertEquals("42", sent.get("students[0]"));
        assertFalse(sent.containsKey("students[1]"));
        assertEquals("group/physics.jpg", sent.get("thumbUrl"));
        assertEquals(members.getString(R.string.success_edit_group), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupPickerLoadsTheTeachersGroupsAndShowsARefusal() throws Exception {
        reply("GET", PORTAL, "TeacherGroup/all", "{\"status\":false,\"message\":\"No groups for this teacher\"}");
        signInTeacher();
        Robolectric.buildActivity(SelectGroupActivity.class).setup();
        // A false status surfaces the reply's message as a toast.
        waitUntil(() -> "No groups for this teacher".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", query(requests("TeacherGroup/all").get(0)).get("teacherId"));
    }

    @Test
    public void groupPickerShowsATabPerGroup() throws Exception {
        reply("GET", PORTAL, "TeacherGroup/all", "{\"status\":true,\"data\":[" + GROUP + ","
                + "{\"id\":32,\"created_by\":7,\"name\":\"chem-9\",\"display_name\":\"Chemistry 9\",\"total_students\":1,\"status\":true,"
                + "\"students\":[{\"id\":43,\"name\":\"Kiran\"}]}]}");
        signInTeacher();
        SelectGroupActivity picker = Robolectric.buildActivity(SelectGroupActivity.class).setup().get();
        waitForReplies();
        android.support.design.widget.TabLayout tabs = picker.findViewById(R.id.tablayout);
        // One tab per group in reply order, each titled with its display_name.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Physics 8A", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Chemistry 9", String.valueOf(tabs.getTabAt(1).getText()));
    }

    /**
     * Deserialises GROUP through Gson as the data extra; notExpired sets the licence flag the
     * detail screen's menu reads.
     */
    private Intent groupIntent(boolean notExpired) {
        return new Intent(context(), GroupDetailActivity.class)
                .putExtra("data", new Gson().fromJson(GROUP, GroupData.class))
                .putExtra("isNotExpired", notExpired);
    }
}
