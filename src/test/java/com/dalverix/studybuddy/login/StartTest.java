/*
 * Starts the app twice from its launcher entry and prints the text of each screen. On the first
 * run the app goes from splash to introduction to login; on the second run the splash leads to
 * login. launch resolves and builds the splash, answers its phone-state permission request, and
 * moves the main looper clock past the splash delay, after which follow builds whatever was
 * started next. Preferences carry the introduction flag from the first run into the second.
 */
package com.dalverix.studybuddy.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalverix.studybuddy.AppTestSupport;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.IntroductionActivity;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.login.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its host does, from the manifest's launcher activity, and prints what each
 * screen shows: splash, the three introduction pages, then the login screen; started again, the
 * splash goes straight on to the login screen. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void firstStartShowsIntroductionThenLogin() {
        Activity splash = launch();
        // The first start must have asked for READ_PHONE_STATE, which launch has already granted.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                Shadows.shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        Activity intro = follow(splash);
        assertTrue(intro instanceof IntroductionActivity);
        ViewPager pager = intro.findViewById(R.id.pager_introduction);
        // Each page is selected and the looper idled so that its fragment has a view before its
        // text is read.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
            print("IntroductionActivity, page " + (page + 1), visibleText(currentPage(pager)));
        }
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_finish).getVisibility());
        intro.findViewById(R.id.btn_finish).performClick();
        // Finish stores is_first_time as false, and the second launch runs with that value.
        assertFalse(preferences().getBoolean("is_first_time", true));
        Activity login = follow(intro);
        assertTrue(login instanceof MainLoginActivity);
        print("MainLoginActivity", screen(login));

        // On the second run, the activity the splash starts is already finishing and passes
        // control on; following it once more lands on login.
        Activity again = follow(launch());
        assertTrue(again.isFinishing());
        Activity loginAgain = follow(again);
        assertTrue(loginAgain instanceof MainLoginActivity);
        print("MainLoginActivity", screen(loginAgain));
    }

    /** Resolves MAIN/LAUNCHER, starts it, grants READ_PHONE_STATE when asked and lets the delay pass. */
    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        // Resolving through the package manager proves the manifest names SplashActivity as the
        // launcher, not merely that the class exists.
        ResolveInfo launcher = context().getPackageManager().resolveActivity(main, 0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        print("SplashActivity", screen(splash));
        // Acts only if the splash asked. The permission is granted on the context, then reported
        // back with request code 1003 as an accepted result.
        if (Shadows.shadowOf(splash).getLastRequestedPermission() != null) {
            assertEquals(Manifest.permission.READ_PHONE_STATE,
                    Shadows.shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
            Shadows.shadowOf(context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            splash.onRequestPermissionsResult(1003, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Moves the main looper 3.8 seconds ahead so that delayed work posted by the splash runs.
        ShadowLooper.idleMainLooper(3800, java.util.concurrent.TimeUnit.MILLISECONDS);
        return splash;
    }

    private static View currentPage(ViewPager pager) {
        // instantiateItem hands back the adapter's fragment for the current position, and that
        // fragment's view holds the page text.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void print(String title, String text) {
        System.out.println("== " + title + " ==\n" + text);
    }
}
