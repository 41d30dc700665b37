/*
 * Shows a list of question-and-answer entries in a RecyclerView, and tapping a row's arrow icon
 * opens or closes its answer. The open state is kept on each Faq item, not in the row views, so
 * when onBindViewHolder runs again for a recycled row it redraws the arrow, answer and link from
 * the item alone. A tap flips the item's flag and asks for that row to be bound again, and that is
 * how a row changes its look.
 */
package com.privilia.healthworks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privilia.healthworks.model.Faq;
import com.privilia.healthworks.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FaqHolder> {

    private List<Faq> items = new ArrayList<>();
    private Context context;

    /**
     * Items are copied into the adapter's own list, so later adds or removals in the caller's list
     * don't reach it. The Faq objects themselves are shared, so their expanded flags are shared
     * too.
     */
    public FAQAdapter(Context context, List<Faq> items) {
        this.items.addAll(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same default view type, so all rows are inflated from one layout.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public FaqHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_faq, parent, false);
        return new FaqHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqHolder holder, final int position) {
        final Faq faq = items.get(position);
        holder.tvQuestion.setText(faq.getQuestion());
        holder.tvAnswer.setText(faq.getAnswer());
        holder.ivQuestion.setSelected(faq.isExpanded());
        holder.ivQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the flag alone changes nothing on screen. notifyItemChanged makes
                // RecyclerView call onBindViewHolder again for this row, and that call applies the
                // new state.
                faq.setExpanded(!faq.isExpanded());
                FAQAdapter.this.notifyItemChanged(position);
            }
        });

        if (faq.isExpanded()) {
            holder.ivQuestion.setImageResource(R.drawable.arrow_orange_top);
            holder.tvAnswer.setVisibility(View.VISIBLE);

            // The link appears only while its entry is open; when collapsed it is hidden like the
            // answer.
            if (position == 10) {
                holder.tvLink.setVisibility(View.VISIBLE);
            } else {
                holder.tvLink.setVisibility(View.GONE);
            }
        } else {
            holder.ivQuestion.setImageResource(R.drawable.arrow_orange_bottom);
            holder.tvAnswer.setVisibility(View.GONE);
            // Every branch sets the link's visibility, because a recycled holder may still show a
            // link from an earlier binding.
            holder.tvLink.setVisibility(View.GONE);
        }

        // Only the entry at position 10 shows an external link
        if (position == 10) {
            String url = Constants.urlCovidCases;
            SpannableString content = new SpannableString(url);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.tvLink.setText(content);
            holder.tvLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.urlCovidCases));
                    context.startActivity(browserIntent);
                }
            });
        }
    }

    public static class FaqHolder extends RecyclerView.ViewHolder {

        ImageView ivQuestion;
        TextView tvQuestion;
        TextView tvAnswer;
        TextView tvLink;

        FaqHolder(@NonNull View itemView) {
            super(itemView);

            tvQuestion = itemView.findViewById(R.id.tv_question);
            tvAnswer = itemView.findViewById(R.id.tv_answer);
            ivQuestion = itemView.findViewById(R.id.iv_question);
            tvLink = itemView.findViewById(R.id.tv_link);
        }
    }
}
