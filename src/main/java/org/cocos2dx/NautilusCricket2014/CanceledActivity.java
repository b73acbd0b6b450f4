/*
 * Displays the text passed in the RESPONSE extra above a Finish button, with the layout built in
 * code. Pressing the button only finishes the activity.
 */
package org.cocos2dx.NautilusCricket2014;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the "RESPONSE" extra of its intent and a button that finishes it.
 */
public class CanceledActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing extra gives null, which leaves the TextView empty.
    String message = getIntent().getStringExtra("RESPONSE");
    TextView text = new TextView(this);
    text.setText(message);

    Button closeButton = new Button(this);
    closeButton.setText("Finish");

    closeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(text);
    layout.addView(closeButton);

    setContentView(layout);
  }
}
