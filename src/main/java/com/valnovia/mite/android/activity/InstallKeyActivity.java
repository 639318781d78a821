/*
 * Screen for entering an install key for the connected modem: it formats the typed key into
 * dash-separated groups, submits it through InstallManager and reacts to the outcome. The apply
 * button or the keyboard's Enter/Done leads to doSubmitInstallKey, which shows a progress dialog
 * and disables the button until onSubmitInstallKey or one of the page-not-loaded callbacks ends
 * the attempt, with a ten-second fallback. Each error dialog's visibility is mirrored in flags on
 * MitEApplication, so onPause can dismiss them and onResume can show them again. The activity
 * registers itself as listener in onResume and unregisters in onPause, so callbacks only arrive
 * while it is in the foreground.
 */
package com.valnovia.mite.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.troubleshooting.ReapplyInstallKeyActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.InstallManager;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.DataUtils;
import com.valnovia.mite.android.manager.support.OnLeaveInstallModeListener;
import com.valnovia.mite.android.manager.support.OnModemInstallStatusListener;
import com.valnovia.mite.android.manager.support.OnSubmitInstallKeyListener;

/**
 * Acts as the listener for install status, key submission and leave-install-mode results; all
 * three registrations are made in onResume and cleared in onPause.
 */
public class InstallKeyActivity extends ModemReachableActivity implements OnModemInstallStatusListener, OnSubmitInstallKeyListener, OnLeaveInstallModeListener {

    class InternalRunnable implements Runnable {

        @Override
        public void run() {
        }

    }

    /**
     * Holds the per-dialog "showing" flags that outlive this activity instance, plus modem
     * reachability and the connected modem value.
     */
    MitEApplication mApplication;

    Button mApplyInstallKeyButton;

    Dialog mCannotRetrieveInstallationStatusDialog;

    Handler mHandler;

    AutoCompleteTextView mInstallKey;

    InstallManager mInstallManager;

    Dialog mInvalidInstallKeyDialog;

    Dialog mInvalidInstallKeyFormatDialog;

    Button mLeaveInstallModeButton;

    ProgressDialog mProgressDialog;

    /**
     * Posted in onResume and again after each handled install-status update, and removed in
     * onPause.
     */
    Runnable mRunnable;

    /**
     * True from a submission whose format was accepted until a result or error callback clears it;
     * while true, install-status updates are ignored.
     */
    boolean mSubmittedInstallKey;

    Dialog mUnexpectedErrorInstallKeyDialog;

    /**
     * Submits the typed key, but only when the modem is reachable and the manager accepts the
     * key's format; otherwise it shows the matching dialog and returns without starting the
     * progress state.
     */
    void doSubmitInstallKey() {
        final String installKey = mInstallKey.getText().toString();
        // Set by the install manager when the key has a valid format
        boolean[] accepted = new boolean[1];
        // Without a reachable modem no request is made, and the user gets the
        // cannot-retrieve-status dialog through onPageNotLoaded.
        if (!MitEApplication.getInstance().isModemReachable()) {
            onPageNotLoaded();
            return;
        }
        mInstallManager.requestSubmitInstallKey(installKey, accepted);
        // A false flag means the format check failed, so no submission is in flight and the
        // progress state must not start.
        if (!accepted[0]) {
            showInvalidInstallKeyFormatDialog();
            return;
        }
        // Set before the timeout and progress dialog so install-status callbacks stop changing the
        // screen during the submission.
        mSubmittedInstallKey = true;
        // Ten-second timeout. If the progress dialog is still up by then, it is treated as the
        // page not loading, which shows the cannot-retrieve-status dialog. An earlier submit's
        // timeout is dropped first, so it cannot fire during this one.
        mHandler.removeCallbacksAndMessages(null);
        // Removing every callback above also drops a pending mRunnable, so status polling is not
        // rescheduled from here.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog.isShowing()) {
                    onPageNotLoaded();
                }
            }

        }, 10000);
        // Disabled to block a second submit; dismissProgressDialog is the only place that enables
        // it again.
        mApplyInstallKeyButton.setEnabled(false);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Returns an intent back to ReapplyInstallKeyActivity only when that activity opened this one;
     * otherwise null, so the OK button of the cannot-retrieve dialog just closes it.
     */
    protected Intent getErrorDialogIntent() {
        Intent ret = null;
        if (ReapplyInstallKeyActivity.class.getName().equals(getSourceClassName())) {
            ret = new Intent(this, ReapplyInstallKeyActivity.class);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MitEApplication.getInstance();

        mInstallManager = InstallManager.getInstance();
        mHandler = new Handler();
        mRunnable = new InternalRunnable();
        // Every dialog is built once here and reused; the show and dismiss helpers only toggle
        // them and their flags.
        mProgressDialog = createProgressDialog();
        mCannotRetrieveInstallationStatusDialog = createCannotRetrieveInstallationStatusDialog();
        mInvalidInstallKeyDialog = createInvalidInstallKeyDialog();
        mInvalidInstallKeyFormatDialog = createInvalidInstallKeyFormatDialog();
        mUnexpectedErrorInstallKeyDialog = createUnexpectedErrorInstallKeyDialog();
        mInstallKey = (AutoCompleteTextView) findViewById(R.id.installKey);

        // When getConnectedModem returns "2", the hint shows six groups of four, matching the
        // 29-character limit in the text watcher.
        if(mApplication.getConnectedModem() != null && mApplication.getConnectedModem().equals("2")) {

            mInstallKey.setHint("XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");

        }

        mLeaveInstallModeButton = (Button) findViewById(R.id.buttonLeaveInstallMode);
        mApplyInstallKeyButton = (Button) findViewById(R.id.buttonApplyInstallKey);

        // Earlier keys are offered as autocomplete suggestions; with no history the field gets no
        // adapter.
        String[] keysHistory = DataUtils.getInstance().getInstallKeysHistory();
        if(keysHistory != null) {
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(this ,android.R.layout.select_dialog_item,keysHistory);
            mInstallKey.setAdapter(adapter);
        }
        mLeaveInstallModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInstallManager.requestLeaveInstallMode();
            }

        });
        mApplyInstallKeyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSubmitInstallKey();
            }

        });
        // Formats the key as dash-separated groups of four characters
        mInstallKey.addTextChangedListener(new TextWatcher() {
            // Cursor position right after the latest edit, recorded in onTextChanged and used to
            // place the cursor once afterTextChanged has reformatted the text.
            int curpos;

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // A zero count is a deletion, so the cursor stays at start; an insertion puts it
                // after the added characters, so typing one character at index 3 gives curpos 4.
                if (count == 0) {
                    curpos = start;
                } else {
                    curpos = start + count;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if(len == 0) return;
                // 29 characters is six groups of four plus five dashes, and 19 is four groups plus
                // three dashes. The listener is still attached here, so the clear and append below
                // call this method again: the empty text returns at once and the truncated text
                // goes on to be formatted.
                if (mApplication.getConnectedModem() != null && mApplication.getConnectedModem().equals("2") && len > 29) {

                    String subStr = s.subSequence(0, 29).toString();
                    s.clear();
                    s.append(subStr);
                    return;

                }else if (mApplication.getConnectedModem() != null && mApplication.getConnectedModem().equals("1") && len > 19) {

                    String subStr = s.subSequence(0, 19).toString();
                    s.clear();
                    s.append(subStr);
                    return;
                }
                // Detached while the text is rewritten, because clearing and inserting would
                // otherwise call this method again on every change.
                mInstallKey.removeTextChangedListener(this);

                // Dashes are stripped and reinserted every four characters, so typed dashes in
                // other places are dropped and "AB-CDEF" becomes "ABCD-EF".
                String dashesRemovedString = s.toString().replaceAll("-", "");
                String[] groups = splitByNumber(dashesRemovedString, 4);
                s.clear();
                s.insert(0, TextUtils.join("-", groups));
                // The rewrite changes the length by the number of dashes added or removed. Typing
                // "ABCDE" gives "ABCD-E", so len goes 5 to 6 and the cursor moves one further.
                // Deleting the first character of "ABCD-E" removes a dash, and the cursor stays
                // at the start.
                len = s.length() - len;
                mInstallKey.setSelection(Math.max(0, curpos + len));

                mInstallKey.addTextChangedListener(this);
            }

            // Splits s into chunks of chunkSize characters, the last one possibly shorter; an
            // empty string gives an empty array, which joins to an empty string.
            private String[] splitByNumber(String s, int chunkSize) {
                // Rounds up: a length of 9 with chunk size 4 gives 2 plus 1 = 3 chunks, "ABCD",
                // "EFGH" and "I".
                int arraySize = s.length() / chunkSize
                        + (s.length() % chunkSize == 0 ? 0 : 1);
                String[] returnArray = new String[arraySize];
                int index = 0;
                for (int i = 0; i < arraySize; i++) {
                    returnArray[i] = s.substring(index,
                            Math.min(index + chunkSize, s.length()));
                    index += chunkSize;
                }
                return returnArray;
            }
        });
        mInstallKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The hardware Enter key and the keyboard's Done action both submit, the same as
                // the apply button.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE) {

                    doSubmitInstallKey();

                }

                // Returning false leaves the event to the view's default handling.
                return false;
            }
        });


    }

    /**
     * Only shows or hides the leave-install-mode button and schedules the next mRunnable when no
     * key submission is in flight.
     */
    @Override
    public void onModemInstallStatus(boolean inInstallMode) {
        if (!mSubmittedInstallKey) {
            internalHandleInstallMode(inInstallMode);
            mHandler.postDelayed(mRunnable, E.constants.install_status_check_interval);
        }
    }

    /**
     * A rejected request changes nothing; an accepted one hides the leave button as if the modem
     * had left install mode.
     */
    @Override
    public void onLeaveInstallMode(boolean accepted) {
        if (accepted) internalHandleInstallMode(false);
    }

    void internalHandleInstallMode(boolean inInstallMode) {
        mLeaveInstallModeButton.setVisibility(inInstallMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The three page-not-loaded callbacks run their work through runOnUiThread, so the views and
     * dialogs are changed on the UI thread whatever thread calls them; each ends the submission
     * and restores the apply button.
     */
    @Override
    public void onInstallKeyChangePageNotLoaded() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSubmittedInstallKey = false;
                dismissProgressDialog();
                showUnexpectedErrorInstallKeyDialog();
            }

        });

    }

    @Override
    public void onInstallStatusPageNotLoaded() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSubmittedInstallKey = false;
                dismissProgressDialog();
                showCannotRetrieveInstallationStatusDialog();
            }

        });

    }

    @Override
    public void onLeaveInstallModePageNotLoaded() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSubmittedInstallKey = false;
                dismissProgressDialog();
                showUnexpectedErrorInstallKeyDialog();
            }

        });
    }

    /**
     * Used by doSubmitInstallKey when the modem is unreachable and by its ten-second timeout, so
     * both end in the cannot-retrieve-status dialog.
     */
    @Override
    public void onPageNotLoaded() {
        onInstallStatusPageNotLoaded();
    }

    /**
     * Listeners are cleared so results for this screen do not reach a paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mInstallManager.setOnSubmitInstallKeyListener(null);
        mInstallManager.setOnLeaveInstallModeListener(null);
        ModemManager.listeners.setOnModemInstallStatusListener(null);

        // Dialogs are dismissed directly instead of through the dismiss helpers, so their
        // application flags stay set and onResume shows them again.
        if (mCannotRetrieveInstallationStatusDialog.isShowing()) {
            mCannotRetrieveInstallationStatusDialog.dismiss();
        }
        if (mInvalidInstallKeyDialog.isShowing()) {
            mInvalidInstallKeyDialog.dismiss();
        }
        if (mInvalidInstallKeyFormatDialog.isShowing()) {
            mInvalidInstallKeyFormatDialog.dismiss();
        }
        if (mUnexpectedErrorInstallKeyDialog.isShowing()) {
            mUnexpectedErrorInstallKeyDialog.dismiss();
        }
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * The leave button starts hidden and only appears once an install-status callback reports
     * install mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLeaveInstallModeButton.setVisibility(View.INVISIBLE);

        mInstallManager.setOnSubmitInstallKeyListener(this);
        mInstallManager.setOnLeaveInstallModeListener(this);
        ModemManager.listeners.setOnModemInstallStatusListener(this);

        // Restores any dialog whose flag was still set when the activity paused or was recreated.
        internalShowCannotRetrieveInstallationStatusDialog();
        internalShowInvalidInstallKeyFormatDialog();
        internalShowUnexpectedErrorInstallKeyDialog();
        internalShowInvalidInstallKeyDialog();

        // The first mRunnable run is posted only when the modem is reachable.
        if (mApplication.isModemReachable()) mHandler.post(mRunnable);

    }

    /**
     * Clears the in-flight flag first so install-status updates resume being handled after the
     * result.
     */
    @Override
    public void onSubmitInstallKey(boolean accepted) {
        mSubmittedInstallKey = false;
        if (!accepted) showInvalidInstallKeyDialog();
        else {
            Intent intent = new Intent(this, SNRGaugeActivity.class);
            // When started from ReapplyInstallKeyActivity, that class name goes to
            // SNRGaugeActivity as an extra.
            if (ReapplyInstallKeyActivity.class.getName().equals(getSourceClassName())) {
                intent.putExtra("snrGaugeActivityTargetActivityClassName", ReapplyInstallKeyActivity.class.getName());
            }
            // The progress dialog is dismissed after the next activity starts, which re-enables
            // the apply button and clears the keep-screen-on flag in both outcomes.
            startActivity(intent);
        }
        dismissProgressDialog();
    }

    /**
     * On OK the dialog flag is cleared, and when getErrorDialogIntent gives an intent the screen
     * returns to ReapplyInstallKeyActivity and this activity finishes.
     */
    Dialog createCannotRetrieveInstallationStatusDialog() {
        return E.func.newAlertDialogBuilder(this)
                .setMessage(R.string.textCannotRetrieveInstallationStatus)
                .setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissCannotRetrieveInstallationStatusDialog();
                        Intent errorDialogIntent = getErrorDialogIntent();
                        if (errorDialogIntent != null) {
                            startActivity(errorDialogIntent);
                            finish();
                        }
                    }
                }).create();
    }

    Dialog createInvalidInstallKeyDialog() {
        return E.func.newAlertDialogBuilder(this)
                .setMessage(R.string.textInvalidInstallKey)
                .setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissInvalidInstallKeyDialog();
                    }
                }).create();
    }


    Dialog createInvalidInstallKeyFormatDialog() {
        // The format message depends on the connected modem, with a separate text when
        // getConnectedModem returns "2", matching the two key lengths in the text watcher.
        String textInvalid = getString(R.string.hardcoded_str_066);

        if(mApplication.getConnectedModem() != null && mApplication.getConnectedModem().equals("2")) {

            textInvalid = getString(R.string.hardcoded_str_067);
        }


        return E.func.newAlertDialogBuilder(this)
                .setMessage(textInvalid)
                .setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissInvalidInstallKeyFormatDialog();
                    }
                }).create();
    }

    Dialog createUnexpectedErrorInstallKeyDialog() {
        return E.func.newAlertDialogBuilder(this)
                .setMessage(R.string.textUnexpectedErrorInstallKey)
                .setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissUnexpectedErrorInstallKeyDialog();
                    }
                }).create();
    }

    /**
     * The dismiss helpers clear the application flag as well, so a dialog closed by the user is
     * not shown again on resume.
     */
    void dismissCannotRetrieveInstallationStatusDialog() {
        if (mCannotRetrieveInstallationStatusDialog.isShowing()) {
            mCannotRetrieveInstallationStatusDialog.dismiss();
        }
        mApplication.setCannotRetrieveInstallationStatusDialogShowing(false);
    }

    void dismissInvalidInstallKeyDialog() {
        if (mInvalidInstallKeyDialog.isShowing()) {
            mInvalidInstallKeyDialog.dismiss();
        }
        mApplication.setInvalidInstallKeyDialogShowing(false);
    }

    void dismissInvalidInstallKeyFormatDialog() {
        if (mInvalidInstallKeyFormatDialog.isShowing()) {
            mInvalidInstallKeyFormatDialog.dismiss();
        }
        mApplication.setInvalidInstallKeyFormatDialogShowing(false);
    }

    void dismissUnexpectedErrorInstallKeyDialog() {
        if (mUnexpectedErrorInstallKeyDialog.isShowing()) {
            mUnexpectedErrorInstallKeyDialog.dismiss();
        }
        mApplication.setUnexpectedErrorInstallKeyDialogShowing(false);
    }

    /**
     * Each internalShow helper shows its dialog only when its application flag is set and returns
     * whether it did.
     */
    boolean internalShowCannotRetrieveInstallationStatusDialog() {
        if (mApplication.isCannotRetrieveInstallationStatusDialogShowing()) {
            showCannotRetrieveInstallationStatusDialog();
            return true;
        }
        return false;
    }

    boolean internalShowInvalidInstallKeyDialog() {
        if (mApplication.isInvalidInstallKeyDialogShowing()) {
            showInvalidInstallKeyDialog();
            return true;
        }
        return false;
    }

    boolean internalShowInvalidInstallKeyFormatDialog() {
        if (mApplication.isInvalidInstallKeyFormatDialogShowing()) {
            showInvalidInstallKeyFormatDialog();
            return true;
        }
        return false;
    }

    boolean internalShowUnexpectedErrorInstallKeyDialog() {
        if (mApplication.isUnexpectedErrorInstallKeyDialogShowing()) {
            showUnexpectedErrorInstallKeyDialog();
            return true;
        }
        return false;
    }

    /**
     * The show helpers set the application flag even when the dialog is already up, so the flag
     * follows what the user last saw.
     */
    void showCannotRetrieveInstallationStatusDialog() {
        if (!mCannotRetrieveInstallationStatusDialog.isShowing()) mCannotRetrieveInstallationStatusDialog.show();
        mApplication.setCannotRetrieveInstallationStatusDialogShowing(true);
    }

    void showInvalidInstallKeyFormatDialog() {
        if (!mInvalidInstallKeyFormatDialog.isShowing()) mInvalidInstallKeyFormatDialog.show();
        mApplication.setInvalidInstallKeyFormatDialogShowing(true);
    }

    void showInvalidInstallKeyDialog() {
        if (!mInvalidInstallKeyDialog.isShowing()) mInvalidInstallKeyDialog.show();
        mApplication.setInvalidInstallKeyDialogShowing(true);
    }

    void showUnexpectedErrorInstallKeyDialog() {
        if (!mUnexpectedErrorInstallKeyDialog.isShowing()) mUnexpectedErrorInstallKeyDialog.show();
        mApplication.setUnexpectedErrorInstallKeyDialogShowing(true);
    }

    @Override
    protected int getContentView() {
        return R.layout.install_key;
    }

    @Override
    protected TextView getTextModemStatus() {
        return (TextView) findViewById(R.id.textModemStatus);
    }

    @Override
    protected ImageView getImageModemStatus() {
        return (ImageView) findViewById(R.id.imageModemStatus);
    }

    ProgressDialog createProgressDialog() {
        // The screen stays on from this point until dismissProgressDialog clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ProgressDialog ret = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        ret.setIndeterminate(true);
        // Not cancelable, so the back button cannot close it; only dismissProgressDialog does.
        ret.setCancelable(false);
        ret.setMessage(getString(R.string.key_appliying_progres));
        return ret;
    }

    /**
     * Ends the progress state in one place: dialog, apply button, application flag and
     * keep-screen-on flag are all reset, and each step is harmless if the dialog is not showing.
     */
    void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mApplyInstallKeyButton.setEnabled(true);
        mApplication.setProgressDialogShowing(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
