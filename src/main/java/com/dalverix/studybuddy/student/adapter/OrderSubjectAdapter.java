/*
 * Lists the subjects of one exam pack inside an order row, each with its name, one line per
 * question paper template and a price total. The price sums each template's price-with-evaluation
 * times its quantity. For subjects whose package type id is 17, the price stays 0.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.CustomTestPack;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class OrderSubjectAdapter extends RecyclerView.Adapter<OrderSubjectAdapter.OrderSubjectViewHolder> {

    private final Context context;
    private final List<PackageData> subjects;

    public OrderSubjectAdapter(Context mContext, List<PackageData> subjects) {
        context = mContext;
        this.subjects = subjects;
    }

    @Override
    public OrderSubjectAdapter.OrderSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_my_order_subject, parent, false);
        return new OrderSubjectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrderSubjectViewHolder holder, int position) {
        holder.subjectName.setText("" + subjects.get(position).getName());

        float totalPrice = 0;
        // Each template adds one line "quantity - name (Valid upto expiry)" ending in a newline.
        String details = "";
        List<CustomTestPack.QuestionPaperTemplate> questionPaperTemplate = subjects.get(position).getQuestionPaperTemplate();
        // A null template list leaves the details empty and the price at 0.
        if(questionPaperTemplate != null) {
            for (int i = 0; i < subjects.get(position).getQuestionPaperTemplate().size(); i++) {
                details += subjects.get(position).getQuestionPaperTemplate().get(i).getQuantity() + " - " + subjects.get(position).getQuestionPaperTemplate().get(i).getName() + " (Valid upto " + subjects.get(position).getQuestionPaperTemplate().get(i).getExpiry() + ")\n";
                // getPackageType() must return non-null whenever templates exist, or binding
                // throws.
                if (subjects.get(position).getPackageType().getId() != 17)
                    totalPrice += (AppUtility.parseFloatSafe(subjects.get(position).getQuestionPaperTemplate().get(i).getPriceWithEvaluation())) * subjects.get(position).getQuestionPaperTemplate().get(i).getQuantity();
            }
        }
        // The float is appended as text, so a sum such as 120.5 × 2 + 80 × 1 shows as the rupee
        // string followed by " 321.0".
        holder.priceText.setText(context.getString(R.string.rupee) + " " + totalPrice);
        holder.testsText.setText(details);
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public class OrderSubjectViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectName;
        private TextView testsText;
        private TextView priceText;

        OrderSubjectViewHolder(View itemView) {
            super(itemView);

            // The holder looks up its text views once per created row.
            subjectName = itemView.findViewById(R.id.txt_name);
            testsText = itemView.findViewById(R.id.txt_test);
            priceText = itemView.findViewById(R.id.txt_price);
        }
    }
}
