/*
 * Shows the personal data protection text with one button; pressing it opens UserRegisterActivity.
 */
package com.cmcc.arteryPhone.signIn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cmcc.phone.R;

public class PersonDataProtectionLawActivity extends ServiceActivityBase{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_persondataprotectedlaw_layout);
		Button backBtn = (Button)findViewById(R.id.pdpl_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonDataProtectionLawActivity.this,UserRegisterActivity.class));
				// Finishing removes this screen from the back stack once registration opens.
				PersonDataProtectionLawActivity.this.finish();
			}
		});
	}
}
