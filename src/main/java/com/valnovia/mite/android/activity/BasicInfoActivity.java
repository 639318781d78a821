package com.valnovia.mite.android.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.R;

/**
 * Base for pages built on the basic_info template layout. Subclasses fill in the title, text and
 * button by overriding prepareViews.
 */
abstract public class BasicInfoActivity extends ModemActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// this page doesn't need the broadcast receiver; unregister it
		unregisterBroadcastReceiver();
		
		setContentView();
		
	}
	
	/**
	 * Calls setContentView(R.layout.basic_info); and creates references to
	 * template views.
	 */
	protected void setContentView() {
		setContentView(R.layout.basic_info);
		// prepareViews runs right after the layout is inflated, so overrides always get the
		// template's three views.
		prepareViews((TextView)findViewById(R.id.title),
				(TextView)findViewById(R.id.text),
				(Button)findViewById(R.id.button));
	}
	
	/**
	 * Override to customize the layout after it is created via
	 * {@link #setContentView()}.
	 * <p>Default implementation does nothing.
	 * 
	 * @param title the view for displaying the title
	 * @param text the view for displaying the text
	 * @param button the view for button
	 */
	protected void prepareViews(TextView title, TextView text, Button button) {
		// implementation here intentionally empty
	}
}
