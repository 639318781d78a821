/*
 * Home screen: it sends a user who has not finished the user agreement to that screen, then wires
 * a navigation drawer, three buttons (status, installer tools, troubleshooting) and the in-app
 * update flow. While the activity is resumed it is the update-check listener, and a reported
 * update shows a yes/no dialog and stores the update on the application object. Choosing yes
 * starts a fresh DownloadTask that streams the package into the cache folder and feeds percent
 * progress to a progress dialog. On success the file goes to the package installer through a
 * FileProvider URI; on failure a failure dialog appears; cancelling the progress dialog cancels
 * the task.
 */
package com.valnovia.mite.android.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.menu.MenuAboutActivity;
import com.valnovia.mite.android.activity.menu.MenuContactActivity;
import com.valnovia.mite.android.activity.menu.MenuHelpActivity;
import com.valnovia.mite.android.activity.troubleshooting.TroubleshootingHomeActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.DataUtils;
import com.valnovia.mite.android.manager.support.OnCheckUpdateListener;
import com.valnovia.mite.android.model.ApplicationUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity 
	extends ModemReachableActivity
	implements OnCheckUpdateListener 
{

	/**
	 * The code that indicates the result of the download task was successful.
	 */
	public static final int SUCCESS = 0;
	
	/**
	 * The code that indicates the download task failed.
	 */
	public static final int FAILURE = 1;
	
	/**
	 * The code that indicates the download task was cancelled.
	 */
	public static final int CANCELLED = 2;

	/**
	 * The logging tag for this class.
	 */
	final static String TAG = MainActivity.class.getName();
	
	DrawerLayout mDrawerLayout;
	
	ListView mDrawerList;
	
	/**
	 * Holds a task from the constructor until the first download, so the progress dialog's cancel
	 * listener always has a non-null task to cancel.
	 */
	DownloadTask mDownloadTask;
	
	ActionBarDrawerToggle mDrawerToggle;
	
	Dialog mUpdateDialog;
	
	Dialog mUpdateFailDialog;
	
	ProgressDialog mProgressDialog;
	
	/**
	 * Constructs an instance.
	 */
	public MainActivity () {
		// Passing false makes MitEActivity skip the home menu item, since this screen is the home
		// target itself.
		super(false);
		mDownloadTask = new DownloadTask();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() only schedules the close, so the setup below still runs for this instance
		// before it goes away.
		if (!DataUtils.getInstance().getUserAgreementComplete()) {
			Intent intent = new Intent(this, UserAgreementActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		mDrawerList = (ListView)findViewById(R.id.left_drawer);
		
		// Set the drawer shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
        // The same adapter supplies the four drawer rows and handles their clicks.
        InternalAdapter adapter = new InternalAdapter();
        
        // Set the adapter for the list view
        mDrawerList.setAdapter(adapter);
        
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(adapter);
		
		// All three dialogs are built once here and reused for the activity's lifetime; the
		// handlers below only show and dismiss them.
		mUpdateDialog = createUpdateDialog();
		
		mUpdateFailDialog = createUpdateFailDialog();
		
		mProgressDialog = createProgressDialog();
		
		ActionBar actionBar = getActionBar();
		
		actionBar.setLogo(R.drawable.ic_action_storage);
		
		actionBar.setHomeButtonEnabled(true);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.setDisplayShowTitleEnabled(false);
		
		// ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_action_storage,  /* nav drawer image to replace 'Up' caret */
                R.string.menuOpen,  /* "open drawer" description for accessibility */
                R.string.menuClose  /* "close drawer" description for accessibility */
                );
        
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		Button button = (Button)findViewById(R.id.buttonStatus);
		
		button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				Intent intent = new Intent(MainActivity.this, GetModemBasicStatusActivity.class);
				
				startActivity(intent);
			}
		} );
		
		button = (Button)findViewById(R.id.buttonInstall);
		
		button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				Intent intent = new Intent(MainActivity.this, GetInstallerToolsActivity.class);
				
				startActivity(intent);
			}
		} );

		button = (Button)findViewById(R.id.buttonTroubleshooting);

		button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				Intent intent = new Intent(MainActivity.this, TroubleshootingHomeActivity.class);

				startActivity(intent);
			}
		} );
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		
		// The listener is set before the check is requested so a reply can reach this activity;
		// onPause clears it, so no update dialog is raised while the activity is paused.
		ModemManager.listeners.setOnCheckUpdateListener(this);
		ModemManager.requestUpdateCheck();
	}
 	
	@Override
	protected void onPause () {
		super.onPause();

		ModemManager.listeners.setOnCheckUpdateListener(null);
	}
	
	Dialog createUpdateDialog () {
		// Yes dismisses this dialog, starts a new download and shows the progress dialog; No only
		// dismisses.
		return E.func.newAlertDialogBuilder(this).setMessage(R.string.textUpdateAvailable).setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				mUpdateDialog.dismiss();
				executeDownloadTask();
				mProgressDialog.show();					
			}
		} ).setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				mUpdateDialog.dismiss();
			}
		} ).create();
	}
	
	/**
	 * The isShowing check keeps repeated update reports from stacking; storing the update after
	 * show() is enough because the Yes handler can only run on a later main-thread turn and reads
	 * it back there.
	 */
	void showUpdateDialog (ApplicationUpdate dtoUpgrade) {
		if (!mUpdateDialog.isShowing()) {
			mUpdateDialog.show();
		}
		
		MitEApplication.getInstance().setUpdateAvailable(dtoUpgrade);
	}
	
	ProgressDialog createProgressDialog () {
		// Starts indeterminate; onProgressUpdate switches it to a 0 to 100 bar only once the
		// server has given a content length.
		ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.STYLE_HORIZONTAL);
		
		dialog.setIndeterminate(true);
		
		dialog.setMessage(getString(R.string.textProgressUpdateDownload));
		
		// cancel(true) interrupts the worker and makes isCancelled() true, so doInBackground
		// returns CANCELLED and AsyncTask calls onCancelled instead of onPostExecute, which means
		// no failure dialog follows the toast.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel (DialogInterface dialog) {
				cancelProgressDialog();
				
				mDownloadTask.cancel(true);
			}
		});
		
		return dialog;
	}
	
	void cancelProgressDialog () {
		mProgressDialog.dismiss();
		
		E.func.showToast(this, R.string.textUpdateCancelled);
	}
	
	Dialog createUpdateFailDialog () {
		return E.func.newAlertDialogBuilder(this).setMessage(R.string.textUpdateFailed).setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				dismissUpdateFailDialog();
			}
		} ).create();
	}
	
	void dismissUpdateFailDialog () {
		mUpdateFailDialog.dismiss();
	}
	  
	/**
	 * Reads the update stored by showUpdateDialog, so this must only run after an update was
	 * reported.
	 */
	void executeDownloadTask () {
		ApplicationUpdate dtoUpgrade = MitEApplication.getInstance().getUpdateAvailable();
		
		// An AsyncTask can only be executed once
		mDownloadTask = new DownloadTask();
			
		mDownloadTask.execute(dtoUpgrade.getUrl());
	}
	
	@Override
	protected int getContentView () {
		return R.layout.main;
	}

	@Override
	protected TextView getTextModemStatus () {
		return (TextView) findViewById(R.id.textModemStatus);
	}

	@Override
	protected ImageView getImageModemStatus () {
		return (ImageView) findViewById(R.id.imageModemStatus);
	}
	
	/**
	 * The drawer toggle consumes the home tap; other items fall through to MitEActivity, which
	 * ignores action_home here because this screen passed false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Takes the package URL, publishes whole percentages and returns one of SUCCESS, FAILURE or
	 * CANCELLED.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected Integer doInBackground (String... urls) {
			HttpURLConnection connection = null;
			InputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				// Only the first URL is used; any further arguments are ignored.
				connection = (HttpURLConnection)new URL(urls[0]).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return FAILURE;
				}
				
				// Is -1 when the server sends no length, which turns off progress publishing
				// below.
				int length = connection.getContentLength();
				
				inStream = connection.getInputStream();
				
				String extStorageState = Environment.getExternalStorageState();
				
				if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
					return FAILURE;
				}
				
				// The app's own folder, where no other app can replace the package before it is
				// installed.
				File file = new File(getCacheDir(), "mite-update.apk");
				
				// Opening the stream truncates any package left by an earlier download.
				outStream = new FileOutputStream(file);
				
				byte buffer[] = new byte[4096];
				long total = 0;
				
				// Cancellation is checked after each successful read, so a cancel is noticed
				// within one 4096-byte chunk and that chunk is not written.
				while (true) {
					int bytesRead = inStream.read(buffer);
					if (bytesRead == -1) {
						break;
					} else if (isCancelled()) {
						return CANCELLED;
					}
					
					total += bytesRead;
					
					if (length > 0) {
						// total is a long, so total*100 cannot overflow; e.g. 2048 of 8192 bytes
						// gives 204800/8192 = 25.
						publishProgress((int)((total*100)/length));
					}
					
					outStream.write(buffer, 0, bytesRead);
				}
				
				return SUCCESS;
			} catch (MalformedURLException ex) {
				E.func.log(TAG, ex);
				
				return FAILURE;
			} catch (IOException ex) {
				E.func.log(TAG, ex);
				return FAILURE;
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException ex) {
						E.func.log(TAG, ex);
					}
				}
				
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException ex) {
						E.func.log(TAG, ex);
					}
				}
				
				if (connection != null) {
					connection.disconnect();
				}
			}
		}		

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, and only for tasks that were not cancelled.
			mProgressDialog.dismiss();
			
			// Unboxing compares the int value; CANCELLED matches neither branch.
			if (result == null || result == FAILURE) {
				mUpdateFailDialog.show();
			} else if (result == SUCCESS) {
				File file = new File(getCacheDir(), "mite-update.apk");
				
				// The installer reads the package through this app's provider, with a read grant
				// for this one file.
				Uri uri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".update", file);
				Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(intent);
			}
		}

		@Override
		protected void onProgressUpdate (Integer... progress) {
			// The first update switches the bar from indeterminate to a 0 to 100 scale.
			mProgressDialog.setIndeterminate(false);
			
			mProgressDialog.setMax(100);
			
			mProgressDialog.setProgress(progress[0]);
		}
	}
	
	/**
	 * Serves four pre-inflated rows with no view recycling, and dispatches clicks by the id of
	 * each row's root view rather than by position.
	 */
	class InternalAdapter
		extends BaseAdapter
		implements ListView.OnItemClickListener
	{
		
		final ArrayList<View> mViews;

		InternalAdapter () {
			mViews = new ArrayList<View> (4);
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated without a parent because the ListView attaches each row itself when getView
			// returns it.
			mViews.add(inflater.inflate(R.layout.drawer_list_item_help, null));
			
			mViews.add(inflater.inflate(R.layout.drawer_list_item_about, null));

			mViews.add(inflater.inflate(R.layout.drawer_list_item_contact, null));

			mViews.add(inflater.inflate(R.layout.drawer_list_item_mute, null));
		}
		
		@Override
		public int getCount () {
			return mViews.size();
		}

		@Override
		public Object getItem (int index) {
			return mViews.get(index);
		}

		@Override
		public long getItemId (int index) {
			return mViews.get(index).getId();
		}

		@Override
		public View getView (int index, View view, ViewGroup group) {
			// Always returns the stored row and ignores the recycled view, so each row keeps its
			// own state, such as the mute label set on click.
			return (View)getItem(index);
		}

		@Override
		public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
			int resId = view.getId();
			
			switch (resId) {
			case R.id.drawerListItemHelp:
				startActivity(new Intent(MainActivity.this, MenuHelpActivity.class));
				break;
				
			case R.id.drawerListItemAbout:
				startActivity(new Intent(MainActivity.this, MenuAboutActivity.class));
				break;
				
			case R.id.drawerListItemContact:
				startActivity(new Intent(MainActivity.this, MenuContactActivity.class));
				break;
				
			case R.id.drawerListItemMute:
				// isMuted is the state before the toggle: if the app was muted it is now unmuted,
				// so the row shows the sound-on icon and the "mute" label, offering the opposite
				// action next.
				boolean isMuted = mApplication.isMuted();
				
				mApplication.setMuted(!isMuted);
				 
				TextView textView = (TextView)view;
				
				textView.setCompoundDrawablesWithIntrinsicBounds(isMuted?android.R.drawable.ic_lock_silent_mode_off:android.R.drawable.ic_lock_silent_mode, 0, 0, 0);
				
				textView.setText(isMuted?R.string.menuOptionMute:R.string.menuOptionUnmute);
				
				break;
			}
		}
	}
	
	@Override
	public void onUpdateAvailable (ApplicationUpdate dtoUpdate) {
		// The time is stored in milliseconds since the epoch, and only when an update is reported.
		showUpdateDialog(dtoUpdate);

		DataUtils.getInstance().storeLastUpdateCheckDate(System.currentTimeMillis());
	}
}
