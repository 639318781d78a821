/*
 * Holds process-wide state that activities share: a flag per named dialog, the connected modem's
 * details, an available update, diagnosis state, and invalid feedback-form fields. onCreate
 * installs a crash handler that writes a log file, starts MitEService through setForeground(true),
 * and then publishes the instance. Until onCreate has run, getInstance returns null. Every dialog
 * check reads the mDialogsShowing map by one of the string keys below, and a key that was never
 * set reads as false. The fields are plain, unsynchronised fields and a HashMap with no locking.
 */
package com.valnovia.mite.android.app;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.valnovia.mite.android.model.ApplicationUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Stores information shared between the bundled activities.
 *
 */
public class MitEApplication extends Application {

    /**
     * The dialog-name constants are the keys into mDialogsShowing. Each is/set pair uses exactly
     * one of them, so two methods sharing a key would share one flag.
     */
    final static String CANNOT_RETRIEVE_INSTALLATION_STATUS_DIALOG = "cannotRetrieveInstallationStatusDialog";
    final static String CANNOT_RETRIEVE_STATUS_DIALOG = "cannotRetrieveStatusDialog";
    final static String CONNECTION_ERROR_DIALOG = "connectionErrorDialog";
    final static String DISAGREE_USER_AGREEMENT_DIALOG = "disagreeUserAgreementDialog";
    final static String INVALID_INSTALL_KEY_DIALOG = "invalidInstallKeyDialog";
    final static String LEAVE_INSTALL_MODE_DIALOG = "leaveInstallModeDialog";
    final static String NOT_IN_INSTALL_MODE_DIALOG = "notInInstallModeDialog";

    final static String PROGRESS_DIALOG = "progressDialog";

    final static String SATELLITE_DIALOG = "satelliteDialog";
    final static String SUBMIT_FEEDBACK_FORM_SUCCESS_DIALOG = "submitFeedbackFormSuccessDialog";
    final static String TRY_ESCALATING_ISSUE_DIALOG = "tryEscalatingIssueDialog";
    final static String UPDATE_AVAILABLE_DIALOG = "updateAvailableDialog";

    /**
     * Assigned as the last step of onCreate, so callers get null before that point.
     */
    static MitEApplication sInstance;

    final static String CANNOT_SUBMIT_FEEDBACK_FORM_DIALOG = "cannotSubmitFeedbackFormDialog";
    final static String IN_INSTALL_MODE_DIALOG = "inInstallModeDialog";

    final static String UNEXPECTED_ERROR_INSTALL_KEY_DIALOG = "unexpectedErrorInstallKeyDialog";


    final static String INVALID_INSTALL_KEY_FORMAT_DIALOG = "invalidInstallKeyFormatDialog";
    public static MitEApplication getInstance() {
        return sInstance;
    }
    ApplicationUpdate mAvailableUpdate;

    /**
     * Kept untyped. A non-null value is the only signal isAutomaticDiagnosisState uses, so
     * clearing it means passing null.
     */
    Object mAutomaticDiagnosisState;

    /**
     * The MAC is also the reachability test: isModemReachable and the service's retry check both
     * depend on it being non-blank.
     */
    String mConnectedMac;
    String mConnectedModem;

    String mConnectedModemModel;

    String mConnectedModemStatus;

    /**
     * Records whether MitEService was last started or stopped. setForeground compares against it
     * so that repeated calls with the same value start or stop nothing.
     */
    public boolean mForeground;

    /**
     * The setters take Boolean, so a null value can be stored. The getters turn both a missing key
     * and a null value into false.
     */
    Map<String, Boolean> mDialogsShowing = new HashMap<String, Boolean>();

    /**
     * Starts muted until setMuted(false) is called.
     */
    boolean mMuted = true;

    /**
     * Either null or a non-empty list, because the setter never stores an empty one.
     */
    List<String> mInvalidFeedbackFormFields;

    boolean mShownSatellitesDialog;

    boolean mSnrGaugeEnabled;

    boolean mStatusLoadingOverlayShowing;

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        this.mMuted = muted;
    }

    public Object getAutomaticDiagnosisState() {
        return mAutomaticDiagnosisState;
    }

    public String getConnectedMac() {
        return mConnectedMac;
    }

    public String getConnectedModem() {
        return mConnectedModem;
    }

    public boolean isAutomaticDiagnosisState() {
        return mAutomaticDiagnosisState != null;
    }


    public boolean isCannotSubmitFeedbackFormDialogShowing() {
        Boolean shown = mDialogsShowing.get(CANNOT_SUBMIT_FEEDBACK_FORM_DIALOG);
        // The null check guards against unboxing a missing or null entry, which would throw
        // NullPointerException.
        return shown == null ? false : shown;
    }

    public boolean isCannotRetrieveInstallationStatusDialogShowing() {
        Boolean shown = mDialogsShowing.get(CANNOT_RETRIEVE_INSTALLATION_STATUS_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isCannotRetrieveStatusDialogShowing() {
        Boolean shown = mDialogsShowing.get(CANNOT_RETRIEVE_STATUS_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isConnectionErrorDialogShowing() {
        Boolean shown = mDialogsShowing.get(CONNECTION_ERROR_DIALOG);
        return shown == null ? false : shown;
    }

    public List<String> getCompleteMandatoryFieldsDialog() {
        // Returns the stored list itself rather than a copy, so a caller that edits it changes the
        // shared state.
        return mInvalidFeedbackFormFields;

    }

    public boolean isDisagreeUserAgreementDialogShowing() {
        Boolean shown = mDialogsShowing.get(DISAGREE_USER_AGREEMENT_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isInInstallModeDialogShowing() {
        Boolean shown = mDialogsShowing.get(IN_INSTALL_MODE_DIALOG);
        return shown == null ? false : shown;
    }


    public boolean isInvalidInstallKeyDialogShowing() {
        Boolean shown = mDialogsShowing.get(INVALID_INSTALL_KEY_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isInvalidInstallKeyFormatDialogShowing() {
        Boolean shown = mDialogsShowing.get(INVALID_INSTALL_KEY_FORMAT_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isLeaveInstallModeDialogShowing() {
        Boolean shown = mDialogsShowing.get(LEAVE_INSTALL_MODE_DIALOG);
        return shown == null ? false : shown;
    }


    public boolean isModemReachable() {
        // Trimming makes a whitespace-only value count as unreachable. For example, " " gives
        // false and "ab" gives true.
        return mConnectedMac != null && mConnectedMac.trim().length() > 0;
    }

    public boolean isNotInInstallModeDialogShowing() {
        Boolean shown = mDialogsShowing.get(NOT_IN_INSTALL_MODE_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isProgressDialogShowing() {
        Boolean shown = mDialogsShowing.get(PROGRESS_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isSatelliteDialogShowing() {
        Boolean shown = mDialogsShowing.get(SATELLITE_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isShownSatellitesDialog() {
        return mShownSatellitesDialog;
    }

    public boolean isSnrGaugeEnabled() {
        return mSnrGaugeEnabled;
    }

    public boolean isStatusLoadingOverlayShowing() {
        return mStatusLoadingOverlayShowing;
    }

    public boolean isSubmitFeedbackFormSuccessDialogShowing() {
        Boolean shown = mDialogsShowing.get(SUBMIT_FEEDBACK_FORM_SUCCESS_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isTryEscalatingIssueDialogShowing() {
        Boolean shown = mDialogsShowing.get(TRY_ESCALATING_ISSUE_DIALOG);
        return shown == null ? false : shown;
    }

    public boolean isUnexpectedErrorInstallKeyDialogShowing() {
        Boolean shown = mDialogsShowing.get(UNEXPECTED_ERROR_INSTALL_KEY_DIALOG);
        return shown == null ? false : shown;
    }


    public ApplicationUpdate getUpdateAvailable() {
        return mAvailableUpdate;
    }

    @Override
    public void onCreate() {
        // The handler is installed before setForeground runs, so a crash while the service starts
        // is also logged.
        super.onCreate();

        // Try to write a log file
        final Thread.UncaughtExceptionHandler target = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured above so that this handler can pass each crash
        // on to it after writing the log.
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                OutputStream fos = null;
                try {
                    try {
                        // Writes one file per crash, named by the millisecond timestamp, in the
                        // app's external files directory. For example, a crash at 1700 ms gives
                        // "error1700.log".
                        File errorFile = new File(getExternalFilesDir(null), "error" + System.currentTimeMillis() + ".log");
                        errorFile.createNewFile();
                        fos = new FileOutputStream(errorFile);
                        PrintWriter pwriter = new PrintWriter(fos);
                        // The first line holds the thread id and name, followed by the full stack
                        // trace.
                        pwriter.println(t.getId() + " " + t.getName());
                        e.printStackTrace(pwriter);
                        pwriter.flush();
                        pwriter.close();
                    }
                    finally {
                        // The finally block closes the stream even when a write throws before
                        // pwriter.close() is reached.
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } catch (IOException ex) {
                    Log.e(MitEApplication.class.getSimpleName(), "Error writing error log file", ex);
                }
                if (target != null) {
                    // Passes the crash on to the previously installed handler so the normal crash
                    // handling still runs. If there was none, nothing further happens.
                    target.uncaughtException(t, e);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);




        // With mForeground still false at this point, this call always starts MitEService.
        setForeground(true);// always set

        sInstance = this;
    }

    public void setAutomaticDiagnosisState(Object state) {
        this.mAutomaticDiagnosisState = state;
    }

    public void setCannotSubmitFeedbackFormDialogShowing(Boolean showing) {
        mDialogsShowing.put(CANNOT_SUBMIT_FEEDBACK_FORM_DIALOG, showing);
    }

    public void setCannotRetrieveInstallationStatusDialogShowing(Boolean showing) {
        mDialogsShowing.put(CANNOT_RETRIEVE_INSTALLATION_STATUS_DIALOG, showing);
    }

    public void setCannotRetrieveStatusDialogShowing(Boolean showing) {
        mDialogsShowing.put(CANNOT_RETRIEVE_STATUS_DIALOG, showing);
    }

    public void setConnectionErrorDialogShowing(Boolean showing) {
        mDialogsShowing.put(CONNECTION_ERROR_DIALOG, showing);
    }

    public void setCompleteMandatoryFieldsDialog(List<String> fields) {
        // Null and empty input both clear the stored value, so the getter returns null rather than
        // an empty list. Other input is copied into a new LinkedList, so later changes to the
        // caller's list are not seen here.
        if (fields == null || fields.size() == 0) {
            mInvalidFeedbackFormFields = null;
        } else {
            mInvalidFeedbackFormFields = new LinkedList<>(fields);
        }
    }

    public void setDisagreeUserAgreementDialogShowing(Boolean showing) {
        mDialogsShowing.put(DISAGREE_USER_AGREEMENT_DIALOG, showing);
    }

    public void setForeground(boolean foreground) {
        Intent intent = new Intent(this, MitEService.class);
        // Acts only on a change of state. Example: with mForeground false, passing true starts the
        // service, passing true again does nothing, and passing false then stops it.
        if (foreground && !mForeground) {
            // start service
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.getLogger("android0").warning("calling startforegroundService");
                startForegroundService(intent);
            }
            else {
                startService(intent);
            }
        }
        else if (!foreground && mForeground) {
            Logger.getLogger("android0").warning("calling stopService");
            stopService(intent);
        }
        // Updated on every call, including calls that changed nothing.
        mForeground = foreground;
    }

    public void setInInstallModeDialogShowing(Boolean showing) {
        mDialogsShowing.put(IN_INSTALL_MODE_DIALOG, showing);
    }

    public void setInvalidInstallKeyDialogShowing(Boolean showing) {
        mDialogsShowing.put(INVALID_INSTALL_KEY_DIALOG, showing);
    }

    public void setInvalidInstallKeyFormatDialogShowing(Boolean showing) {
        mDialogsShowing.put(INVALID_INSTALL_KEY_FORMAT_DIALOG, showing);
    }

    public void setLeaveInstallModeDialogShowing(Boolean showing) {
        mDialogsShowing.put(LEAVE_INSTALL_MODE_DIALOG, showing);
    }


    public void setConnectedMac(String connectedMac) {
        this.mConnectedMac = connectedMac;
    }

    public void setConnectedModem(String connectedModem) {
        this.mConnectedModem = connectedModem;
    }

    public void setProgressDialogShowing(Boolean showing) {
        mDialogsShowing.put(PROGRESS_DIALOG, showing);
    }


    public void setNotInInstallModeDialogShowing(Boolean showing) {
        mDialogsShowing.put(NOT_IN_INSTALL_MODE_DIALOG, showing);
    }

    public void setSatelliteDialogShowing(Boolean showing) {
        mDialogsShowing.put(SATELLITE_DIALOG, showing);
    }

    public void setShownSatellitesDialog(boolean shownSatellitesDialog) {
        this.mShownSatellitesDialog = shownSatellitesDialog;
    }


    public void setSnrGaugeEnabled(boolean enabled) {
        this.mSnrGaugeEnabled = enabled;
    }

    public void setStatusLoadingOverlayShowing(boolean shown) {
        mStatusLoadingOverlayShowing = shown;
    }

    public void setSubmitFeedbackFormSuccessDialogShowing(Boolean showing) {
        mDialogsShowing.put(SUBMIT_FEEDBACK_FORM_SUCCESS_DIALOG, showing);
    }


    public void setTryEscalatingIssueDialogShowing(Boolean showing) {
        mDialogsShowing.put(TRY_ESCALATING_ISSUE_DIALOG, showing);
    }



    public void setUnexpectedErrorInstallKeyDialogShowing(Boolean showing) {
        mDialogsShowing.put(UNEXPECTED_ERROR_INSTALL_KEY_DIALOG, showing);
    }

    public void setUpdateAvailable(ApplicationUpdate update) {
        this.mAvailableUpdate = update;
    }

    public String getConnectedModemModel() {
        return mConnectedModemModel;
    }

    public void setConnectedModemModel(String connectedModemModel) {
        this.mConnectedModemModel = connectedModemModel;
    }

    public String getConnectedModemStatus() {
        return mConnectedModemStatus;
    }

    public void setConnectedModemStatus(String connectedModemStatus) {
        this.mConnectedModemStatus = connectedModemStatus;
    }
}
