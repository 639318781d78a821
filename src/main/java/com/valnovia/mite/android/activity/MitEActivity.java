/*
 * Base for the app's screens: it puts a custom view in the action bar showing the connected
 * modem's model with its MAC or status, centres that view, shrinks its text to fit, locks portrait
 * orientation and can keep the screen on. Between onResume and onPause it registers local
 * broadcast receivers for the modem-reachable and modem-retry actions, which call onModemReachable
 * and onModemRetry to refresh the bar text, and it marks the application as foreground while
 * resumed. An optional home menu item returns to MainActivity, and every activity it starts gets
 * the starter's class name as an extra, read back by getSourceClassName.
 */
package com.valnovia.mite.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.app.support.ModemReachableBroadcastReceiver;
import com.valnovia.mite.android.app.support.ModemRetryBroadcastReceiver;
import com.valnovia.mite.android.app.support.OnModemReachableListener;
import com.valnovia.mite.android.app.support.OnModemRetryListener;

public abstract class MitEActivity 
	extends Activity
	implements OnModemReachableListener, OnModemRetryListener
{

	/**
	 * Shared by all screens and computed once per process, on the first posted layout; 0 means not
	 * yet computed.
	 */
	static int appbarOffset = 0;

	private static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * The target is 21/50 of the screen width, e.g. 1080 px gives 22680/50 = 453 px. Each pass
	 * measures the type label at its natural width and, if it is too wide, cuts both labels by 0.5
	 * px. Needs the custom view set in onCreate.
	 */
	protected void updateFontSize() {
		float maxWidth = ((getScreenWidth(this) * 21) / 50);

		ActionBar aBar = getActionBar();
		View customView = aBar.getCustomView();

		TextView textModemType = (TextView) customView.findViewById(R.id.modemType);
		TextView textModemExtra = (TextView) customView.findViewById(R.id.modemExtra);

		float currentTypeSize = textModemType.getTextSize();
		float currentExtraSize = textModemExtra.getTextSize();
		boolean adjusted = false;

		// Shrink both labels until the modem type fits the available width
		while(!adjusted) {
			textModemType.measure(0, 0);
			float actualWidth = textModemType.getMeasuredWidth();

			if (actualWidth > maxWidth) {
				currentTypeSize = currentTypeSize - 0.5f;
				currentExtraSize = currentExtraSize - 0.5f;
				textModemType.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTypeSize);
				textModemExtra.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentExtraSize);
			} else {
				adjusted = true;
			}
		}
	}

	/**
	 * Null when the activity was not started through this class's startActivity.
	 */
	protected String getSourceClassName() {
		return getIntent().getStringExtra("sourceActivityClassName");
	}
	
	ModemReachableBroadcastReceiver mReachableReceiver;
	
	ModemRetryBroadcastReceiver mRetryReceiver;

	/**
	 * A reference to the application class instance.
	 */
	protected MitEApplication mApplication;

	/**
	 * When true, onPause marks the application as no longer in the foreground.
	 */
	protected boolean mShouldStopService = true;
	
	/**
	 * When set to <code>true</code>, keeps the screen on while the activity is shown.
	 */
	protected boolean mShouldKeepAwake = true;
	
	/**
	 * Indicates if the activity should show the action &quot;home.&quot;
	 */
	final boolean mDisplayActionHome;
	
	/**
	 * Constructs an instance of the <code>MitEActivity</code> class.
	 */
	protected MitEActivity () {
		this(true);
	}
	
	/**
	 * Constructs an instance of the <code>MitEActivity</code> class.
	 * <p/>
	 * The implementation constructs the broadcast receivers.
	 * 
	 * @param displayActionHome - when set to <code>true</code>, indicates the activity should show the action &quot;home.&quot;
	 * 								  Otherwise, set to <code>false</code>.
	 */
	protected MitEActivity (boolean displayActionHome) {
		// Built once with this activity as the listener and reused for every resume and pause
		// cycle.
		mReachableReceiver = new ModemReachableBroadcastReceiver(this);
		
		mRetryReceiver = new ModemRetryBroadcastReceiver(this);
		
		mDisplayActionHome = displayActionHome;
	}
	
	@Override
	protected void onPause () {
		super.onPause();

		if (mShouldStopService) {
			MitEApplication.getInstance().setForeground(false);
		}
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReachableReceiver);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRetryReceiver);
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setDisplayUseLogoEnabled(true);

		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setCustomView(R.layout.modem_appbar_data);

		final View cv = actionBar.getCustomView();

		// Posted so the bar has been laid out and widths and screen positions are real numbers
		// when measured.
		cv.post(new Runnable() {
					@Override
					public void run() {
						updateFontSize();

						if (appbarOffset == 0) {
							Point screenSize = new Point();
							getWindowManager().getDefaultDisplay().getSize(screenSize);

							int location[] = new int[2];
							View modemDataContainer = cv.findViewById(R.id.modemDataContainer);
							modemDataContainer.getLocationOnScreen(location);
							// Shifts the container so its centre meets the screen centre, e.g.
							// screen 1080, width 400, left edge 200 gives 540 - 200 - 200 = 140 px
							// to the right.
							appbarOffset = (screenSize.x / 2) - (modemDataContainer.getWidth() / 2) - location[0];
						}

						cv.setTranslationX(appbarOffset);
					}
				}
		);

		mApplication = MitEApplication.getInstance();

		//Show the connected modem info, if any
		if (mApplication.isModemReachable()) {
			// Shows the model and MAC when a modem is reachable, otherwise the "not connected"
			// label with empty extra text.
			updateAppbar(mApplication.getConnectedModemModel(), mApplication.getConnectedMac());
		} else {
			updateAppbar ((String) getText(R.string.textModemStatus_notConnected), "");
		}


		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Avoid orientation change

		// Read here, so a subclass must set it before calling super.onCreate.
		if (mShouldKeepAwake) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		if (mDisplayActionHome) {
			getMenuInflater().inflate(R.menu.default_menu, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// CLEAR_TOP closes the activities above an existing MainActivity instead of adding a
		// second one, and finish() closes this screen too.
		if (mDisplayActionHome && itemId == R.id.action_home) {
			Intent intent = new Intent(this, MainActivity.class);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            startActivity(intent);
            
            finish();
            
            return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		
		// Paired with the unregister calls in onPause, so updates only reach the screen in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReachableReceiver, new IntentFilter("com.valnovia.mite.android.intent.action.MODEM_REACHABLE"));
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mRetryReceiver, new IntentFilter("com.valnovia.mite.android.intent.action.MODEM_RETRY"));

		MitEApplication.getInstance().setForeground(true);
	}
	
	/**
	 * 
	 * @see android.app.Activity#startActivity(Intent)
	 */
	@Override
	public void startActivity (Intent intent) {
		// Every start from a subclass, MainActivity included, adds the extra, and the caller's
		// intent object is changed in place.
		intent.putExtra("sourceActivityClassName", getClass().getName());
		
		super.startActivity(intent);
	}
	
	/**
	 * Needs the custom view installed in onCreate, or getCustomView() returns null here.
	 */
	public void updateAppbar (String type, String extra) {
		final ActionBar aBar = getActionBar();
		final View customView = aBar.getCustomView();
		((TextView) customView.findViewById(R.id.modemType)).setText(type);

		((TextView) customView.findViewById(R.id.modemExtra)).setText(extra);
	}

	@Override
	public void onModemReachable(boolean isModemReachable) {
		String modemStatus = mApplication.getConnectedModemStatus();
		// An empty status falls back to the MAC; a null status is shown as is.
		if ("".equals(modemStatus)) modemStatus = mApplication.getConnectedMac();

		updateAppbar(mApplication.getConnectedModemModel(), modemStatus);
	}

	@Override
	public void onModemRetry() {
		// A retry means the modem was lost, so the bar returns to "not connected" with no extra
		// text.
		updateAppbar((String) getText(R.string.textModemStatus_notConnected), "");
	}
}
