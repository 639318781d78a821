/*
 * Abstract base for the modem interfaces, with static code that chooses one interface, caches one
 * instance per InterfaceType and hands results to the listeners in the shared ListenerRegistry.
 * getInstance picks the last available interface in InterfaceType order and keeps it until
 * ResetModemInterface clears it; the loop started by Init calls getInstance every 5 seconds so a
 * cleared choice is made again. Service requests for updates and feedback run on their own
 * threads, and their non-null results come back as messages 7 to 9. InternalHandler reads the
 * registry when each message arrives, so whichever listener is registered at that moment receives
 * the result.
 */
package com.valnovia.mite.android.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.manager.support.DataUtils;
import com.valnovia.mite.android.manager.support.InterfaceType;
import com.valnovia.mite.android.manager.support.ListenerRegistry;
import com.valnovia.mite.android.manager.support.ManagerUtils;
import com.valnovia.mite.android.manager.support.ModemType;
import com.valnovia.mite.android.manager.support.OnCheckFeedbackListener;
import com.valnovia.mite.android.manager.support.OnCheckUpdateListener;
import com.valnovia.mite.android.manager.support.OnModemBasicStatusListener;
import com.valnovia.mite.android.manager.support.OnModemIflStatusListener;
import com.valnovia.mite.android.manager.support.OnModemInstallStatusListener;
import com.valnovia.mite.android.manager.support.OnModemReachableListener;
import com.valnovia.mite.android.manager.support.OnModemSnrStatusListener;
import com.valnovia.mite.android.manager.support.OnSubmitFeedbackListener;
import com.valnovia.mite.android.manager.support.OnTriaStatusListener;
import com.valnovia.mite.android.model.ApplicationUpdate;
import com.valnovia.mite.android.model.FeedbackForm;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;
import com.valnovia.mite.android.model.ModemInfo;
import com.valnovia.mite.android.model.SnrStatus;
import com.valnovia.mite.android.model.TriaStatus;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ModemManager {
	static final String TAG = ModemManager.class.getName();
	static final String KEY_LISTENER_CLASS = "listenerClass";
	/**
	 * Message 1 is delivered only if the long stored under this key in the message data equals the
	 * id the registry maps the current reachable listener to.
	 */
	static final String KEY_REQUEST_ID = "requestId";
	static final String KEY_UPDATE_URL = "updateUrl";
	static final String KEY_UPDATE_NAME = "updateName";

	/**
	 * Each code selects one listener in InternalHandler.handleMessage; codes 7, 8 and 9 are
	 * produced by requestService.
	 */
	static final int MESSAGE_MODEM_REACHABLE = 1;
	static final int MESSAGE_MODEM_BASIC_STATUS = 2;
	static final int MESSAGE_MODEM_IFL_STATUS = 3;
	static final int MESSAGE_MODEM_INSTALL_STATUS = 4;
	static final int MESSAGE_SNR_STATUS = 5;
	static final int MESSAGE_TRIA_STATUS = 6;
	static final int MESSAGE_CHECK_FEEDBACK_FORM = 7;
	static final int MESSAGE_SUBMIT_FEEDBACK_FORM = 8;
	static final int MESSAGE_CHECK_UPDATE = 9;

	/**
	 * Static but assigned by every constructor, so each new subclass instance overwrites the
	 * context and package info shared by all interfaces.
	 */
	static Context mContext;
	static PackageInfo mPackageInfo;

    private static ModemType modem = ModemType.UT;
	/**
	 * One instance per interface, filled lazily by getInstance under the class lock.
	 */
	static final HashMap<InterfaceType, ModemManager> sInstances = new HashMap<InterfaceType, ModemManager>();
	public static ListenerRegistry listeners = ListenerRegistry.getInstance();

	/**
	 * Null means no interface has been chosen yet; getInstance fills it and ResetModemInterface
	 * clears it.
	 */
	private static InterfaceType currentInterface = null;

	/**
	 * Each Init call starts a loop that never returns, so it holds one of these three threads for
	 * good.
	 */
	static ExecutorService sModemCheckThreadPool = Executors.newFixedThreadPool(3);

	ExecutorService mThreadPool = Executors.newFixedThreadPool(3);
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the instance, and
	 * its messages are handled there.
	 */
	InternalHandler mHandler = new InternalHandler();
	boolean polling = false;

	/**
	 * Start a polling thread to detect the presence of a modem
	 */
	static void ExecuteModemCheckTask()
	{
		sModemCheckThreadPool.execute(new Runnable() {

			@Override
			public void run() {

				// The loop has no exit; an interrupt is printed and the loop goes on sleeping.
				while(true)
				{
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Log.d("MODEM","Checking for modem...");
					// The returned instance is dropped; the call only makes getInstance choose an
					// interface again when currentInterface is null.
					ModemManager.getInstance();
				}

			}
		});
	}
	
	/**
	 * Public Initialize
	 */
	public static void Init()
	{		
		// Kick off modem manager to poll for modem status
		ExecuteModemCheckTask();		
	}

	/**
	 * get the instance of this manager
	 *
	 * @return the instance of this manager
	 */
	public static synchronized ModemManager getInstance() {
		// The interface is picked once and cached until ResetModemInterface. When no interface is
		// available this returns null, and callers get null. The poll threads and the main thread
		// call this and ResetModemInterface, so both hold the class lock.
		if(currentInterface == null) {
			currentInterface = getBestInterface();
		}
		if(currentInterface != null) {
			// Creates the instance only the first time an interface is chosen, so later selections
			// of the same interface reuse it.
			if (!sInstances.containsKey(currentInterface)) {
				sInstances.put(currentInterface, currentInterface.getInstance());
			}
			return sInstances.get(currentInterface);
		}
		return null;
	}

	public static InterfaceType getBestInterface() {
		InterfaceType[] types = InterfaceType.values();
		// Walks from the last InterfaceType constant to the first, so later constants win. With
		// three values, index 2 is tried first, and the first whose instance is non-null and
		// available is returned.
		for(int i = types.length - 1; i >= 0; i--) {
			InterfaceType type = types[i];
			ModemManager instance = type.getInstance();
			if(instance != null && instance.isAvailable())
				return type;
		}
		return null;
	}

	protected static synchronized void ResetModemInterface() {
		// Only clears the choice; the next getInstance call runs getBestInterface again, while the
		// cached instances stay in sInstances.
		currentInterface = null;
	}

	protected ModemManager(Context context) {
		mContext = context;
		try
		{
			mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			E.func.log(TAG, e);
		}
	}

	public static int getVersionCode() {
		// Reads 0 until some instance has been constructed and its package lookup succeeded.
		return mPackageInfo != null ? mPackageInfo.versionCode : 0;
	}

	public static String getVersionName() {
		return mPackageInfo != null ? mPackageInfo.versionName : null;
	}

	public static ModemType getModem() {
		return modem;
	}

	public static void setModem(ModemType m)
	{
		modem = m;
	}

	/**
	 * Asks the update service for its newest version, at most once per update check interval.
	 * Message 9 carries it only when it is newer than this application.
	 */
	public static void requestUpdateCheck() {
		// Skips the request entirely while less than the interval has passed since the stored
		// timestamp, so no message is sent.
		if (System.currentTimeMillis() - DataUtils.getInstance().getLastUpdateTimestamp() < E.constants.update_check_interval) {
			return;
		}
		requestService(MESSAGE_CHECK_UPDATE, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				String answer = ManagerUtils.getPageAsString(E.constants.update_address);
				if (answer == null) {
					return null;
				}
				// Stored as soon as the page loads, before parsing, so a reply that fails to parse
				// still counts as a check.
				DataUtils.getInstance().storeLastUpdateCheckDate(System.currentTimeMillis());
				// key=value lines: versionCode, updateName and updateUrl
				Properties update = new Properties();
				update.load(new StringReader(answer));
				// A missing versionCode reads as 0 and never counts as newer. A reply of
				// versionCode=12 against an installed 11 gives an update, and 11 gives none. Text
				// that is not a number throws here, is logged by requestService, and sends no
				// message.
				if (Integer.parseInt(update.getProperty("versionCode", "0").trim()) <= getVersionCode()) {
					return null;
				}
				return new ApplicationUpdate(update.getProperty(KEY_UPDATE_URL));
			}
		});
	}

	/**
	 * Message 7 tells whether the feedback service answers.
	 */
	public static void requestCheckFeedback() {
		requestService(MESSAGE_CHECK_FEEDBACK_FORM, new Callable<Object>() {
			@Override
			public Object call() {
				// Always true or false and never null, so message 7 is sent whenever the page call
				// returns.
				return ManagerUtils.getPageAsString(E.constants.feedback_base_url) != null;
			}
		});
	}

	/**
	 * Message 8 tells whether the feedback service took the form.
	 */
	public static void requestSubmitFeedback(final FeedbackForm feedbackForm) {
		requestService(MESSAGE_SUBMIT_FEEDBACK_FORM, new Callable<Object>() {
			@Override
			public Object call() {
				// A null result from doPost sends no message 8.
				return ManagerUtils.doPost(E.constants.feedback_address, E.constants.feedback_authentication,
						feedbackForm.getFields());
			}
		});
	}

	/**
	 * Runs a service request on a thread of its own. A non-null result goes to the listeners as
	 * the given message, on the looper of the thread that asked.
	 */
	static void requestService(final int message, final Callable<Object> request) {
		// Created on the calling thread, so the reply arrives on that thread's looper; a new
		// thread is started per request instead of using a pool.
		final InternalHandler handler = new InternalHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Object result = request.call();
					// Null results are dropped, so for example "no newer version" reaches no
					// listener at all.
					if (result != null) {
						handler.sendMessage(Message.obtain(handler, message, result));
					}
				} catch (Exception e) {
					E.func.log(TAG, e);
				}
			}
		}).start();
	}

	public static void StopThreads()
	{
		// Stops only SNOREModemManager's polling; the modem-check loop started by Init keeps
		// running.
		SNOREModemManager.getInstance().stopPolling();
	}
	
	/**
	 * getBestInterface uses this to decide whether an interface can be chosen.
	 */
	public abstract boolean isAvailable();

	/**
	 * probe for a modem
	 */
	public abstract void detectModem();

	/**
	 * request the modem reachability status
	 */
	protected abstract void requestModemReachable();

	/**
	 * request the modem basic status
	 */
	protected abstract void requestModemBasicStatus();

	/**
	 * request the modem to finish the installation
	 */
	public abstract void requestModemInstallFinish();

	/**
	 * request the modem installation status
	 */
	protected abstract void requestModemInstallStatus();

	/**
	 * submit the install code to the modem
	 *
	 * @param installCode the install code string
	 */
	protected abstract void submitInstallKey(String installCode);

	/**
	 * request to leave the install mode on the modem
	 */
	protected abstract void requestLeaveInstall();

	static class InternalHandler extends Handler {
		/**
		 * The registry singleton is read when each message is handled, not when the request was
		 * made.
		 */
		ListenerRegistry listeners = ListenerRegistry.getInstance();

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MESSAGE_MODEM_REACHABLE:
					final OnModemReachableListener onModemReachableListener = listeners.mOnModemReachableListener;
					if (onModemReachableListener != null
							&& Long.valueOf(msg.getData().getLong(KEY_REQUEST_ID)).equals(listeners.mRequestIdMap.get(onModemReachableListener))) {
						onModemReachableListener.onModemReachable((ModemInfo) msg.obj);
					}
					break;

				case MESSAGE_MODEM_BASIC_STATUS:
					final OnModemBasicStatusListener onModemBasicStatusListner = listeners.mOnModemBasicStatusListener;
					if (null != onModemBasicStatusListner) {
						onModemBasicStatusListner.onModemBasicStatus((ModemBasicStatus) msg.obj);
					}
					break;

				case MESSAGE_MODEM_IFL_STATUS:
					final OnModemIflStatusListener onModemIflStatusListener = listeners.mOnModemIflStatusListener;
					if (null != onModemIflStatusListener) {
						onModemIflStatusListener.onModemIflStatus((ModemIflStatus) msg.obj);
					}
					break;

				// InstallManager.getInstallStatus swaps a temporary listener in here and waits for
				// this message, which is handled on this handler's looper thread.
				case MESSAGE_MODEM_INSTALL_STATUS:
					final OnModemInstallStatusListener onModemInstallStatusListener = listeners.mOnModemInstallStatusListener;
					if (null != onModemInstallStatusListener) {
						// The object is unboxed to boolean, so a null payload throws on the
						// handler thread.
						onModemInstallStatusListener.onModemInstallStatus((Boolean) msg.obj);
					}
					break;

				case MESSAGE_SNR_STATUS:
					final OnModemSnrStatusListener onModemSnrStatusListener = listeners.mOnModemSnrStatusListener;
					if (null != onModemSnrStatusListener) {
						onModemSnrStatusListener.onModemSnrStatus((SnrStatus) msg.obj);
					}
					break;

				case MESSAGE_TRIA_STATUS:
					final OnTriaStatusListener onTriaStatusListener = listeners.mOnTriaStatusListener;
					if (null != onTriaStatusListener) {
						onTriaStatusListener.onTriaStatus((TriaStatus) msg.obj);
					}
					break;

				case MESSAGE_CHECK_FEEDBACK_FORM:
					final OnCheckFeedbackListener checkFeedbackListner = listeners.mOnCheckFeedbackListener;
					if (null != checkFeedbackListner) {
						checkFeedbackListner.onCheckFeedback((Boolean) msg.obj);
					}
					break;

				case MESSAGE_SUBMIT_FEEDBACK_FORM:
					final OnSubmitFeedbackListener submitFeedbackListner = listeners.mOnSubmitFeedbackListener;
					if (null != submitFeedbackListner) {
						submitFeedbackListner.onSubmitFeedback((Boolean) msg.obj);
					}
					break;

				// msg.obj is the ApplicationUpdate built by requestUpdateCheck, sent only when the
				// service reports a newer version.
				case MESSAGE_CHECK_UPDATE:
					final OnCheckUpdateListener onUpdateAvailableListener = listeners.mOnCheckUpdateListener;
					if (null != onUpdateAvailableListener) {
						onUpdateAvailableListener.onUpdateAvailable((ApplicationUpdate) msg.obj);
					}
					break;

				default:
					break;
			}

		}
	}
}
