/*
 * A screen that shows a fixed layout and closes itself when its close button is tapped. start
 * launches it from any activity.
 */
package com.solritor.inland.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solritor.excitation.inland.R;

public class GoldAcquireStrategyActivity extends BaseActivity implements View.OnClickListener {
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    private void initViews() {
        // The layout has to be set before findViewById, or the button lookup returns null.
        setContentView(R.layout.activity_gold_acquire_strategy);
        this.closeButton = findViewById(R.id.close_gold_acquire_strategy);
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_gold_acquire_strategy) {
            finish();
        }

    }

    /**
     * Launches with a plain explicit intent carrying no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GoldAcquireStrategyActivity.class);
        activity.startActivity(intent);
    }
}
