package com.dalverix.studybuddy.student.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.MyCoursesFragment;
import com.dalverix.studybuddy.student.model.ClassRankingResponse;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Binds the student's purchased packages into cards with name, grade and board, content counts,
 * validity date and thumbnail and, in full mode, three progress bars. The constructor works out
 * once the pixel width the bars can use, from the screen width less the progress circle and
 * padding. bindProgress finds the package's entry in progressList by id, sizes each bar with
 * buildBarLayoutParams and re-adds the bars in order from longest to shortest. In compact mode,
 * rows get no click handling and no progress. In full mode a tap goes to the fragment, which must
 * be a MyCoursesFragment, as openCourse(position).
 */
public class MySubjectsAdapter extends RecyclerView.Adapter<MySubjectsAdapter.MySubjectsViewHolder> {

    private final List<PackageData> packages;
    private final boolean compact;
    private final Fragment fragment;
    private final List<ClassRankingResponse.RankingItem> progressList;
    private final ImageLoader imageLoader;
    /**
     * Diameter of the progress circle in pixels, from the progress_circle dimension; it is added
     * to every bar width so even 0% leaves room for it.
     */
    private int circleSize;
    /**
     * Usable bar width in pixels: screen width minus circle size and twice padding_small, e.g.
     * 1080 − (60 + 2 × 16) = 988.
     */
    private final int barWidth;

    public MySubjectsAdapter(Fragment fragment, List<PackageData> packages, List<ClassRankingResponse.RankingItem> progressList, boolean compact) {
        this.packages = packages;
        this.fragment = fragment;
        this.compact = compact;
        this.progressList = progressList;
        this.circleSize = fragment.getResources().getDimensionPixelSize(R.dimen.progress_circle);
        imageLoader = AppController.getInstance().getImageLoader();
        int paddingLeft = fragment.getResources().getDimensionPixelSize(R.dimen.padding_small);
        int extra = paddingLeft * 2;
        this.barWidth = fragment.getResources().getDisplayMetrics().widthPixels - (circleSize + extra);
    }

    @Override
    public MySubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_subjects, parent, false);
        return new MySubjectsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MySubjectsViewHolder holder, final int position) {

        // Any exception while binding, such as a missing nested package, standard or board object,
        // is printed and binding stops there, so later views keep what the reused holder last
        // showed.
        try {
            holder.nameText.setText(packages.get(position).getName());



            // Package type 6 shows the grade name; other types take the standard name with
            // "Standard" replaced by "Grade", e.g. "Standard 8" becomes "Grade 8", and then " - "
            // and the board name.
            if (packages.get(position).getPackageType().getId() == 6) {
                holder.standardText.setText(packages.get(position).getGrade().getName() + " - " + packages.get(position).getStandard().getBoard().getName());
            } else {
                holder.standardText.setText(packages.get(position).getStandard().getName().replace("Standard", "Grade") + " - " + packages.get(position).getStandard().getBoard().getName());
            }

            holder.minutesText.setText(String.format(fragment.getString(R.string.videos), packages.get(position).getTotalMinutes()));
            holder.pagesText.setText(String.format(fragment.getString(R.string.notes), packages.get(position).getTotalPages()));

            holder.questionsText.setText(String.format(fragment.getString(R.string.tests), packages.get(position).getTotalQuestions()));
            holder.validityText.setText(fragment.getString(R.string.valid_upto) + AppUtility.toShortDate(packages.get(position).getValidity().getDate()));

            // Type 3 shows only the test count
            if (packages.get(position).getParent().getPackageType().getId() == 3) {
                holder.minutesText.setVisibility(View.GONE);
                holder.pagesText.setVisibility(View.GONE);
                holder.questionsText.setVisibility(View.VISIBLE);

            } else {
                // Each count line is hidden (GONE) when its total is zero, and set visible again
                // otherwise, because holders are reused.
                if (packages.get(position).getTotalMinutes() == 0) {
                    holder.minutesText.setVisibility(View.GONE);
                } else {
                    holder.minutesText.setVisibility(View.VISIBLE);
                }
                if (packages.get(position).getTotalPages() == 0) {
                    holder.pagesText.setVisibility(View.GONE);
                } else {
                    holder.pagesText.setVisibility(View.VISIBLE);
                }
                if (packages.get(position).getTotalQuestions() == 0) {
                    holder.questionsText.setVisibility(View.GONE);
                } else {
                    holder.questionsText.setVisibility(View.VISIBLE);
                }
            }

            imageLoader.displayImage(packages.get(position).getThumb(), holder.thumbnail);

            // compact is fixed for the adapter, so either every row gets the click handler and
            // progress section or none do.
            if (!compact) {
                holder.container.setOnClickListener(view -> onItemClick(position, view));

                // Type 6 packages have no progress section: it and both dividers are hidden, and
                // bindProgress is not called for them.
                if (packages.get(position).getPackageType().getId() == 6) {
                    holder.progressContainer.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    holder.secondDivider.setVisibility(View.GONE);
                } else {
                    holder.progressContainer.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.secondDivider.setVisibility(View.VISIBLE);
                    bindProgress(holder, position);
                }

            } else {
                // Compact rows drop their background and progress section; the dividers are not
                // touched in this branch.
                holder.container.setBackgroundResource(0);
                holder.progressContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onItemClick(int position, View view) {
        ((MyCoursesFragment) fragment).openCourse(position);
    }

    /**
     * Scans the whole list for entries whose pid equals the package id; each match overwrites the
     * labels and bars, so the last match wins, and with no match the labels and widths stay as the
     * reused holder left them.
     */
    private void bindProgress(MySubjectsViewHolder holder, final int position) {
        for (int i = 0; i < progressList.size(); i++) {
            if (progressList.get(i).pid == packages.get(position).getId()) {
                // Percentages are cut to whole numbers for the labels and widths, so 72.9 shows as
                // "72%".
                holder.bar2Label.setText((int) progressList.get(i).top + "%");
                holder.bar3Label.setText((int) progressList.get(i).classRank + "%");
                holder.bar1Label.setText((int) progressList.get(i).my + "%");
                holder.bar1.setLayoutParams(buildBarLayoutParams((int) progressList.get(i).my, i));
                holder.bar2.setLayoutParams(buildBarLayoutParams((int) progressList.get(i).top, i));
                holder.bar3.setLayoutParams(buildBarLayoutParams((int) progressList.get(i).classRank, i));

                // Longer bars are added first so shorter ones are drawn on top of them
                if (progressList.get(i).classRank > progressList.get(i).my &&
                        progressList.get(i).classRank > progressList.get(i).top) {
                    // The bar views are the same objects on every bind, so they are removed and
                    // added back to change their order; barBase always goes first, behind the
                    // others.
                    holder.barContainer.removeAllViews();
                    holder.barContainer.addView(holder.barBase);
                    holder.barContainer.addView(holder.bar3);
                    if (progressList.get(i).my > progressList.get(i).top) {
                        holder.barContainer.addView(holder.bar1);
                        holder.barContainer.addView(holder.bar2);

                    } else {
                        holder.barContainer.addView(holder.bar2);
                        holder.barContainer.addView(holder.bar1);
                    }

                } else {
                    holder.barContainer.removeAllViews();
                    holder.barContainer.addView(holder.barBase);
                    if (progressList.get(i).my > progressList.get(i).top) {
                        holder.barContainer.addView(holder.bar1);
                        if (progressList.get(i).top > progressList.get(i).classRank) {
                            holder.barContainer.addView(holder.bar2);
                            holder.barContainer.addView(holder.bar3);
                        } else {
                            holder.barContainer.addView(holder.bar3);
                            holder.barContainer.addView(holder.bar2);
                        }

                    } else {
                        holder.barContainer.addView(holder.bar2);
                        if (progressList.get(i).my > progressList.get(i).classRank) {
                            holder.barContainer.addView(holder.bar1);
                            holder.barContainer.addView(holder.bar3);
                        } else {
                            holder.barContainer.addView(holder.bar3);
                            holder.barContainer.addView(holder.bar1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Width is progress percent of barWidth plus circleSize. With barWidth 988, circle 60 and 50%,
     * that is 494 + 60 = 554 px; at 95%, 938 + 60 = 998 exceeds 988, so MATCH_PARENT is used
     * instead. Multiplying before dividing keeps integer precision; i only labels the log line.
     */
    private FrameLayout.LayoutParams buildBarLayoutParams(int progress, int i) {
        LogUtils.log("" + i, "" + (barWidth * progress / 100));
        final FrameLayout.LayoutParams param;

        if (barWidth * progress / 100 + circleSize > barWidth) {
            param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            param = new FrameLayout.LayoutParams(
                    (progress * barWidth / 100) + circleSize,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        return param;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Holds the card's views, including the fixed bar and label views that bindProgress resizes
     * and re-adds to barContainer in a new order.
     */
    public static class MySubjectsViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView nameText;
        final LinearLayout container;
        final LinearLayout progressContainer;
        final TextView minutesText;
        final TextView pagesText;
        final TextView questionsText;
        final TextView standardText;
        private final TextView validityText;
        private final FrameLayout barContainer;
        private final FrameLayout barBase;
        private final FrameLayout bar1;
        private final TextView bar1Label;
        private final FrameLayout bar2;
        private final TextView bar2Label;
        private final FrameLayout bar3;
        private final TextView bar3Label;
        private final View divider;
        private final View secondDivider;

        MySubjectsViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.imgSubject);
            nameText = (TextView) itemView.findViewById(R.id.txtSubject);
            container = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            progressContainer = (LinearLayout) itemView.findViewById(R.id.lnrProgress);
            minutesText = (TextView) itemView.findViewById(R.id.txtMinutes);
            pagesText = (TextView) itemView.findViewById(R.id.txtPages);
            questionsText = (TextView) itemView.findViewById(R.id.txtQuestions);
            standardText = (TextView) itemView.findViewById(R.id.txtStandard);
            validityText = (TextView) itemView.findViewById(R.id.txtValidity);

            barContainer = (FrameLayout) itemView.findViewById(R.id.dashboard_seekbar_parent);
            barBase = (FrameLayout) itemView.findViewById(R.id.dashboard_seekbar);
            bar1 = (FrameLayout) itemView.findViewById(R.id.dashboard_seekbar1);
            bar1Label = (TextView) itemView.findViewById(R.id.tv_dashboard_seekbar1);

            bar2 = (FrameLayout) itemView.findViewById(R.id.dashboard_seekbar2);
            bar2Label = (TextView) itemView.findViewById(R.id.tv_dashboard_seekbar2);

            bar3 = (FrameLayout) itemView.findViewById(R.id.dashboard_seekbar3);
            bar3Label = (TextView) itemView.findViewById(R.id.tv_dashboard_seekbar3);

            divider = itemView.findViewById(R.id.divider);
            secondDivider = itemView.findViewById(R.id.divider2);

        }
    }
}
