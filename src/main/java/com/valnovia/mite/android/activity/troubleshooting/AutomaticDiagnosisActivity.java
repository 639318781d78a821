/*
 * Runs the automatic diagnosis screen as a state machine. The current state is kept in the
 * application object, so it survives leaving and re-entering the activity. The refresh button
 * checks modem reachability and registers for basic status. Each response is classified into a
 * State, which sets the status text, the button labels and where Continue leads. Whether the
 * connection error dialog is showing is also stored in the application, so onResume can show it
 * again after recreation.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;
import com.valnovia.mite.android.activity.ModemReachableActivity;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemBasicStatusListener;
import com.valnovia.mite.android.model.ModemBasicStatus;

/**
 * Activity which performs the Automatic Diagnosis
 *
 */
public class AutomaticDiagnosisActivity extends ModemReachableActivity
    implements OnModemBasicStatusListener {

  /**
   * Sentinel used in place of a string resource id to mean that the button is hidden.
   */
  static int NO_BUTTON = -1;

  MitEApplication mApplication;
  Dialog mConnectionErrorDialog;
  Button mContinue;
  Button mInitRefresh;
  ModemManager mModemManager;
  TextView mStatusText;

  /**
   * Only registers for basic-status responses; nothing here sends a request.
   */
  void doDiagnosis() {

    ModemManager.listeners.setOnModemBasicStatusListener(this);
  }

  @Override
  protected TextView getTextModemStatus() {
    return (TextView) findViewById(R.id.textModemStatus);
  }

  @Override
  protected ImageView getImageModemStatus() {
    return (ImageView) findViewById(R.id.imageModemStatus);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mApplication = MitEApplication.getInstance();
    mModemManager = ModemManager.getInstance();

    // Built once per activity instance; the show and dismiss helpers below reuse it.
    mConnectionErrorDialog = createConnectionErrorDialog();

    mStatusText = (TextView) findViewById(R.id.text);

    mContinue = (Button) findViewById(R.id.buttonContinue);

    mInitRefresh = (Button) findViewById(R.id.buttonInitRefresh);
    mInitRefresh.setOnClickListener(new InternalDiagnosisOnClickListener());
  }

  @Override
  public void onModemBasicStatus(ModemBasicStatus status) {

    // Checks run in priority order and the first match wins, so a status that is both Tria-down
    // and bad-IFL reports TRIA_DOWN. A status matching none of them stays UNKNOWN.
    ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(status);

    State state = State.UNKNOWN;

    if (wrapper.isTriaNotConnected()) {
      state = State.TRIA_NOT_CONNECTED;
    } else if (wrapper.isTriaDown()) {
      state = State.TRIA_DOWN;
    } else if (wrapper.isBadIfl()) {
      state = State.BAD_IFL;
    } else if (wrapper.isStuckScanning()) {
      state = State.BAD_MODEM;
    } else if (wrapper.isNoIssues()) {
      state = State.NO_ISSUES;
    }

    setState(state);
  }

  @Override
  public void onPageNotLoaded() {
    // The dialog is shown from a task posted to the UI thread, where views must be changed.
    runOnUiThread(
        new Runnable() {
          public void run() {
            showConnectionErrorDialog();
          }
        });
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Stops responses reaching the paused screen; after resuming, the user must press refresh to
    // register again.
    ModemManager.listeners.setOnModemBasicStatusListener(null);

    // The window is dismissed but the application flag stays true, so onResume reopens the dialog.
    if (mConnectionErrorDialog.isShowing()) {
      mConnectionErrorDialog.dismiss();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    internalShowConnectionErrorDialog();
    // Set up the GUI based on where I am in the Auto Diag state machine
    State state = (State) mApplication.getAutomaticDiagnosisState();

    if (state == null) {
      state = State.INIT;
    }

    setState(state);
  }

  void setState(State state) {
    // Stored before the UI is updated so that later resumes restore this exact state, including
    // UNKNOWN and NO_ISSUES.
    mApplication.setAutomaticDiagnosisState(state);

    // Only the four problem states point Continue at a screen. INIT, NO_ISSUES and UNKNOWN carry
    // NO_BUTTON, so the block below clears and hides Continue for them. Example: TRIA_DOWN makes
    // Continue open TriaNotFunctioningActivity under the Tria page label, with Refresh beside it.
    switch (state) {
      case UNKNOWN:
        break;
      case NO_ISSUES:
        break;
      case TRIA_NOT_CONNECTED:
        mContinue.setOnClickListener(
            new InternalContinueOnClickListener(TriaDisconnectedActivity.class));

        break;
      case TRIA_DOWN:
        mContinue.setOnClickListener(
            new InternalContinueOnClickListener(TriaNotFunctioningActivity.class));

        break;
      case BAD_IFL:
        mContinue.setOnClickListener(
            new InternalContinueOnClickListener(IFLTroubleshootingActivity.class));

        break;
      case BAD_MODEM:
        mContinue.setOnClickListener(
            new InternalContinueOnClickListener(RebootModemActivity.class));

        break;
      case INIT:
        break;
    }

    int statusText = state.getStatusText();
    int continueButtonText = state.getContinueButtonText();
    int initRefreshButtonText = state.getInitRefreshButtonText();

    mStatusText.setText(statusText);

    if (continueButtonText == NO_BUTTON) {
      mContinue.setOnClickListener(null);
      mContinue.setVisibility(View.INVISIBLE);
    } else {
      mContinue.setText(continueButtonText);
      mContinue.setVisibility(View.VISIBLE);
    }

    // Every listed state has a refresh label, so this button stays visible and keeps the listener
    // set in onCreate.
    if (initRefreshButtonText == NO_BUTTON) {
      mInitRefresh.setOnClickListener(null);
      mInitRefresh.setVisibility(View.INVISIBLE);
    } else {
      mInitRefresh.setText(initRefreshButtonText);
      mInitRefresh.setVisibility(View.VISIBLE);
    }
  }

  Dialog createConnectionErrorDialog() {

    // OK goes through dismissConnectionErrorDialog so the application flag is cleared together
    // with the window.
    return com.valnovia.mite.android.E.func.newAlertDialogBuilder(this)
        .setMessage(R.string.textConnectionError)
        .setNeutralButton(
            R.string.buttonOk,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dismissConnectionErrorDialog();
              }
            })
        .create();
  }

  void dismissConnectionErrorDialog() {

    if (mConnectionErrorDialog.isShowing()) {
      mConnectionErrorDialog.dismiss();
    }

    mApplication.setConnectionErrorDialogShowing(false);
  }

  /**
   * Reshows the dialog only when the flag says it was open, and returns whether it did; onResume
   * ignores the result.
   */
  boolean internalShowConnectionErrorDialog() {

    if (mApplication.isConnectionErrorDialogShowing()) {
      showConnectionErrorDialog();
      return true;
    }

    return false;
  }

  void showConnectionErrorDialog() {

    if (!mConnectionErrorDialog.isShowing()) {
      mConnectionErrorDialog.show();
    }

    // The flag is set to true even when the dialog was already showing.
    mApplication.setConnectionErrorDialogShowing(true);
  }

  @Override
  protected int getContentView() {
    return R.layout.automatic_diagnosis;
  }

  /**
   * Constructor arguments are the Continue label, the refresh label and the status text, in that
   * order. Each is a string resource id or NO_BUTTON.
   */
  enum State {
    INIT(
        NO_BUTTON,
        R.string.buttonReady,
        R.string.textAutomaticDiagnosis),
    TRIA_NOT_CONNECTED(
        R.string.troubleshootingButtonTriaConnectionPage,
        R.string.buttonRefresh,
        R.string.troubleshootingTextDiagTriaNotConnected),
    TRIA_DOWN(
        R.string.troubleshootingButtonTriaPage,
        R.string.buttonRefresh,
        R.string.troubleshootingTextDiagTriaDown),
    BAD_IFL(
        R.string.troubleshootingButtonIFLPage,
        R.string.buttonRefresh,
        R.string.troubleshootingTextDiagBadIFL),
    BAD_MODEM(
        R.string.troubleshootingButtonModemPage,
        R.string.buttonRefresh,
        R.string.troubleshootingTextDiagModemStuckScanning),
    NO_ISSUES(
        NO_BUTTON,
        R.string.buttonRefresh,
        R.string.troubleshootingTextDiagNoIssues),
    UNKNOWN(
        NO_BUTTON,
        R.string.buttonRefresh,
        R.string.troubleshootingTextDiagUnknownIssue);

    final int mContinueButtonText;
    final int mInitRefreshButtonText;
    final int mStatusText;

    State(int continueButtonText, int initRefreshButtonText, int statusText) {
      mContinueButtonText = continueButtonText;
      mInitRefreshButtonText = initRefreshButtonText;
      mStatusText = statusText;
    }

    int getContinueButtonText() {
      return mContinueButtonText;
    }

    int getInitRefreshButtonText() {
      return mInitRefreshButtonText;
    }

    int getStatusText() {
      return mStatusText;
    }
  }

  class InternalContinueOnClickListener implements View.OnClickListener {

    /**
     * The screen class that a click on Continue opens.
     */
    final Class<? extends MitEActivity> mClazz;

    InternalContinueOnClickListener(Class<? extends MitEActivity> clazz) {
      mClazz = clazz;
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(AutomaticDiagnosisActivity.this, mClazz);
      startActivity(intent);
    }
  }

  class InternalDiagnosisOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // An unreachable modem shows the error dialog instead of registering for status.
      if (!mApplication.isModemReachable()) {
        showConnectionErrorDialog();
        return;
      }

      doDiagnosis();
    }
  }
}
