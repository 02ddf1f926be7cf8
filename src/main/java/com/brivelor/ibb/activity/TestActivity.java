/*
 * Shows the test_layout screen and has no other behaviour, data or interaction.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mivevel.ibb.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.test_layout);
        super.onCreate(savedInstanceState);
    }
}
