/*
 * Feeds a RecyclerView grid of withdraw options, each showing a cash amount and the coins it
 * costs, styled in one of four states. Binding works out the state for each position. A tap
 * selects one item at a time: it restores the previously selected holder's regular style,
 * highlights the new one, and passes the item to the listener. The listener also gets a flag
 * saying whether the position is at or below the threshold, which marks new-user items.
 */
package com.solritor.inland.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritor.excitation.inland.R;
import com.solritor.inland.model.TaskGroup;

import java.util.Iterator;
import java.util.List;

public class GridItemAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<TaskGroup.TaskItem> items;

    /**
     * -1 means no item has been selected yet.
     */
    private int selectedPosition = -1;

    /**
     * Positions 0 through threshold, inclusive, are new-user items; with threshold 1, positions 0
     * and 1 qualify.
     */
    private int threshold;

    private ItemSelectListener listener;

    /**
     * Kept so the previous selection can be restyled directly when a different item is tapped.
     */
    private ViewHolder selectedHolder;

    /**
     * The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    public GridItemAdapter(Context context, List<TaskGroup.TaskItem> items, int threshold, ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.threshold = threshold;
        this.listener = listener;
    }

    @NonNull
    public ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_withdraw_deposit_item, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        int restExchangeTimes = items.get(position).getRestExchangeTimes();
        int moneyValue = items.get(position).getCashReward().getCashAmount();
        // coins required by this item, 0 if none is listed
        int coinValue = 0;
        // The first condition keyed "coin" sets the cost; later duplicates are ignored.
        Iterator<TaskGroup.TaskItem.ConditionEntry> itr = items.get(position).getConditions().iterator();
        while (itr.hasNext()) {
            TaskGroup.TaskItem.ConditionEntry entry = itr.next();
            if (entry.getKey().equals("coin")) {
                coinValue = entry.getValue();
                break;
            }
        }

        // Checks run in priority order: an item under review shows state 1 even if it has no
        // exchanges left, and an exhausted item at position 0 shows state 2 rather than the
        // new-user state.
        if (items.get(position).isReviewing()) {
            bindState(holder, moneyValue, coinValue, 1);
        } else if (restExchangeTimes == 0) {
            bindState(holder, moneyValue, coinValue, 2);
        } else if (position > threshold) {
            bindState(holder, moneyValue, coinValue, 3);

        } else if (position <= threshold) {
            bindState(holder, moneyValue, coinValue, 4);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on items under review are ignored, and exhausted items only show a toast,
                // so neither can become the selection.
                if (items.get(position).isReviewing()) {
                    return;
                }
                if (items.get(position).getRestExchangeTimes() == 0) {
                    ToastUtils.showShort(context, "每个新人专项额度只能领取一次哦");
                    return;
                }
                // The old holder gets the state-3 colors and background again, whatever state it
                // was bound with.
                if (selectedPosition != -1 && position != selectedPosition) {
                    selectedHolder.moneyText.setTextColor(0xFFDE364B);
                    selectedHolder.coinText.setTextColor(0xFFDE364B);
                    selectedHolder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item2));
                }
                selectedPosition = position;
                selectedHolder = holder;
                holder.moneyText.setTextColor(0xFFFFFFFF);
                holder.coinText.setTextColor(0xFFFFFFFF);
                holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item3));

                boolean isNewUser = false;
                // Same inclusive rule as binding, so an item styled as new-user reports true.
                if (position <= threshold) {
                    isNewUser = true;
                }
                listener.onItemSelected(isNewUser, items.get(position));

            }
        });
    }

    /**
     * Rebinding applies only bindState styling, so the highlight is not redrawn, although
     * selectedPosition keeps its value.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * state: 1 under review, 2 no exchanges left, 3 regular item, 4 new-user item.
     */
    private void bindState(@NonNull ViewHolder holder, int moneyValue, int coinValue, int state) {
        String str;
        // The amount is scaled by 0.01 for display, so 150 fills the format with 1.5.
        str = String.format(context.getResources().getString(R.string.money_withdraw_deposvit_item), moneyValue * 0.01);
        holder.moneyText.setText(str);
        str = String.format(context.getResources().getString(R.string.coin_withdraw_deposit_item), coinValue);
        holder.coinText.setText(str);

        // States 1 and 2 share grey text and the disabled background and differ only in label; 3
        // hides the label and 4 shows the exclusive badge.
        switch (state) {
            case 1:
                holder.moneyText.setTextColor(0xFFBCBCBC);
                holder.coinText.setTextColor(0xFFBCBCBC);
                holder.specialText.setVisibility(View.VISIBLE);
                holder.specialText.setText(context.getResources().getString(R.string.special_audit_withdraw_deposit_item));
                holder.specialText.setTextColor(0xFF676767);
                holder.specialText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item_button1));
                holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item1));
                break;
            case 2:
                holder.moneyText.setTextColor(0xFFBCBCBC);
                holder.coinText.setTextColor(0xFFBCBCBC);
                holder.specialText.setVisibility(View.VISIBLE);
                holder.specialText.setText(context.getResources().getString(R.string.special_get_withdraw_deposit_item));
                holder.specialText.setTextColor(0xFF676767);
                holder.specialText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item_button1));
                holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item1));
                break;
            case 3:
                holder.moneyText.setTextColor(0xFFDE364B);
                holder.coinText.setTextColor(0xFFDE364B);
                holder.specialText.setVisibility(View.INVISIBLE);
                holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item2));
                break;
            case 4:
                holder.moneyText.setTextColor(0xFFDE364B);
                holder.coinText.setTextColor(0xFFDE364B);
                holder.specialText.setVisibility(View.VISIBLE);
                holder.specialText.setText(context.getResources().getString(R.string.special_exclusive_withdraw_deposit_item));
                holder.specialText.setTextColor(0xFF676767);
                holder.specialText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item_button2));
                holder.rootLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.withdraw_deposit_item2));
                break;

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per inflated item so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public TextView moneyText;

        public TextView coinText;

        public TextView specialText;

        private RelativeLayout rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            moneyText = itemView.findViewById(R.id.tv_money_withdraw_deposvit_item);
            coinText = itemView.findViewById(R.id.tv_coin_withdraw_deposit_item);
            specialText = itemView.findViewById(R.id.tv_special_withdraw_deposit_item);
            rootLayout = itemView.findViewById(R.id.rl_withdraw_deposit_item);

        }
    }

    /**
     * Called on every accepted tap, including a repeat tap on the item that is already selected.
     */
    public interface ItemSelectListener {
        void onItemSelected(boolean isNewUser, TaskGroup.TaskItem item);
    }

}
