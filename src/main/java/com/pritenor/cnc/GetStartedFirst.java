package com.pritenor.cnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * First screen after the splash: its one button goes on to LoginActivity, which forwards a stored
 * user straight to MainActivity.
 */
public class GetStartedFirst extends Activity {

    Button btnGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started_first);

        btnGetStarted = (Button) findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GetStartedFirst.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
                finish();
            }
        });
    }
}
