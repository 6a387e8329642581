/*
 * Shows the start layout and wires its Start button to launch the main screen.
 */
package com.galmevex.cut.paste.background.changer.fs.splashdata.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galmevex.cut.paste.background.changer.fs.R;
import com.galmevex.cut.paste.background.changer.fs.Sol_Main_ActivitySol;

/**
 * Start screen: its Start button opens the main screen, whose back press opens this screen anew.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The button must exist in activity_start, otherwise the call fails at creation.
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, Sol_Main_ActivitySol.class));
                // Finished here, so this screen is not left under the main one in the back stack.
                finish();
            }
        });
    }
}
