/*
 * Lists the profiles of the signed-in user and switches the app to one of them. setupData requests
 * the profiles for the inherited userId and userType, and onProfilesLoaded shows them in the list
 * or shows the empty view. switchProfile sends the chosen contact as the new default profile. On
 * success, onDeactivated copies that contact's identity into the stored user data and opens the
 * dashboard with it.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.adapter.SwitchProfileAdapter;
import com.dalverix.studybuddy.teacher.model.MessageResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

public class SwitchProfileActivity extends BaseActivity {
    private RecyclerView recyclerView;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_switch_profile);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.switch_profile;
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void setupData() {
        getSupportActionBar().setTitle(R.string.menu_switch_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showLoading();
        // The callback runs later. The loading indicator stays up until onProfilesLoaded hides it.
        new TeacherWebService(this).getProfiles(userId, userType, this::onProfilesLoaded);
    }

    private void onProfilesLoaded(ApiResponse apiResponse) {
        hideLoading();
        // A status of 1 means success. Any other status, or a missing result, hides the list and
        // shows the empty view.
        if (apiResponse.status == 1) {
            if (apiResponse.result != null) {
                MessageResponse messageResponse = (MessageResponse) apiResponse.result;
                // If the message list is null, neither view's visibility is changed.
                if (messageResponse.getMessage() != null) {
                    SwitchProfileAdapter switchProfileAdapter = new SwitchProfileAdapter(this, messageResponse.getMessage());
                    recyclerView.setAdapter(switchProfileAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.txtEmpty).setVisibility(View.GONE);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
        }
    }


    public void switchProfile(MessageResponse.MessageContact messageContact) {
        // Without a connection it returns before the loading indicator is shown, so no request is
        // sent.
        if (!AppUtility.ensureInternet(this))
            return;

        showLoading();
        new TeacherWebService(this).setDefaultProfile(messageContact.getUserId(), messageContact.getUserTypeId(), messageContact.getInstituteId(),
                messageContact.getOrganizationId(),
                apiResponse -> onDeactivated(messageContact, apiResponse));
    }

    private void onDeactivated(MessageResponse.MessageContact messageContact, ApiResponse apiResponse) {
        hideLoading();
        if (apiResponse.status == 1) {
            // Parses a fresh copy of the stored JSON user and edits it before handing it to the
            // dashboard.
            UserData userData = new Gson().fromJson(getStoredString("Shared_user_data"), UserData.class);
            if (messageContact.getName() != null) {
                // The name is split on single spaces. The first piece becomes the first name and
                // the second becomes the last name. For example, "Jane Ann Doe" gives "Jane" and
                // "Ann", and "Doe" is dropped. "Jane" alone gives an empty last name.
                userData.getData().setFirstName("" + messageContact.getName().split(" ")[0]);
                userData.getData().setLastName(messageContact.getName().split(" ").length > 1 ? "" + messageContact.getName().split(" ")[1] : "");
            }
            if (messageContact.getPhone() != null) {
                userData.getData().setPhone(messageContact.getPhone());
            }
            // Unlike name and phone, these fields are copied even when the contact's value is
            // null.
            userData.getData().setInstituteName(messageContact.getInstituteName());
            userData.getData().setUserId(messageContact.getUserId());
            userData.getData().setUserTypeId(messageContact.getUserTypeId());
            userData.getData().setInstituteId(messageContact.getInstituteId());
            userData.getData().setOrganizationSessionId(messageContact.getOrganizationId());
            // Takes the session id from preferences, falling back to an empty string.
            userData.getData().setSessionId(preferences.getString("session_id", ""));

            AppUtility.navigateToDashboard(this, userData, true);
        } else {
            // On failure the user stays on this screen and sees the server's message.
            showMessage(apiResponse.message);
        }
    }
}
