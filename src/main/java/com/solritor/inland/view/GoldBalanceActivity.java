/*
 * Shows the user's coin balance and its cash equivalent, links to the strategy and withdraw
 * screens, and shows a native ad from the ads module. Static fields carry state across instances:
 * start stores the callback, recordConsume adds to the running totals, and onDestroy either
 * reports those totals through the callback or tells it the screen closed. onDestroy also asks the
 * ads module to remove the native view.
 */
package com.solritor.inland.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.runtime.MessageRouter.MethodHandler;
import com.solritor.core.runtime.MessageRouter.ResultCallback;
import com.solritor.core.runtime.MessageRouter.RouteError;
import com.solritor.core.utils.ThreadUtils;
import com.solritor.excitation.inland.R;
import com.solritor.inland.manager.SdkManager;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.model.PropertyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoldBalanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and replaced on each start call, so only the most recent caller is notified.
     */
    private static BalanceCallback listener;
    private TextView balanceGold;
    private TextView acquisition_gold;
    private TextView convertible_proportion;
    private TextView money_gold;
    private ImageView closeButton;
    private Button withdrawButton;
    /**
     * -1 means nothing has been recorded; 0 is the only value that makes onDestroy send a report
     * and reset the totals.
     */
    private static int state = -1;
    private static long coinSum;
    /**
     * Reported as consumeDiamondAmount, then reset to 0 together with coinSum.
     */
    private static long diamondSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        refresh();
        showNativeAds();
    }

    private void addTestProperties() {
        ArrayList<PropertyProgress> properties = new ArrayList<PropertyProgress>();
        PropertyProgress property = new PropertyProgress();
        property.propertyKey = "coin";
        property.propertyValue = 10000;
        property.event = "event";
        properties.add(property);
        property = new PropertyProgress();
        property.propertyKey = "diamond";
        property.propertyValue = 10000;
        property.event = "event";
        properties.add(property);
        SdkManager.getInstance().submitBatch(properties, true);
    }

    private void initViews() {
        setContentView(R.layout.activity_gold_balance);
        this.balanceGold = findViewById(R.id.tv_balance_gold_balance);

        this.acquisition_gold = findViewById(R.id.tv_acquisition_strategygold_gold_balance);

        this.convertible_proportion = findViewById(R.id.tv_convertible_proportion_gold_balance);

        this.money_gold = findViewById(R.id.tv_money_gold_balance);

        this.closeButton = findViewById(R.id.bt_close_gold_balance);

        this.withdrawButton = findViewById(R.id.button_gold_balance);

        acquisition_gold.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        withdrawButton.setOnClickListener(this);
    }


    /**
     * The cash value is coins divided by 10000, so 25000 coins fills the format with 2.5; the
     * ratio line always receives 10000 and 1.
     */
    private void refresh() {
        long coin = UserManager.getInstance().getCoin();
        balanceGold.setText(String.valueOf(coin));
        this.convertible_proportion.setText(String.format(this.getResources().getString(R.string.text2_gold_coin_balance), 10000, 1));
        this.money_gold.setText(String.format(this.getResources().getString(R.string.text3_gold_coin_balance), (float) coin / 10000));
    }

    /**
     * Runs again on return from the withdraw or strategy screen, so a balance changed there is
     * shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_close_gold_balance) {
            finish();
            return;
        } else if (id == R.id.tv_acquisition_strategygold_gold_balance) {
            startActivity(new Intent(this, GoldAcquireStrategyActivity.class));
            return;
        } else if (id == R.id.button_gold_balance) {
            startActivity(new Intent(this, WithdrawDepositActivity.class));
            return;
        }
        return;
    }

    @Override
    protected void onDestroy() {
        // A report needs recordConsume(0, ...) first; any other type leads to onClose and leaves
        // state and the sums as they are.
        if (state == 0) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("consumeCoinsAmount", coinSum);
            data.put("consumeDiamondAmount", diamondSum);
            data.put("coinsBalance", UserManager.getInstance().getCoin());
            data.put("diamondBalance", UserManager.getInstance().getDiamond());
            if (listener != null) {
                listener.onReport(data);
            }
            state = -1;
            coinSum = 0;
            diamondSum = 0;
        } else {
            if (listener != null) {
                listener.onClose();
            }
        }
        // The handler is looked up by name and may be absent, so the call is skipped when it is
        // missing.
        MethodHandler removeNative = ModuleRegistry.getAdsModule().getHandlers().get("removeNativeAdsView");
        if (removeNative != null) {
            removeNative.handle(null, null);
        }
        super.onDestroy();
    }

    /**
     * Keeps only the latest type but adds every value: calls (0, 100) and then (0, 50) give one
     * report with consumeCoinsAmount 150.
     */
    public static void recordConsume(int type, long value) {
        state = type;
        coinSum += value;

    }

    /**
     * startActivity only queues the launch, so the callback is stored before the new screen's
     * lifecycle runs.
     */
    public static void start(Activity activity, BalanceCallback callback) {
        Intent intent = new Intent(activity, GoldBalanceActivity.class);
        activity.startActivity(intent);
        listener = callback;
    }

    private void showNativeAds() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("context", GoldBalanceActivity.this);
                // Placement values for the ad view as floats between 0 and 1; the empty callback
                // means a failed or finished show is ignored.
                params.put("top", 0.65f);
                params.put("bottom", 0.90f);
                params.put("left", 0.05f);
                params.put("right", 0.95f);
                MethodHandler showNative = ModuleRegistry.getAdsModule().getHandlers().get("showNativeAdsView");
                if (showNative != null) {
                    showNative.handle(params, new ResultCallback() {
                        @Override
                        public void onError(RouteError error) {

                        }

                        @Override
                        public void onResult(Object message) {

                        }
                    });
                }
            }
        });
    }

    /**
     * onReport gets the four amount and balance keys built in onDestroy; onClose is called when no
     * consumption of type 0 was recorded.
     */
    public interface BalanceCallback {
        void onClose();

        void onReport(Map data);
    }
}
