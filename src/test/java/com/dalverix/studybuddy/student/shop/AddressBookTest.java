/*
 * Exercises the address form and the address list against fixed answers from the learning service.
 * The form chains three spinners, country then state then city, and each choice fetches the next
 * list. So the tests pick in one spinner and wait with quiet or settle before they read or pick in
 * the next. Row menus are popups outside the activity's layout, so popupMenu finds them among the
 * window manager's root views. What was sent is checked through the forms recorded for each path.
 */
package com.dalverix.studybuddy.student.shop;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.ChangeAddressActivity;
import com.dalverix.studybuddy.student.activity.MyAddressesActivity;
import com.dalverix.studybuddy.student.model.AddressData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The address book, and adding or editing an address.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends ShopTestSupport {

    /**
     * Two states and two cities. Each spinner adds one entry ahead of the data, so it counts 3,
     * and data index i sits at position i + 1.
     */
    static final String STATES = "{\"status\":true,\"data\":[{\"id\":21,\"name\":\"Maharashtra\"},{\"id\":22,\"name\":\"Goa\"}]}";
    static final String CITIES = "{\"status\":true,\"data\":[{\"id\":7,\"name\":\"Mumbai\"},{\"id\":8,\"name\":\"Pune\"}]}";

    @After
    public void plainSpinners() {
        // Only the edit test turns on real spinner selection. Clearing the property after every
        // test keeps the others on the default behaviour, whatever order they run in.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The list of the popup menu shown last. */
    private static ListView popupMenu() throws Exception {
        // Idling first lets the click's popup attach. The reflected list holds the root views in
        // the order they were added, so the last one is the newest window, and that window is
        // searched for its ListView.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> shown = (List<?>) views.get(global);
        ListView found = findList((View) shown.get(shown.size() - 1));
        assertTrue("no popup menu", found != null);
        return found;
    }

    /**
     * Searches depth-first in child order. It returns the view itself if it is a ListView, else
     * the first ListView below it, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * setSelection may start a request for the next list, so quiet waits for it before the caller
     * reads the next spinner.
     */
    private void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        quiet();
    }

    /**
     * Waits until the stand-in has had no new request for 300 ms, as a user reads the screen
     * before the next tap: the lists the form asked for itself have then come back.
     */
    private void quiet() {
        // seen[0] holds the last request count and seen[1] the number of 20 ms polls in a row that
        // saw it unchanged; an array is used because the lambda cannot assign locals. Starting at
        // -1 makes the first poll count as a change, so 15 unchanged polls after it are needed, 15
        // × 20 = 300 ms of looper time.
        int[] seen = {-1, 0};
        waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            int now = server.requests().size();
            seen[1] = now == seen[0] ? seen[1] + 1 : 0;
            seen[0] = now;
            return seen[1] >= 15;
        });
    }

    /** Waits as waitUntil does, letting the screen's clock run so layout passes happen. */
    private void settle(java.util.function.BooleanSupplier condition) {
        // Each poll moves the main looper on by 20 ms before checking, so posted work and layout
        // passes run between checks.
        waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private void type(ChangeAddressActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aNewAddressIsCheckedAndSaved() throws Exception {
        loginStudent();
        reply("GET", LEARNING, "country/state/id/1", STATES);
        reply("GET", LEARNING, "state/city/id/22", CITIES);
        reply("POST", LEARNING, "address/add", "{\"status\":true,\"data\":{\"id\":13}}");
        // Without an address extra the form starts empty and saves through address/add.
        ChangeAddressActivity form = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
        quiet();
        Spinner states = form.findViewById(R.id.spn_state_address);
        Spinner cities = form.findViewById(R.id.spn_city_address);
        // Country position 1 sends country_id 1 and loads that country's states. State position 2
        // is the second state, id 22, which loads its cities. City position 1 is the first city,
        // id 7.
        pick(form.findViewById(R.id.spn_country_add), 1);
        assertEquals(3, states.getAdapter().getCount());
        pick(states, 2);
        assertEquals(3, cities.getAdapter().getCount());
        pick(cities, 1);

        type(form, R.id.edt_name_address, "Ravi Kulkarni");
        type(form, R.id.edt_add_address, "12 Beach Road");
        type(form, R.id.edt_landmark_address, "Near the church");
        // A five-digit pin is refused before anything is sent. Once the six-digit 403501 passes, a
        // five-digit phone is refused in turn.
        type(form, R.id.edt_zip_address, "40350");
        type(form, R.id.edt_phoneno, "9876500013");
        form.findViewById(R.id.btn_address_submit).performClick();
        assertEquals(form.getString(R.string.enter_valid_pin_code), ShadowToast.getTextOfLatestToast());
        type(form, R.id.edt_zip_address, "403501");
        type(form, R.id.edt_phoneno, "98765");
        form.findViewById(R.id.btn_address_submit).performClick();
        assertEquals(form.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("address/add").isEmpty());

        type(form, R.id.edt_phoneno, "9876500013");
        form.findViewById(R.id.btn_address_submit).performClick();
        // The form finishes only after the add is answered, so its sent form can then be read.
        waitUntil(form::isFinishing);
        Map<String, String> sent = form("address/add", 0);
        assertEquals("5", sent.get("userId"));
        assertEquals("12 Beach Road", sent.get("line_one"));
        assertEquals("1", sent.get("country_id"));
        assertEquals("22", sent.get("state_id"));
        assertEquals("7", sent.get("city_id"));
        assertEquals("403501", sent.get("zip"));
        // The new address goes out flagged as the default.
        assertEquals("true", sent.get("is_default"));
        assertEquals(form.getString(R.string.address_added_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressIsEditedInPlace() throws Exception {
        // The form selects inside its spinner listeners; on a device (and here) a spinner tells its
        // listener of a new selection only at the next layout pass.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The edited address lies in state 21, so only that state's cities are answered.
        loginStudent();
        reply("GET", LEARNING, "country/state/id/1", STATES);
        reply("GET", LEARNING, "state/city/id/21", CITIES);
        reply("PUT", LEARNING, "address/update", "{\"status\":true,\"data\":true}");
        AddressData book = new Gson().fromJson(CheckoutTest.ADDRESSES, AddressData.class);
        ChangeAddressActivity form = Robolectric.buildActivity(ChangeAddressActivity.class,
                new Intent().putExtra("address", book.getData().getAddresses().get(1))).setup().get();
        Spinner cities = form.findViewById(R.id.spn_city_address);
        // The city list fills only after the state listener has run. The extra idle then lets the
        // address's own city selection take effect.
        settle(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9 Lake View", ((EditText) form.findViewById(R.id.edt_add_address)).getText().toString());
        assertEquals("411038", ((EditText) form.findViewById(R.id.edt_zip_address)).getText().toString());
        // State position 1 is the first state, id 21, and city position 2 is the second city, id
        // 8, which matches the ids sent below.
        assertEquals(1, ((Spinner) form.findViewById(R.id.spn_state_address)).getSelectedItemPosition());
        assertEquals(2, cities.getSelectedItemPosition());

        type(form, R.id.edt_add_address, "10 Lake View");
        form.findViewById(R.id.btn_address_submit).performClick();
        waitUntil(form::isFinishing);
        Map<String, String> sent = form("address/update", 0);
        // The update keeps the address id 12 and changes only the edited line. State and city go
        // out as they were.
        assertEquals("12", sent.get("id"));
        assertEquals("10 Lake View", sent.get("line_one"));
        assertEquals("21", sent.get("state_id"));
        assertEquals("8", sent.get("city_id"));
        assertEquals(form.getString(R.string.address_edited_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBookEditsDeletesAndPicksTheDefault() throws Exception {
        loginStudent();
        reply("DELETE", LEARNING, "address/delete", "{\"status\":true,\"data\":true}");
        reply("GET", LEARNING, "address/user/id/5", CheckoutTest.ADDRESSES);
        reply("PUT", LEARNING, "address/update", "{\"status\":true,\"data\":true}");
        AddressData book = new Gson().fromJson(CheckoutTest.ADDRESSES, AddressData.class);
        // The screen gets the book through the intent, so its first rows need no request. The
        // fetch path is answered for the reload after a delete.
        MyAddressesActivity screen = Robolectric.buildActivity(MyAddressesActivity.class, new Intent()
                .putExtra("from", "profile").putExtra("address", book).putExtra("phone", "9876500012")).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(screen).contains("4 Hill Road Bandra, Mumbai-400050"));

        // Row 1 is the default address, so its menu offers only edit, and choosing that opens the
        // form for a result.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnMenu).performClick();
        ListView menu = popupMenu();
        assertEquals("the default address offers no delete", 1, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult editing = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChangeAddressActivity.class.getName(), editing.intent.getComponent().getClassName());

        // Row 0's menu has edit and delete. Index 1 deletes address 11, and the toast confirms it.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMenu).performClick();
        menu = popupMenu();
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 1, 1);
        waitUntil(() -> screen.getString(R.string.address_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", ((Map<?, ?>) requests("address/delete").get(0).get("form")).get("id"));

        // The list is fetched again after the delete, and the answer is the same book, so row 0 is
        // still address 11.
        waitUntil(() -> requests("address/user/id/5").size() == 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Picking a row makes it the default with a PUT, then closes the screen and returns the
        // row as selected_address.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_select_address).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("true", form("address/update", 0).get("is_default"));
        assertEquals("11", form("address/update", 0).get("id"));
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(11, ((AddressData.Addresses) result.getSerializableExtra("selected_address")).getId());
    }
}
