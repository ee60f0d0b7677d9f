/*
 * Shows cart groups as one card per group. Each group is a map holding a "PackageTypeName", a
 * "standard" and an "items" list of PackageData. onBindViewHolder walks a group's items to total
 * their prices, question paper quantities and per-marks paper counts. A read-only flag decides
 * whether the card shows the per-marks line or the view details and delete buttons. View details
 * repeats the aggregation in a dialog whose list is handed to CartAdapter, and delete passes the
 * group's position to the hosting CartActivity's confirmDeleteGroup.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.student.activity.CartActivity;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.HashMap;
import java.util.List;

public class CartAdapter2 extends RecyclerView.Adapter<CartAdapter2.CartViewHolder> {

    /**
     * When true, cards drop their details and delete buttons and show the per-marks line instead.
     */
    private boolean readOnly;
    /**
     * Used to inflate rows and build dialogs. onDeleteClicked casts it to CartActivity, so delete
     * only works when it is that activity.
     */
    private Context context;
    /**
     * Each map needs "PackageTypeName", "standard" and "items" entries. toString is called on the
     * first two, so a missing key throws.
     */
    private List<HashMap<String, Object>> packageList;

    public CartAdapter2(Context context, List<HashMap<String, Object>> packageList, boolean readOnly) {
        this.context = context;
        this.packageList = packageList;
        this.readOnly = readOnly;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false);
        return new CartViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, final int position) {

        holder.name.setText(packageList.get(position).get("PackageTypeName").toString());
        // A raw list whose elements are cast to PackageData one at a time.
        final List list = (List) packageList.get(position).get("items");
        int pTestCount = 0;
        float price = 0;
        // Paper counts grouped by marks, shown as "<marks> Marks - <count>"
        HashMap<String, String> hashMap = new HashMap<>();

        // Items with no extra add nothing to the price or paper counts, but they still count
        // toward the subjects total below.
        for (int i = 0; i < list.size(); i++) {

            if (((PackageData) list.get(i)).getExtra() != null) {
                price = price + ((PackageData) list.get(i)).getExtra().getTotal();

                if (((PackageData) list.get(i)).getExtra().getTemplate() != null) {
                    for (int k = 0; k < ((PackageData) list.get(i)).getExtra().getTemplate().size(); k++) {

                        // Sums quantities over every template of every item; for example,
                        // quantities 2, 1 and 3 give 6 question papers.
                        pTestCount = pTestCount + ((PackageData) list.get(i)).getExtra().getTemplate().get(k).getQty();

                        // Counts are stored as strings, so an existing entry is parsed, added to
                        // and written back. Marks 5 with qty 2, then marks 5 with qty 3, leaves
                        // "5" mapped to "5".
                        if (hashMap.containsKey(((PackageData) list.get(i)).getExtra().getTemplate().get(k).getMarks() + "")) {
                            int count = AppUtility.parseIntSafe(hashMap.get(((PackageData) list.get(i)).getExtra().getTemplate().get(k).getMarks() + ""));
                            hashMap.put(((PackageData) list.get(i)).getExtra().getTemplate().get(k).getMarks() + "", (count + ((PackageData) list.get(i)).getExtra().getTemplate().get(k).getQty()) + "");

                        } else {
                            hashMap.put(((PackageData) list.get(i)).getExtra().getTemplate().get(k).getMarks() + "", ((PackageData) list.get(i)).getExtra().getTemplate().get(k).getQty() + "");
                        }

                    }

                    // Turns map text such as "{5=5, 10=1}" into "5 Marks - 5, 10 Marks - 1". Entry
                    // order follows HashMap iteration, not template order.
                    holder.test.setText(hashMap.toString().replaceAll("=", " Marks - ").replaceAll("\\{", "").replaceAll("\\}", ""));
                } else {
                    holder.test.setText("");
                }
            }

        }
        // The float total is appended as is, so a total of 150 shows as "150.0" after the rupee
        // sign.
        holder.price.setText(context.getString(R.string.rupee) + " " + price + "");
        holder.subjects.setText(list.size() + " - Subjects");

        holder.questionPapers.setText(pTestCount + " - Question Paper");
        holder.standard.setText(packageList.get(position).get("standard").toString());


        holder.viewDetailsButton.setOnClickListener((View.OnClickListener) v -> onDetailsClicked(position, v));

        holder.deleteButton.setOnClickListener((View.OnClickListener) v -> onDeleteClicked(position, v));

        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state.
        if (readOnly) {
            holder.viewDetailsButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.test.setVisibility(View.VISIBLE);
        } else {
            holder.viewDetailsButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.test.setVisibility(View.GONE);
        }

    }

    private void onDetailsClicked(final int position, View view) {
        showDetailDialog(packageList.get(position));
    }

    /**
     * The activity receives the position captured when the row was bound.
     */
    private void onDeleteClicked(final int position, View view) {
        ((CartActivity) context).confirmDeleteGroup(position);
    }

    /**
     * Builds a fresh dialog on each click from the group's map, aggregating its header text the
     * same way onBindViewHolder does.
     */
    private void showDetailDialog(HashMap<String, Object> item) {
        List list = (List) item.get("items");
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.theme_dialog);
        dialog.setContentView(R.layout.dialog_cart_detail);
        // A transparent window background leaves only the dialog layout's own background visible.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        TextView name = dialog.findViewById(R.id.txt_name);
        TextView txt_subjects = dialog.findViewById(R.id.txt_subjects);
        TextView txt_tests = dialog.findViewById(R.id.txt_tests);


        name.setText(item.get("PackageTypeName").toString());

        int pTestCount = 0;
        float price = 0;
        HashMap<String, String> hashMap = new HashMap<>();

        // Same walk as in onBindViewHolder; here it produces the per-marks summary for the dialog
        // header.
        for (int i = 0; i < list.size(); i++) {
            if (((PackageData) list.get(i)).getExtra() != null) {
                price = price + ((PackageData) list.get(i)).getExtra().getTotal();
                if (((PackageData) list.get(i)).getExtra().getTemplate() != null) {
                    for (int l = 0; l < ((PackageData) list.get(i)).getExtra().getTemplate().size(); l++) {

                        pTestCount = ((PackageData) list.get(i)).getExtra().getTemplate().get(l).getQty();

                        if (hashMap.containsKey(((PackageData) list.get(i)).getExtra().getTemplate().get(l).getMarks() + "")) {
                            int count = AppUtility.parseIntSafe(hashMap.get(((PackageData) list.get(i)).getExtra().getTemplate().get(l).getMarks() + ""));
                            hashMap.put(((PackageData) list.get(i)).getExtra().getTemplate().get(l).getMarks() + "", (count + ((PackageData) list.get(i)).getExtra().getTemplate().get(l).getQty()) + "");

                        } else {
                            hashMap.put(((PackageData) list.get(i)).getExtra().getTemplate().get(l).getMarks() + "", ((PackageData) list.get(i)).getExtra().getTemplate().get(l).getQty() + "");
                        }

                    }
                }
            }
        }

        txt_tests.setText(hashMap.toString().replaceAll("=", " Marks - ").replaceAll("\\{", "").replaceAll("\\}", ""));
        txt_subjects.setText(list.size() + " - Subjects");

        // The raw item list and the dialog itself are handed to CartAdapter, which fills the
        // dialog's list.
        CartAdapter adapter = new CartAdapter(context, list, dialog);
        recyclerView.setAdapter(adapter);
        dialog.findViewById(R.id.btn_close).setOnClickListener((View.OnClickListener) v -> dismissDialog(dialog, v));
        dialog.show();

    }

    /**
     * Static because it needs only the dialog, which the close button's listener passes in.
     */
    private static void dismissDialog(AppCompatDialog dialog, View v) {

        dialog.dismiss();
    }


    @Override
    public int getItemCount() {
        return packageList.size();
    }

    /**
     * Views of one item_cart card.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView price;
        private TextView test;
        private CircleImageView thumbnail;
        private TextView viewDetailsButton;
        private TextView questionPapers;
        private TextView subjects;
        private View deleteButton;
        private TextView standard;

        CartViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
            price = view.findViewById(R.id.txt_price);
            thumbnail = view.findViewById(R.id.img_thumb);
            viewDetailsButton = view.findViewById(R.id.txt_view_details);
            questionPapers = view.findViewById(R.id.txt_que_papers);
            subjects = view.findViewById(R.id.txt_subjects);
            deleteButton = view.findViewById(R.id.btn_delete);
            test = view.findViewById(R.id.txt_test);
            standard = view.findViewById(R.id.txt_standard);
        }

    }
}
