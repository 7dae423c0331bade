// Stand-in for the zxing scanner screen com.zxing.activity.CaptureActivity (no camera here): the code is typed in.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Returns RESULT_OK with the typed code under "result"; back returns RESULT_CANCELED. */
public class CaptureActivity extends Activity {
	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeText = new EditText(this);
		codeText.setSingleLine(true);
		layout.addView(codeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		// OK returns whatever was typed, even an empty string, whereas the zxing scanner returns
		// only after it has decoded a code.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", codeText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}
}
