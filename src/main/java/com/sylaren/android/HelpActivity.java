/*
 * Shows the help text in a scrollable view with a back button that closes the screen, and loads
 * ads when the screen is created.
 */
package com.sylaren.android;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HelpActivity extends CommonActivity {

	private View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}		
	};  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// admob
		loadGoogleAds();

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(btnListener);
    
    TextView tv = (TextView)findViewById(R.id.tv_text);
    // Lets the TextView scroll its own long text without a ScrollView around it.
    tv.setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	public void onResume() {
		super.onResume();
	}		

}
