/*
 * Adapts a list of HistoryBean.ResultBean records to RecyclerView rows that each show a date and a
 * title. BaseListAdapter drives the two hooks. createHolder inflates item_history_layout into a
 * HistoryViewHolder, which looks up its two TextViews once. bindHolder then copies the record at
 * the given position into those views.
 */
package com.belvolia.calendar.UI.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvolia.calendar.R;
import com.belvolia.calendar.base.BaseListAdapter;
import com.belvolia.calendar.domain.HistoryBean;

import java.util.List;

public class HistoryAdapter extends BaseListAdapter<HistoryBean.ResultBean, HistoryAdapter.HistoryViewHolder> {

    public HistoryAdapter(List<HistoryBean.ResultBean> items) {
        super(items);
    }

    @Override
    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to RecyclerView, while parent still
        // lets the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_layout, parent, false);

        return new HistoryViewHolder(view);
    }

    @Override
    public void bindHolder(HistoryViewHolder holder, int position) {

        // Reads the inherited items list, so a row always reflects the list the base class holds
        // at bind time.
        HistoryBean.ResultBean item = items.get(position);

        holder.dateView.setText(item.getDate());
        holder.titleView.setText(item.getTitle());

    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView titleView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            // Views are found once per holder, so rebinding a recycled row costs only two setText
            // calls.
            dateView = itemView.findViewById(R.id.tv_date);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
