/*
 * Shows three status icons, for the modem, the IFL and the TRIA, from ModemBasicStatus reports
 * delivered through the retry listener that StatusActivity gets from createRetryListener. Each
 * icon opens a detail screen, but only while it holds a non-plain image. Before a retry all three
 * are reset to plain images, which also turns off their clicks.
 */
package com.valnovia.mite.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.support.RetryListener;
import com.valnovia.mite.android.activity.support.RetryModemBasicStatusListener;
import com.valnovia.mite.android.model.ModemBasicStatus;

public class GetModemBasicStatusActivity extends StatusActivity {
	
	ImageView mImageModemStatus;
	
	ImageView mImageIflStatus;
	
	ImageView mImageTriaStatus;
	
	@Override
	protected RetryListener createRetryListener() {
		return new InternalListener();
	}
	
	@Override
	public boolean preInterceptRetry() {
		// A new status object carrying only the three plain resources makes showModemBasicStatus
		// draw the reset state, with every icon unclickable.
		ModemBasicStatus modemBasicStatus = new ModemBasicStatus();
		// reset to the plain images
		modemBasicStatus.setIflRes(R.drawable.ifl_icon__plain);
		modemBasicStatus.setModemRes(R.drawable.surfbeam_modem_icon__plain);
		modemBasicStatus.setTriaRes(R.drawable.tria_icon__plain);
		showModemBasicStatus(modemBasicStatus);
		
		return super.preInterceptRetry();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_modem_basic_status);
		
		mImageModemStatus = (ImageView)findViewById(R.id.imageModemStatus);
		mImageIflStatus = (ImageView)findViewById(R.id.imageIflStatus);
		mImageTriaStatus = (ImageView)findViewById(R.id.imageTriaStatus);
	}
	
	void showModemBasicStatus(final ModemBasicStatus modemBasicStatus) {
		// Posted to the UI thread because reports from the listener can come from any thread; the
		// reset in preInterceptRetry takes the same path.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				int resId = modemBasicStatus.getModemRes();
				mImageModemStatus.setImageResource(resId);
				// The modem icon and the IFL icon both open the IFL status screen.
				mImageModemStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GetModemBasicStatusActivity.this, GetModemIflStatusActivity.class);
						startActivity(intent);
					}
				});
				// Must follow setOnClickListener, which itself makes the view clickable; comparing
				// against the plain resource leaves the icon inert after a reset.
				mImageModemStatus.setClickable(resId != R.drawable.surfbeam_modem_icon__plain);
				
				resId = modemBasicStatus.getIflRes();
				mImageIflStatus.setImageResource(resId);
				mImageIflStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GetModemBasicStatusActivity.this, GetModemIflStatusActivity.class);
						startActivity(intent);
					}
				});
				mImageIflStatus.setClickable(resId != R.drawable.ifl_icon__plain);
				
				resId = modemBasicStatus.getTriaRes();
				mImageTriaStatus.setImageResource(resId);
				mImageTriaStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GetModemBasicStatusActivity.this, GetTriaStatusActivity.class);
						startActivity(intent);
					}
				});
				mImageTriaStatus.setClickable(resId != R.drawable.tria_icon__plain);
			}
		});
	}
	
	/**
	 * Passes each status report from the retry machinery on to showModemBasicStatus.
	 */
	class InternalListener extends RetryModemBasicStatusListener {
		@Override
		protected void handleModemBasicStatus(ModemBasicStatus modemBasicStatus) {
			showModemBasicStatus(modemBasicStatus);
		}
	}
}
