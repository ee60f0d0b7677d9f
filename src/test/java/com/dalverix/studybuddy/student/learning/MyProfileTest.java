/*
 * Checks the profile screens reached from the drawer. openProfile logs in, serves the address
 * list, opens the profile from the home drawer and waits until the form, the address request and
 * the address text are all in place. Each test registers the reply for the request it expects,
 * edits fields and submits. It then checks the toast, the recorded form and what was written back
 * to the Shared_user_data preference. openProfileOf alters the stored user before the screen
 * opens. The photo tests feed a generated PNG back through the chooser result, and the last test
 * runs the same photo path through TeacherDashboardActivity.
 */
package com.dalverix.studybuddy.student.learning;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.ChangeAddressActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.MyAddressesActivity;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My profile, opened from the student's drawer: details edited and saved, the password changed,
 * the photo picked and uploaded, and the address card.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends StudentTestSupport {

    /**
     * Two addresses with defaultAddressId 2, so the card shows the second entry rather than the
     * first and offers one more.
     */
    private static final String ADDRESSES = "{\"status\":true,\"data\":{\"defaultAddressId\":2,\"Addresses\":["
            + "{\"id\":1,\"person\":\"Ravi\",\"lineOne\":\"1 Hill Road\",\"lineTwo\":\"Near park\",\"zip\":\"411001\",\"phone\":\"9876543210\",\"city\":{\"id\":5,\"name\":\"Pune\"}},"
            + "{\"id\":2,\"person\":\"Ravi\",\"lineOne\":\"7 Lake View\",\"lineTwo\":\"Block B\",\"zip\":\"400001\",\"phone\":\"9123456780\",\"city\":{\"id\":6,\"name\":\"Mumbai\"}}]}}";

    private HomeActivity openProfile() throws Exception {
        loginStudent();
        reply("GET", LEARNING, "address/user/id/7", ADDRESSES);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile));
        // The address text is checked too, because the card fills in from the address reply,
        // separately from the form.
        waitUntil(() -> home.findViewById(R.id.edtFirstName) != null && !requests("address/user/id/7").isEmpty()
                && ((TextView) home.findViewById(R.id.txtAddress)).length() > 0);
        return home;
    }

    @Test
    public void detailsAreEditedAndSaved() throws Exception {
        HomeActivity home = openProfile();
        reply("PUT", "api.learnapp.example", "user/index", "{\"status\":true,\"message\":\"Updated\"}");
        assertTrue(screen(home).contains("ravi@school.example"));
        // Edit mode is entered before typing; submit then sends a PUT to user/index.
        home.findViewById(R.id.fabEditProfile).performClick();
        ((EditText) home.findViewById(R.id.edtFirstName)).setText("Ravindra");
        ((EditText) home.findViewById(R.id.edtMobile)).setText("9000011111");
        ((RadioButton) home.findViewById(R.id.radioMale)).setChecked(true);
        ((TextView) home.findViewById(R.id.txtDob)).setText("04-05-2008");
        home.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> home.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        // The form carries the typed name and phone, male from the checked radio and the date as
        // typed. It also carries id 7 and instituteId 12, which are not typed on this screen.
        Map<?, ?> form = (Map<?, ?>) requests("user/index").get(0).get("form");
        assertEquals("PUT", requests("user/index").get(0).get("method"));
        assertEquals("7", form.get("id"));
        assertEquals("Ravindra", form.get("firstName"));
        assertEquals("9000011111", form.get("phone"));
        assertEquals("male", form.get("gender"));
        assertEquals("04-05-2008", form.get("dateOfBirth"));
        assertEquals("12", form.get("instituteId"));
        // After the reply, the stored user record and the name on screen both carry the new name
        // and phone.
        UserData saved = new Gson().fromJson(preferences().getString("Shared_user_data", ""), UserData.class);
        assertEquals("Ravindra", saved.getData().getFirstName());
        assertEquals("9000011111", saved.getData().getPhone());
        assertTrue(((TextView) home.findViewById(R.id.txtName)).getText().toString().startsWith("Ravindra"));
    }

    @Test
    public void shortNameAndBadMobileAreRefused() throws Exception {
        HomeActivity home = openProfile();
        home.findViewById(R.id.fabEditProfile).performClick();
        ((EditText) home.findViewById(R.id.edtFirstName)).setText("R");
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals(home.getString(R.string.enter_valid_first_name), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.edtFirstName)).setText("Ravi");
        ((EditText) home.findViewById(R.id.edtMobile)).setText("98765");
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals(home.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.edtMobile)).setText("9876543210123");
        home.findViewById(R.id.btnSubmit).performClick();
        assertEquals(home.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("user/index").isEmpty());
    }

    @Test
    public void passwordIsChangedOnlyWhenBothNewOnesMatch() throws Exception {
        HomeActivity home = openProfile();
        reply("POST", "api.learnapp.example", "user/changepassword", "{\"status\":true,\"message\":\"Changed\"}");
        home.findViewById(R.id.lnrPassword).performClick();
        ((EditText) home.findViewById(R.id.edtCurrentPassword)).setText("secret1");
        ((EditText) home.findViewById(R.id.edtNewPassword)).setText("secret2");
        // With the confirm field empty, all_fields_required is shown. Filled but different, it
        // gives confirm_password_not_match. Neither case sends a request.
        home.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(home.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.edtConfirmPassword)).setText("secret3");
        home.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(home.getString(R.string.confirm_password_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("user/changepassword").isEmpty());

        ((EditText) home.findViewById(R.id.edtConfirmPassword)).setText("secret2");
        home.findViewById(R.id.btnChangePassword).performClick();
        waitUntil(() -> home.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
        // The change request sends the current and new passwords and userTypeId 4.
        Map<?, ?> form = (Map<?, ?>) requests("user/changepassword").get(0).get("form");
        assertEquals("secret1", form.get("currentPassword"));
        assertEquals("secret2", form.get("newPassword"));
        assertEquals("4", form.get("userTypeId"));
    }

    @Test
    public void socialLoginSetsAPasswordWithoutTheCurrentOne() throws Exception {
        // The stored user is given a gpid and social_login true. Setting a password then needs no
        // current one and goes to user/setpassword instead of changepassword.
        HomeActivity home = openProfileOf("\"gpid\":\"g-1\",\"social_login\":true");
        reply("POST", "api.learnapp.example", "user/setpassword", "{\"status\":true,\"message\":\"Set\"}");
        home.findViewById(R.id.lnrPassword).performClick();
        ((EditText) home.findViewById(R.id.edtNewPassword)).setText("secret2");
        ((EditText) home.findViewById(R.id.edtConfirmPassword)).setText("secret2");
        home.findViewById(R.id.btnChangePassword).performClick();
        waitUntil(() -> home.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret2", ((Map<?, ?>) requests("user/setpassword").get(0).get("form")).get("newPassword"));
        assertTrue(requests("user/changepassword").isEmpty());
    }

    private HomeActivity openProfileOf(String extra) throws Exception {
        loginStudent();
        // Splices the extra fields into the stored user JSON just after user_type_id 4. If that
        // exact text is absent, replace leaves the record unchanged and the extra fields never
        // reach the screen.
        String user = preferences().getString("Shared_user_data", "").replace("\"user_type_id\":4", "\"user_type_id\":4," + extra);
        preferences().edit().putString("Shared_user_data", user).commit();
        reply("GET", LEARNING, "address/user/id/7", ADDRESSES);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile));
        // Unlike openProfile, this does not wait for the address text.
        waitUntil(() -> home.findViewById(R.id.edtFirstName) != null && !requests("address/user/id/7").isEmpty());
        return home;
    }

    @Test
    public void pickedPhotoIsUploadedAndTheHeaderRefreshed() throws Exception {
        HomeActivity home = openProfile();
        reply("POST", "api.learnapp.example", "user/changeDp", "{\"status\":true,\"data\":{\"id\":70,\"first_name\":\"Ravi\","
                + "\"last_name\":\"Sharma\",\"email\":\"ravi@school.example\",\"dp\":\"https://cdn.example/dp7.png\",\"user_type_id\":4}}");
        // Storage permission is granted before the tap. Item 1 of the source dialog then starts a
        // chooser for a result.
        Shadows.shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.profileImage).performClick();
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(sources).clickOnItem(1);
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A real 40 × 40 PNG is written to a temp file so the returned URI points at decodable
        // image data.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI as the chooser result leads to the upload to user/changeDp.
        Shadows.shadowOf(home).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> home.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> upload = requests("user/changeDp").get(0);
        // The upload is multipart, with the image in a part named dp.
        List<?> parts = (List<?>) upload.get("parts");
        assertTrue(String.valueOf(parts), String.valueOf(parts).contains("name=dp"));
        // The reply's user is written back to the stored record, so the saved dp is the new image
        // link and the drawer header shows the reply's last name.
        UserData saved = new Gson().fromJson(preferences().getString("Shared_user_data", ""), UserData.class);
        assertEquals("https://cdn.example/dp7.png", saved.getData().getDp());
        TextView header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navName);
        assertTrue(header.getText().toString(), header.getText().toString().contains("Sharma"));
    }

    @Test
    public void addressCardShowsTheDefaultAddressAndOpensTheAddressScreens() throws Exception {
        HomeActivity home = openProfile();
        // The card reads lineOne lineTwo, city-zip from the default address. VIEW 1 MORE counts
        // the two addresses less the one shown.
        assertEquals("7 Lake View Block B, Mumbai-400001", ((TextView) home.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("VIEW 1 MORE", ((TextView) home.findViewById(R.id.txtViewMore)).getText().toString());
        // Edit opens ChangeAddressActivity with the default address, id 2.
        home.findViewById(R.id.btnEditAddress).performClick();
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ChangeAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, ((AddressData.Addresses) edit.getSerializableExtra("address")).getId());

        // View more opens MyAddressesActivity with from set to profile and a phone number.
        home.findViewById(R.id.txtViewMore).performClick();
        Intent all = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MyAddressesActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("profile", all.getStringExtra("from"));
        assertEquals("9876543210", all.getStringExtra("phone"));
    }

    @Test
    public void teacherUploadsAPhotoFromTheTeacherDrawerAndTheHeaderIsRefreshed() throws Exception {
        loginStudent();
        // The user type preference is changed to 10 after loginStudent and before the teacher
        // dashboard is built.
        preferences().edit().putString("Usertypeid", "10").commit();
        reply("GET", LEARNING, "address/user/id/7", "{\"status\":true,\"data\":{\"Addresses\":[]}}");
        reply("POST", "api.learnapp.example", "user/changeDp", "{\"status\":true,\"data\":{\"id\":70,\"first_name\":\"Ravi\","
                + "\"last_name\":\"Sharma\",\"dp\":\"https://cdn.example/dp7.png\",\"user_type_id\":10}}");
        TeacherDashboardActivity teacher = Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
        teacher.onNavigationItemSelected(((NavigationView) teacher.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_myprofile));
        waitUntil(() -> teacher.findViewById(R.id.profileImage) != null && !requests("address/user/id/7").isEmpty());
        // With an empty address list, the add-address button is shown.
        assertEquals(android.view.View.VISIBLE, teacher.findViewById(R.id.btnAddNewAddress).getVisibility());
        Shadows.shadowOf(teacher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        teacher.findViewById(R.id.profileImage).performClick();
        // Uses the same source item 1 and chooser result as the student test. The teacher header
        // uses txt_navName, and the wait on that text is the only check that the header was
        // refreshed.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = Shadows.shadowOf(teacher).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(teacher).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TextView header = ((NavigationView) teacher.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txt_navName);
        waitUntil(() -> header.getText().toString().contains("Sharma"));
    }
}
