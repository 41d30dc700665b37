/*
 * Draws one marker per step value and styles it from currentStep. Steps before the current one
 * show a check on a filled orange background, the current one shows its number in an orange
 * outline, and later ones show their number in gray. setCurrentStep stores the step and redraws
 * every row. onBindViewHolder compares each item's value with currentStep and uses the position
 * both for the printed number and for hiding the connector at either end.
 */
package com.privilia.healthworks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privilia.healthworks.R;

import java.util.ArrayList;
import java.util.List;

public class StepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<Integer> items = new ArrayList<>();
    /**
     * Compared against item values, not positions. A value at or above the item count marks every
     * step done.
     */
    private int currentStep = 0;

    public StepsAdapter(Context context, List<Integer> items) {
        this.context = context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    /**
     * Keeps the caller's list by reference without notifying, unlike setCurrentStep, which
     * redraws.
     */
    public void setItems(List<Integer> items) {
        this.items = items;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single row_step layout, so the default type is kept.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_step, viewGroup, false);
        return new StepHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        StepHolder stepHolder = (StepHolder)viewHolder;
        int step = items.get(position);
        // Once currentStep reaches the item count, for example 4 with four items, every marker
        // shows the check. Within range, the item's value decides the style, while the label is
        // always position + 1.
        if (currentStep < items.size()) {
            if (step < currentStep) {
                stepHolder.tvStep.setTextColor(context.getColor(R.color.appWhite));
                stepHolder.tvStep.setBackgroundResource(R.drawable.bg_orange_round);
                stepHolder.tvStep.setText(context.getString(R.string.check));
            } else if (step == currentStep) {
                stepHolder.tvStep.setTextColor(context.getColor(R.color.appOrange1));
                stepHolder.tvStep.setBackgroundResource(R.drawable.bg_orange_border_round);
                stepHolder.tvStep.setText(String.valueOf(position + 1));
            } else {
                stepHolder.tvStep.setTextColor(context.getColor(R.color.appGray3));
                stepHolder.tvStep.setBackgroundResource(R.drawable.bg_gray_border_round);
                stepHolder.tvStep.setText(String.valueOf(position + 1));
            }
        } else {
            stepHolder.tvStep.setTextColor(context.getColor(R.color.appWhite));
            stepHolder.tvStep.setBackgroundResource(R.drawable.bg_orange_round);
            stepHolder.tvStep.setText(context.getString(R.string.check));
        }
        // The first marker hides its left connector and the last hides its right one. With a
        // single item the first branch wins, so its right connector stays visible.
        if (position == 0) {
            stepHolder.viewLeft.setVisibility(View.INVISIBLE);
            stepHolder.viewRight.setVisibility(View.VISIBLE);
        } else if (position == items.size() - 1) {
            stepHolder.viewLeft.setVisibility(View.VISIBLE);
            stepHolder.viewRight.setVisibility(View.INVISIBLE);
        } else {
            stepHolder.viewLeft.setVisibility(View.VISIBLE);
            stepHolder.viewRight.setVisibility(View.VISIBLE);
        }
    }

    private static class StepHolder extends RecyclerView.ViewHolder {

        View viewLeft;
        View viewRight;
        TextView tvStep;

        StepHolder(@NonNull View itemView) {
            super(itemView);

            viewLeft = itemView.findViewById(R.id.view_left);
            viewRight = itemView.findViewById(R.id.view_right);
            tvStep = itemView.findViewById(R.id.tv_step);
        }
    }
}
