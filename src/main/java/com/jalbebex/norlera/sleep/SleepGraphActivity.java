package com.jalbebex.norlera.sleep;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvalia.R;

/**
 * The sleep pattern graphs of one baby: the day history, or the month history, switched by the
 * two buttons on top. The baby's birth date comes in the "baby_dob" extra.
 */
public class SleepGraphActivity extends AppCompatActivity {

    private String mBabyDob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_graph_activity);
        mBabyDob = getIntent().getStringExtra("baby_dob");
        findViewById(R.id.sleep_graph_day).setOnClickListener(v -> show(SleepDayHistoryFragment.newInstance(mBabyDob)));
        findViewById(R.id.sleep_graph_month).setOnClickListener(v -> show(SleepMonthHistoryFragment.newInstance(mBabyDob)));
        if (savedInstanceState == null) {
            show(SleepDayHistoryFragment.newInstance(mBabyDob));
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.sleep_graph_content, fragment).commit();
    }
}
