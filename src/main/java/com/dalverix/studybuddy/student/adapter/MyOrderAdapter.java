/*
 * Drives an ExpandableListView of orders. Each group row shows an order's date, time and number,
 * and its children are the order's exam packs plus one trailing child for the total paid. Every
 * group is expanded as it is drawn. A pack child shows a nested OrderSubjectAdapter list of its
 * subjects, a marks-to-quantity summary, a standard label and an average rating. It also shows a
 * rate button that calls MyOrderActivity.openRating while any subject lacks a rating or a review,
 * so the context must be that activity.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.MyOrderActivity;
import com.dalverix.studybuddy.student.model.MyOrderData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<MyOrderData.Orders> orders;

    public MyOrderAdapter(Context mContext, List<MyOrderData.Orders> orders) {
        context = mContext;
        this.orders = orders;

    }

    @Override
    public int getGroupCount() {
        return orders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The +1 is the trailing total row. An order with null examPacks gets no children at all,
        // so no total is shown for it either.
        return orders.get(groupPosition).examPacks != null ? orders.get(groupPosition).examPacks.size() + 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (childPosition < orders.get(groupPosition).product.size())
            return orders.get(groupPosition).product.get(childPosition);
        else
            return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All group and child ids are 0 and hasStableIds returns false, so the list tracks rows
        // only by position.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final OrderGroupHolder groupHolder;
        // This is the holder pattern: a new view caches its text views in a holder stored as its
        // tag, and a recycled view reads the holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mu_order_group_item_new, null);
            groupHolder = new OrderGroupHolder();
            groupHolder.orderDate = convertView.findViewById(R.id.order_date);
            groupHolder.orderTime = convertView.findViewById(R.id.ordr_time);
            groupHolder.orderId = convertView.findViewById(R.id.ordr_id);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (OrderGroupHolder) convertView.getTag();
        }

        // The cast assumes this adapter is only attached to an ExpandableListView. Expanding on
        // every draw keeps each order open whenever it is shown.
        ExpandableListView expandableListView = (ExpandableListView)parent ;
        expandableListView.expandGroup(groupPosition);

        MyOrderData.Orders group = (MyOrderData.Orders) getGroup(groupPosition);
        // These checks stop the log call from throwing when packs or subjects are missing. The
        // call only logs the first pack's subject count.
        if (group.examPacks != null && !group.examPacks.isEmpty() && group.examPacks.get(0).getSubjects() != null) {
            LogUtils.log("order data" + groupPosition , "" + (group.examPacks.get(0).getSubjects().size()));
        }


        // The date and time both come from dateCreated.date, formatted by AppUtility as a long
        // date and as a time string.
        groupHolder.orderDate.setText("" + AppUtility.reformatDate(group.dateCreated.date, AppUtility.longDateFormat));
        groupHolder.orderTime.setText("" + AppUtility.toTimeString(group.dateCreated.date));
        groupHolder.orderId.setText("" + group.orderNumber);


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        //inflate layout and root
        final OrderChildHolder childHolder;
        if (convertView == null) {
            // A child view is created with its holder, nested list and layout manager only once.
            // Binding below only updates content.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exam_pack_my_order, parent, false);
            childHolder = new OrderChildHolder();

            childHolder.packName = convertView.findViewById(R.id.txt_name);
            childHolder.testsText = convertView.findViewById(R.id.txt_test);
            childHolder.subjectsText = convertView.findViewById(R.id.txt_subject);
            childHolder.standardText = convertView.findViewById(R.id.txt_standard);

            childHolder.rateButton = convertView.findViewById(R.id.btnRate);
            childHolder.ratingBar = convertView.findViewById(R.id.ratingBar);

            childHolder.totalPrice = convertView.findViewById(R.id.order_total_price);
            childHolder.totalLayout = convertView.findViewById(R.id.rlTotal);
            childHolder.packView = convertView.findViewById(R.id.lnrMain);
            childHolder.subjectList = convertView.findViewById(R.id.recyclerView);
            childHolder.subjectList.setLayoutManager(new LinearLayoutManager(context));
            // Nested scrolling is turned off so the inner subject list does not scroll apart from
            // the outer list.
            android.support.v4.view.ViewCompat.setNestedScrollingEnabled(childHolder.subjectList, false);
            convertView.setTag(childHolder);
        } else {
            childHolder = (OrderChildHolder) convertView.getTag();
        }

        // The nested adapter is cleared first, so a recycled view does not keep a previous pack's
        // subjects on the total row or on a pack with null subjects.
        childHolder.subjectList.setAdapter(null);

        // The last child is the extra row counted in getChildrenCount. It hides the pack layout
        // and shows only the rupee-prefixed amountPaid.
        if (isLastChild) {
            childHolder.totalLayout.setVisibility(View.VISIBLE);
            childHolder.packView.setVisibility(View.GONE);
            childHolder.totalPrice.setText(context.getString(R.string.rupee) + " " + ((MyOrderData.Orders) getGroup(groupPosition)).amountPaid);
        } else {
            childHolder.totalLayout.setVisibility(View.GONE);
            childHolder.packView.setVisibility(View.VISIBLE);

            // Here childPosition is below examPacks.size(), because only the last index is the
            // total row.
            MyOrderData.ExamPacks packs = orders.get(groupPosition).examPacks.get(childPosition);
            childHolder.packName.setText("" + packs.getPackageTypeName());

            if (packs.getSubjects() != null) {
                childHolder.subjectList.setAdapter(new OrderSubjectAdapter(context, packs.getSubjects()));
                childHolder.subjectsText.setText(packs.getSubjects().size() + " - Subjects");

                // The standard label uses the first subject only, as "board - standard". It is
                // cleared otherwise so recycled rows do not show old text.
                if (packs.getSubjects().size() != 0 && packs.getSubjects().get(0).getStandard() != null && packs.getSubjects().get(0).getStandard().getBoard() != null)
                    childHolder.standardText.setText(packs.getSubjects().get(0).getStandard().getBoard().getName() + " - " + packs.getSubjects().get(0).getStandard().getName());
                else childHolder.standardText.setText("");

                // This sums question quantities by mark value across every subject's templates,
                // keeping counts as strings that are re-parsed with parseIntSafe. For example,
                // 2-mark ×5 in one subject and 2-mark ×3 plus 5-mark ×2 in another give {2=8,
                // 5=2}.
                Map<String,String> map = new HashMap<>();
                for (int i = 0; i < packs.getSubjects().size() ; i ++){
                    if (packs.getSubjects().get(i).getQuestionPaperTemplate() != null){
                        for (int j = 0; j < packs.getSubjects().get(i).getQuestionPaperTemplate().size() ; j ++){
                            if (map.containsKey("" + packs.getSubjects().get(i).getQuestionPaperTemplate().get(j).getMarks())){
                                int count = AppUtility.parseIntSafe(map.get("" + packs.getSubjects().get(i).getQuestionPaperTemplate().get(j).getMarks()));

                                map.put("" + (packs.getSubjects().get(i).getQuestionPaperTemplate().get(j).getMarks()), "" + (count + packs.getSubjects().get(i).getQuestionPaperTemplate().get(j).getQuantity()));

                            }else {
                                map.put("" + packs.getSubjects().get(i).getQuestionPaperTemplate().get(j).getMarks(), "" + packs.getSubjects().get(i).getQuestionPaperTemplate().get(j).getQuantity());

                            }

                        }
                    }
                    }

                // The map's toString, such as "{2=8, 5=2}", becomes "2 Marks - 8, 5 Marks - 2".
                // Entries follow HashMap iteration order, which is not sorted.
                String format = map.toString().replaceAll("=", " Marks - ").replaceAll("\\{", "").replaceAll("\\}", "");
                childHolder.testsText.setText(format);
                // The rating bar shows the mean of the subjects' ratings. Ratings of 4 and 3 give
                // 3.5.
                float rating = 0;

                for (int i = 0; i < packs.getSubjects().size() ; i ++){
                    rating = rating + (float) packs.getSubjects().get(i).getRating();
                }
                rating = rating/packs.getSubjects().size() ;
                childHolder.ratingBar.setRating(rating);
            } else {
                // With null subjects both texts are cleared, so recycled rows do not show another
                // pack's summary.
                childHolder.testsText.setText("");
                childHolder.subjectsText.setText("");
            }

            LogUtils.log("myorderadapter" , packs.getPackageTypeName() + " " + packs.getPackageTypeId());

            // For package type id 17 the rating bar and the rate button are both hidden, and the
            // method returns before the review check.
            if (packs.getPackageTypeId() != 17){
                childHolder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                childHolder.ratingBar.setVisibility(View.GONE);
                childHolder.rateButton.setVisibility(View.GONE);
                return convertView;
            }

            // The flag starts true and turns false at the first subject missing either a rating or
            // a review. Null subjects leave it true, which hides the button.
            boolean isReviewAllRatingGiven = true;
            if (packs.getSubjects() != null) for(PackageData data : packs.getSubjects()) {
                if(!data.isRatingGiven() || !data.isReviewGiven()) {
                    isReviewAllRatingGiven = false;
                    break;
                }
            }

            if (!isReviewAllRatingGiven) {
                childHolder.rateButton.setVisibility(View.VISIBLE);
                // The tag and the listener are reset on every bind, so they carry this row's
                // current group and child positions.
                childHolder.rateButton.setTag(childPosition);
                childHolder.rateButton.setOnClickListener(view -> onRateClicked(groupPosition, childPosition, view));
            } else childHolder.rateButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so only the rate button responds to taps inside a pack row.
        return false;
    }

    private void onRateClicked(int groupPosition, int childPosition , View v) {
        ((MyOrderActivity) context).openRating(groupPosition, childPosition);
    }

    private class OrderChildHolder {
        TextView packName;
        TextView subjectsText;
        TextView standardText;
        TextView testsText;
        TextView totalPrice;
        Button rateButton;
        RatingBar ratingBar;
        View packView;
        View totalLayout;
        RecyclerView subjectList;
    }

    private class OrderGroupHolder {
        TextView orderDate;
        TextView orderTime;
        TextView orderId;
    }
}
