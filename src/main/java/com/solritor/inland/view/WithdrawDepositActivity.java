package com.solritor.inland.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solritor.exc.client.b.ResponseDispatcher;
import com.solritor.excitation.inland.R;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.model.ExchangeStatus;
import com.solritor.inland.model.PropertyProgress;
import com.solritor.inland.model.TaskBrief;
import com.solritor.inland.model.TaskGroup;
import com.solritor.inland.net.PropertyApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The withdraw screen: the user's task items in a grid, the new-user group first, and the chosen
 * item exchanged on the server.
 */
public class WithdrawDepositActivity extends BaseActivity {

    public interface WithdrawCallback {
        void onWithdraw(int result, int otherPartyAmount, int amount);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Told after every successful exchange.
     */
    public static OnCompleteListener onCompleteListener;

    private static WithdrawCallback callback;

    private final List<TaskGroup.TaskItem> items = new ArrayList<>();
    private TaskGroup.TaskItem selectedItem;

    /**
     * The callback is kept in a static field, so the next call replaces it.
     */
    public static void start(Activity activity, WithdrawCallback withdrawCallback) {
        callback = withdrawCallback;
        activity.startActivity(new Intent(activity, WithdrawDepositActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);

        // New-user items come first; the adapter marks positions up to the threshold as theirs.
        addItems(true);
        int threshold = items.size() - 1;
        addItems(false);

        RecyclerView recyclerView = findViewById(R.id.rv_items);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new GridItemAdapter(this, items, threshold, new GridItemAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(boolean isNewUser, TaskGroup.TaskItem item) {
                selectedItem = item;
            }
        }));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null) {
                    exchange(selectedItem);
                }
            }
        });
    }

    private void exchange(final TaskGroup.TaskItem item) {
        TaskBrief brief = new TaskBrief();
        brief.taskId = item.getTaskId();
        brief.taskType = groupOf(item).getTaskType();
        PropertyApiClient.getInstance().exchangeTask(brief, new ResponseDispatcher.Listener<ExchangeStatus>() {
            @Override
            public void onResult(ResponseDispatcher.ErrorInfo error, ExchangeStatus data) {
                if (error != null) {
                    ToastUtils.showShort(WithdrawDepositActivity.this, error.getMsg());
                    return;
                }
                int coins = coinsOf(item);
                GoldBalanceActivity.recordConsume(0, coins);
                // The server has already taken the coins; the local user follows.
                PropertyProgress spent = new PropertyProgress();
                spent.propertyKey = "coin";
                spent.propertyValue = -coins;
                UserManager.getInstance().applyPropertyChange(spent, true);
                if (callback != null) {
                    callback.onWithdraw(0, item.getCashReward().getCashAmount(), (int) UserManager.getInstance().getRewardAmount());
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.showShort(WithdrawDepositActivity.this, String.valueOf(throwable.getMessage()));
            }
        });
    }

    private void addItems(boolean newUser) {
        for (TaskGroup group : groups()) {
            if (group.getTaskList() != null && newUser == "newUser".equals(group.getTaskType())) {
                items.addAll(group.getTaskList());
            }
        }
    }

    private static TaskGroup groupOf(TaskGroup.TaskItem item) {
        for (TaskGroup group : groups()) {
            if (group.getTaskList() != null && group.getTaskList().contains(item)) {
                return group;
            }
        }
        return null;
    }

    private static List<TaskGroup> groups() {
        List<TaskGroup> groups = UserManager.getInstance().getTaskGroups();
        return groups == null ? new ArrayList<TaskGroup>() : groups;
    }

    // The coins the item asks for, as the grid shows them.
    private static int coinsOf(TaskGroup.TaskItem item) {
        for (TaskGroup.TaskItem.ConditionEntry entry : item.getConditions()) {
            if ("coin".equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return 0;
    }
}
