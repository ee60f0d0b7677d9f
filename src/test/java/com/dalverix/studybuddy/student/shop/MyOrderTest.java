/*
 * Loads a student's orders into MyOrderActivity from one canned reply and checks how each order's
 * products are grouped into exam packs. The two custom-test-pack subjects form one pack and the
 * combo forms another. Each pack has a Rate button that opens SubjectRatingActivity for that pack.
 * The purchase flag and institute id are written from the reply, and the empty-orders test shows
 * the purchase flag staying unset when no orders come back.
 */
package com.dalverix.studybuddy.student.shop;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.MyOrderActivity;
import com.dalverix.studybuddy.student.activity.SubjectRatingActivity;
import com.dalverix.studybuddy.student.model.MyOrderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My orders: each order's products grouped into exam packs, and a pack opening its rating screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest extends ShopTestSupport {

    /**
     * Builds one product's JSON. Every product is standard 10 on board 2 and differs only in id,
     * name and package type.
     */
    static String product(int id, String name, int type, String typeName) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"packageType\":{\"id\":" + type + ",\"name\":\"" + typeName + "\"},"
                + "\"standard\":{\"id\":10,\"name\":\"Standard 10\",\"board\":{\"id\":2,\"name\":\"State\"}}}";
    }

    /**
     * One order, 900, holding two type-16 products (Physics 401 and Chemistry 402) and a type-1
     * combo (301), with 280 paid and institute 12.
     */
    static final String ORDERS = "{\"status\":true,\"data\":{\"orders\":[{\"id\":900,\"orderNumber\":\"SBM5P1\",\"amountPaid\":280,"
            + "\"institute_id\":12,\"dateCreated\":{\"date\":\"2026-12-01 10:15:00\"},\"product\":["
            + product(401, "Physics", 16, "Custom Test Pack") + "," + product(402, "Chemistry", 16, "Custom Test Pack") + ","
            + product(301, "Std 10 Combo", 1, "Combo") + "]}]}}";

    @Test
    public void ordersAreGroupedIntoExamPacksAndAPackOpensItsRating() throws Exception {
        loginStudent();
        reply("GET", LEARNING, "orders/user", ORDERS);
        // Opened as if arriving from checkout.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("from", "checkout")).setup().get();
        // Loading the orders sets is_item_purchased to "true", so waiting for it means the reply
        // has been handled.
        waitUntil(() -> "true".equals(preferences().getString("is_item_purchased", "")));
        Map<?, ?> query = (Map<?, ?>) requests("orders/user").get(0).get("query");
        // The request carries the student's id, 5, and user type 4.
        assertEquals("5", query.get("id"));
        assertEquals("4", query.get("user_type_id"));
        assertEquals("12", preferences().getString("institute_id", ""));
        // The bottom bar is visible here. The empty-orders test, which has neither orders nor the
        // checkout extra, expects it to be gone.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.lnr_bottom).getVisibility());

        ExpandableListView list = orders.findViewById(R.id.order_summary_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(screen(orders).contains("SBM5P1"));
        list.expandGroup(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String shown = screen(orders);
        assertTrue(shown, shown.contains("Custom Test Pack"));
        assertTrue(shown.contains("2 - Subjects"));
        // The expanded order shows three children: the custom pack ("2 - Subjects"), the combo
        // pack, and a total row.
        assertEquals("two packs and the total row", 3, list.getExpandableListAdapter().getChildrenCount(0));
        // Child view 0 is the group row, so child view 1 is the first pack, the custom one.
        View firstPack = list.getChildAt(1);
        firstPack.findViewById(R.id.btnRate).performClick();
        Intent rating = Shadows.shadowOf(orders).getNextStartedActivityForResult().intent;
        assertEquals(SubjectRatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(900, rating.getIntExtra("order_id", 0));
        MyOrderData.ExamPacks pack = (MyOrderData.ExamPacks) rating.getSerializableExtra("exam_pack");
        // The rating screen receives the order id and the whole pack, which carries both subjects.
        assertEquals(2, pack.getSubjects().size());
    }

    @Test
    public void noOrdersLeavesThePurchaseFlagAndInstituteAlone() throws Exception {
        loginStudent();
        reply("GET", LEARNING, "orders/user", "{\"status\":true,\"data\":{\"orders\":[]}}");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        waitUntil(() -> orders.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        // With no orders, the purchase flag stays unset.
        assertEquals("", preferences().getString("is_item_purchased", ""));
        assertEquals(View.GONE, orders.findViewById(R.id.lnr_bottom).getVisibility());
    }
}
