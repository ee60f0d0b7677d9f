/*
 * Lists cart packages as rows of item_cart_detail showing a name, a summary of mark templates and
 * a rupee price. Each row's delete button asks the hosting CartActivity to confirm removal of that
 * package. The activity also supplies a progress dialog, which is passed back to it. The context
 * must be a CartActivity, because the delete handler casts it.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CartActivity;
import com.dalverix.studybuddy.student.model.PackageData;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    private Context context;
    private List<PackageData> packages;
    /**
     * Not used for display here; it is only handed back to CartActivity.showDeleteConfirm when a
     * delete is requested.
     */
    private android.support.v7.app.AppCompatDialog progressDialog;

    public CartAdapter(Context context, List<PackageData> packages, android.support.v7.app.AppCompatDialog dialog) {
        this.context = context;
        this.packages = packages;
        this.progressDialog = dialog;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cart_detail, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        // A package with a subject is labelled by the subject's name; otherwise the package's own
        // name is used.
        if (packages.get(position).getSubject() != null)
            holder.name.setText(packages.get(position).getSubject().getName());
        else
            holder.name.setText(packages.get(position).getName());
        String templateTxt = "";
        String priceTxt = "0";
        if (packages.get(position).getExtra() != null) {
            // Each template entry appends "marks Marks - qty, ". For example, entries (2, 5) and
            // (5, 3) build "2 Marks - 5, 5 Marks - 3, ". A null template list leaves the loop with
            // zero passes, and a null extra keeps the price at "0".
            for (int i = 0; packages.get(position).getExtra().getTemplate() != null && i < packages.get(position).getExtra().getTemplate().size(); i++) {
                templateTxt += packages.get(position).getExtra().getTemplate().get(i).getMarks() + " Marks - " + packages.get(position).getExtra().getTemplate().get(i).getQty() + ", ";
            }
            priceTxt = String.valueOf(packages.get(position).getExtra().getTotal());
        }
        // Drops the trailing ", ". The length exceeds 2 only when at least one entry was appended,
        // so "2 Marks - 5, " becomes "2 Marks - 5".
        if (templateTxt.length() > 2)
            holder.test.setText(templateTxt.substring(0, templateTxt.length() - 2));
        // The rupee resource string, a space, then the total, for example a total of 499 shows the
        // rupee string followed by " 499".
        holder.price.setText(context.getString(R.string.rupee) + " " + priceTxt);
        // The package id is converted to a String by concatenation before
        // CartActivity.showDeleteConfirm receives it with the shared dialog.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CartActivity) context).showDeleteConfirm("" + packages.get(position).getId(), progressDialog);
            }
        });
    }


    public class CartViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView test;
        private TextView price;
        private View deleteButton;

        CartViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
            test = view.findViewById(R.id.txt_test);
            price = view.findViewById(R.id.txt_price);
            deleteButton = view.findViewById(R.id.btn_delete);
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }
}
