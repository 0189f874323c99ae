package com.solleria.blackdarks_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Start screen that the splash opens. Its button leads to the wallpaper pager.
 */
public class blackdarkstart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blackdarkstart);

		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(blackdarkstart.this, blackdarkImage_Activity.class));
			}
		});
	}
}
