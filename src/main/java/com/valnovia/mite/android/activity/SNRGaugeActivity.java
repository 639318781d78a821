/*
 * Shows live modem SNR readings while the modem is in install mode and lets the installer leave
 * install mode. The modem manager calls the listener methods, and onModemSnrStatus passes each
 * status to InternalHandler. The handler calls showModemSnrStatus, which updates the text, the
 * needles or progress bar, the check marks and the buzzer. For an AB modem, isSpock is set once in
 * onCreate and picks a progress bar and checklist layout instead of the rotating gauge. Dialog
 * visibility and gauge enablement live in flags on MitEApplication, so onResume rebuilds them;
 * listeners are registered in onResume and cleared in onPause.
 */
package com.valnovia.mite.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.troubleshooting.ReapplyInstallKeyActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.app.support.TriaBuzzer;
import com.valnovia.mite.android.manager.InstallManager;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.ModemType;
import com.valnovia.mite.android.manager.support.OnModemInstallStatusListener;
import com.valnovia.mite.android.manager.support.OnModemSnrStatusListener;
import com.valnovia.mite.android.model.CheckMarkStatus;
import com.valnovia.mite.android.model.SnrStatus;
import com.valnovia.mite.android.widget.LoadingOverlay;

import java.text.DecimalFormat;

public class SNRGaugeActivity extends MitEActivity implements OnModemSnrStatusListener, OnModemInstallStatusListener {
    static final String TAG = SNRGaugeActivity.class.getName();
    // Default value
    static final float DEFAULT_ROTATION = 0.f;
    // Max value for SNR in dB
    static final double MAX_VALUE = 20.d;
    /**
     * Lower end of the SNR span; with MAX_VALUE it fixes the scale, so each dB turns the needle
     * about 266.67 / 20 = 13.33 degrees.
     */
    static final double MIN_VALUE = 0.d;
    // Min rotation value in degrees
    static final float MIN_ROTATION = 0.f;
    // Max rotation value in degrees
    static final float MAX_ROTATION = 266.67f;
    // Rotation range of the gauge in degrees
    static final float RANGE_OF_ROTATION = 266.67f;
    // Set the duration of time the animation can take while moving from one
    // rotation to the next.
    static final long NEEDLE_ANIMATION_DURATION = 500;
    /**
     * Message codes for InternalHandler; only MESSAGE_SHOW_SNR_GAUGE carries a SnrStatus in
     * msg.obj.
     */
    static final int MESSAGE_SHOW_SNR_GAUGE = 1;
    static final int MESSAGE_REFRESH_SNR_GAUGE = 2;

    ImageView mImageRetryStatus;
    ImageView mImageCurrentSnrNeedle;
    ImageView mImageGauge;
    ImageView mImagePeakSnrNeedle;
    TextView mTextCurrentSnr;
    TextView mTextPeakSnr;
    LinearLayout mSpockButtons;
    ModemManager mModemManager;
    MitEApplication mApplication;
    LoadingOverlay mLoadingOverlay;
    Dialog mConnectionErrorDialog;
    Dialog mLeaveInstallModeDialog;
    TriaBuzzer mTriaBuzzer;
    ImageView oduCheck;
    ImageView coarse_check;
    ImageView el_sweep_check;
    ImageView az_check;
    ImageView fine_check;
    ImageView pp_check;
    TextView mTextPointingStatus;
    LinearLayout checklist_Layout;
    TextView checklist_title;

    /**
     * Current and highest SNR seen; the mLast pair holds the values the needles were last animated
     * to, so the next animation starts from there.
     */
    double mCurrentSnr = 0.d;
    double mLastSnr = 0.d;
    double mPeakSnr = 0.d;
    double mLastPeakSnr = 0.d;
    /**
     * Created while the activity is constructed, so it uses the looper of the thread building the
     * activity, the main thread.
     */
    InternalHandler mHandler = new InternalHandler(this);
    /**
     * Counts consecutive failed page loads; onModemSnrStatus resets it to 0.
     */
    int mRetryCount = 0;
    /**
     * True for an AB modem; it picks the layout and switches the display from needles to progress
     * bar and checklist.
     */
    Boolean isSpock = false;
    Boolean isFinder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because getView reads isSpock to pick the layout.
        isSpock = (ModemManager.getModem() == ModemType.AB && !isFinder);
        setContentView(getView());

        mImageRetryStatus = (ImageView)findViewById(R.id.imageModemStatus);
        mImageCurrentSnrNeedle = (ImageView)findViewById(R.id.currentSnrNeedle);
        mImageGauge = (ImageView)findViewById(R.id.snrGauge);
        mImagePeakSnrNeedle = (ImageView)findViewById(R.id.peakSnrNeedle);
        mTextCurrentSnr = (TextView)findViewById(R.id.currentSnr);
        mTextPeakSnr = (TextView)findViewById(R.id.peakSnr);
        mSpockButtons = (LinearLayout)findViewById(R.id.spock_buttons);

        mModemManager = ModemManager.getInstance();
        mApplication = MitEApplication.getInstance();
        mConnectionErrorDialog = createConnectionErrorDialog();
        mLeaveInstallModeDialog = createLeaveInstallDialog();
        // Only the Spock layout has the bar and checklist views; in the other layout these fields
        // stay null, and every use of them in this class sits behind an isSpock check.
        try {
            if (isSpock) {

                bar = (ImageView)findViewById(R.id.progress_bar);
                negativeSpace = (Space)findViewById(R.id.negativeProgress);
                oduCheck = (ImageView)findViewById(R.id.odu_check);
                coarse_check = (ImageView)findViewById(R.id.coarse_check);
                el_sweep_check = (ImageView)findViewById(R.id.el_check);
                az_check = (ImageView)findViewById(R.id.az_check);
                fine_check = (ImageView)findViewById(R.id.fine_check);
                pp_check = (ImageView)findViewById(R.id.pp_check);
                mTextPointingStatus = (TextView)findViewById(R.id.pointing_status);
                checklist_Layout = (LinearLayout)findViewById(R.id.ChecklistLayout);
                checklist_title = (TextView)findViewById(R.id.txtChecklist);

                // In the Spock layout the buttonCancel button opens the leave-install dialog, and
                // buttonContinueSpock sends the install-finish request.
                Button continueButton = (Button)findViewById(R.id.buttonCancel);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doClick();
                    }
                });

                Button saveButton = (Button)findViewById(R.id.buttonContinueSpock);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doSave();
                    }
                });
            } else {
                Button continueButton = (Button)findViewById(R.id.buttonContinue);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doClick();
                    }
                });
            }
        } catch (NullPointerException ignored) {
            // the layout may lack some of these buttons
        }

        mLoadingOverlay = new LoadingOverlay(this);
        mTriaBuzzer = new TriaBuzzer(this);
    }

    ImageView bar;
    Space negativeSpace;

    /**
     * Splits the row between bar and empty space by layout weights, with eb the fill fraction
     * clamped to 0..1; for example 12 dB / 20 gives 0.6, so the bar gets weight 0.6 and the space
     * 0.4.
     */
    void updateProgress(float eb) {
        if (eb > 1) {
            eb = 1;
        }

        if (eb < 0) {
            eb = 0;
        }

        LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams)bar.getLayoutParams();
        barParams.weight = eb;
        bar.setLayoutParams(barParams);

        LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams)negativeSpace.getLayoutParams();
        spaceParams.weight = 1 - eb;
        negativeSpace.setLayoutParams(spaceParams);
    }

    void updateMarks() {

    }

    /**
     * Both layouts' continue buttons come here, so leaving always goes through the confirmation
     * dialog.
     */
    void doClick() {
        showLeaveInstallModeDialog();
    }

    /**
     * Only sends the request; this method neither navigates nor finishes the activity.
     */
    void doSave() {
        mModemManager.requestModemInstallFinish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTriaBuzzer.pause();

        // Listeners are cleared and queued messages removed, so no status update reaches the views
        // of a paused activity.
        ModemManager.listeners.setOnModemSnrStatusListener(null);
        ModemManager.listeners.setOnModemInstallStatusListener(null);
        // dismiss() here leaves the application flag set, unlike dismissLeaveInstallModeDialog, so
        // onResume reopens this dialog too.
        if (mLeaveInstallModeDialog.isShowing()) {
            mLeaveInstallModeDialog.dismiss();
        }
        // Only the window is closed; the application flag stays set, so onResume shows it again.
        if (mConnectionErrorDialog.isShowing()) {
            mConnectionErrorDialog.dismiss();
        }
        // Drops every pending message, including a SnrStatus not yet drawn.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isSpock) {
            // Redraws the needles at the stored values by animating from a value to itself. A zero
            // reading is skipped because it maps to 0 degrees, which is no rotation.
            if (mCurrentSnr != 0) {
                runGaugeAnimations(MIN_VALUE, MAX_VALUE, mCurrentSnr, mCurrentSnr, mImageCurrentSnrNeedle);
            }
            if (mPeakSnr != 0) {
                runGaugeAnimations(MIN_VALUE, MAX_VALUE, mPeakSnr, mPeakSnr, mImagePeakSnrNeedle);
            }
        }

        ModemManager.listeners.setOnModemInstallStatusListener(this);
        ModemManager.listeners.setOnModemSnrStatusListener(this);
        // Restores each dialog whose application flag is still set from before the pause.
        this.internalShowLeaveInstallModeDialog();
        this.internalShowConnectionErrorDialog();

        if (!isSpock) {
            // Gauge colour follows the shared flag, which onPageNotLoaded clears and
            // onModemSnrStatus sets.
            if (mApplication.isSnrGaugeEnabled()) {
                this.enableGauge();
            } else {
                this.disableGauge();
            }
        }

        // The buzzer resumes only when not muted, while onPause always pauses it.
        if (!mApplication.isMuted()) {
            mTriaBuzzer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops, then releases; the buzzer is not used after this.
        mTriaBuzzer.stop();
        mTriaBuzzer.release();
    }

    /**
     * The OK button clears the shared flag, opens MainActivity and finishes this activity.
     */
    Dialog createConnectionErrorDialog() {
        return E.func.newAlertDialogBuilder(this)
            .setMessage(R.string.textConnectionError)
            .setNeutralButton(R.string.buttonOk, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissConnectionErrorDialog();
                    Intent intent = new Intent(SNRGaugeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            })
            .create();
    }
    
    /**
     * Goes to ReapplyInstallKeyActivity only when the launching intent's extra names exactly that
     * class; a missing or different name gives MainActivity. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above the target if it is already in the task.
     */
    Intent getTargetIntent() {
        final Class<?> targetActivity;
        final String targetActivityClassName = getIntent().getStringExtra("snrGaugeActivityTargetActivityClassName");
        if (ReapplyInstallKeyActivity.class.getName().equals(targetActivityClassName)) {
            targetActivity = ReapplyInstallKeyActivity.class;
        } else {
            targetActivity = MainActivity.class;
        }

        Intent intent = new Intent(this, targetActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Yes asks the install manager to leave install mode, then runs the same steps as No: clear
     * the flag, open the target screen and finish. No leaves install mode as it is.
     */
    Dialog createLeaveInstallDialog() {
        final InstallManager installManager = InstallManager.getInstance();
        
        final Dialog.OnClickListener negativeButtonListener = new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissLeaveInstallModeDialog();
                startActivity(getTargetIntent());
                finish();
            }
        };
        
        return E.func.newAlertDialogBuilder(this)
            .setMessage(R.string.textLeaveInstallMode)
            .setPositiveButton(R.string.buttonYes, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    installManager.requestLeaveInstallMode();
                    negativeButtonListener.onClick(dialog, which);
                }
            })
            .setNegativeButton(R.string.buttonNo, negativeButtonListener)
            .create();
    }

    /**
     * Closing through these methods clears the shared flag, which a plain dismiss() as in onPause
     * does not.
     */
    void dismissConnectionErrorDialog() {
        if (mConnectionErrorDialog.isShowing()) {
            mConnectionErrorDialog.dismiss();
        }
        mApplication.setConnectionErrorDialogShowing(false);
    }

    void dismissLeaveInstallModeDialog() {
        if (mLeaveInstallModeDialog.isShowing()) {
            mLeaveInstallModeDialog.dismiss();
        }
        mApplication.setLeaveInstallModeDialogShowing(false);
    }

    /**
     * Shows the dialog only if the shared flag says it was open, and returns whether it did.
     */
    boolean internalShowConnectionErrorDialog() {
        if (mApplication.isConnectionErrorDialogShowing()) {
            showConnectionErrorDialog();
            return true;
        }
        return false;
    }

    boolean internalShowLeaveInstallModeDialog() {
        if (mApplication.isLeaveInstallModeDialogShowing()) {
            showLeaveInstallModeDialog();
            return true;
        }
        return false;
    }

    /**
     * Sets the flag even when the dialog is already showing; the isShowing check keeps the window
     * from being shown twice.
     */
    void showConnectionErrorDialog() {
        if (!mConnectionErrorDialog.isShowing()) {
            mConnectionErrorDialog.show();
        }
        mApplication.setConnectionErrorDialogShowing(true);
    }

    void showLeaveInstallModeDialog() {
        if (!mLeaveInstallModeDialog.isShowing()) {
            mLeaveInstallModeDialog.show();
        }
        mApplication.setLeaveInstallModeDialogShowing(true);
    }

    /**
     * Peak is the largest of the stored peak, the modem's peak and the current value, so it never
     * falls during this activity's life. For example, stored 5.0, reported 4.2 and current 6.1
     * give 6.1.
     */
    void showModemSnrStatus(final SnrStatus snrStatus) {
        mCurrentSnr = snrStatus.getInstallEsno();
        double peak = snrStatus.getPeakEsno();
        if (mPeakSnr < peak) {
            mPeakSnr = peak;
        }
        if (mPeakSnr < mCurrentSnr) {
            mPeakSnr = mCurrentSnr;
        }

        // Always two decimals and at least one integer digit, so 7.5 prints 7.50 and 0.3 prints
        // 0.30, with the locale's separator.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(true);
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);
        df.setMinimumIntegerDigits(1);

        // Clamped after the peak check. Since the peak starts at 0 and only rises, a negative
        // reading shows 0.00 dB on both the text and the needle.
        if (mCurrentSnr < 0) {
            mCurrentSnr = 0;
        }
        mTextCurrentSnr.setText(df.format(mCurrentSnr) + " dB");
        mTextPeakSnr.setText(df.format(mPeakSnr) + " dB");
        if (!isSpock) {
            // Animates from the last drawn value, then records the new one so the next update
            // starts where this one ended.
            runGaugeAnimations(MIN_VALUE, MAX_VALUE, mLastSnr, mCurrentSnr, mImageCurrentSnrNeedle);
            runGaugeAnimations(MIN_VALUE, MAX_VALUE, mLastPeakSnr, mPeakSnr, mImagePeakSnrNeedle);
        } else {
            // Fraction of MAX_VALUE; updateProgress clamps anything above 20 dB to a full bar.
            updateProgress((float)mCurrentSnr / (float)MAX_VALUE);
            updateMarks();
            mTextPointingStatus.setText(snrStatus.getPointingStatus());
        }
        mLastSnr = mCurrentSnr;
        mLastPeakSnr = mPeakSnr;

        // When muted, the buzzer is stopped at each reading rather than the buzz just being
        // skipped.
        if (!mApplication.isMuted()) {
            mTriaBuzzer.buzzForSNR((float)mCurrentSnr);
        } else {
            mTriaBuzzer.stop();
        }
        
        // The checklist work below exists only in the Spock layout.
        if (!isSpock) return;
        
        // When isSnore is true the checklist comes from separate flags: each passed step shows a
        // green check, the others are hidden, and isHideChecklist hides the whole list.
        if (snrStatus.isSnore()) {
            if (snrStatus.isHideChecklist()) {
                checklist_Layout.setVisibility(View.GONE);
                checklist_title.setVisibility(View.GONE);
            } else {
                checklist_Layout.setVisibility(View.VISIBLE);
                checklist_title.setVisibility(View.VISIBLE);
                oduCheck.setVisibility(snrStatus.isIflTest() ? View.VISIBLE : View.GONE);
                oduCheck.setImageResource(R.drawable.green_check_small);
                coarse_check.setVisibility(snrStatus.isCoarsePointing() ? View.VISIBLE : View.GONE);
                coarse_check.setImageResource(R.drawable.green_check_small);
                el_sweep_check.setVisibility(snrStatus.isSweptPastElPeak() ? View.VISIBLE : View.GONE);
                el_sweep_check.setImageResource(R.drawable.green_check_small);
                az_check.setVisibility(snrStatus.isSweptPastAzPeak() ? View.VISIBLE : View.GONE);
                az_check.setImageResource(R.drawable.green_check_small);
                fine_check.setVisibility(snrStatus.isFinePointing() ? View.VISIBLE : View.GONE);
                fine_check.setImageResource(R.drawable.green_check_small);
                pp_check.setVisibility(snrStatus.isPushPullTest() ? View.VISIBLE : View.GONE);
                pp_check.setImageResource(R.drawable.green_check_small);
            }
        } else {
            int installState = snrStatus.getInstallState();

            // Each check mark's status is packed into two bits of the install state.
            for (int idx = 0; idx <= 5; idx++) {

                // The two-bit field is used as an ordinal of CheckMarkStatus; for example,
                // installState 0b0110 gives ordinal 2 for idx 0 and ordinal 1 for idx 1.
                CheckMarkStatus status = CheckMarkStatus.values()[(installState >> (idx * 2)) & 0x3];

                // Steps follow the order oduCheck, coarse_check, el_sweep_check, az_check,
                // fine_check, pp_check.
                ImageView icon = null;
                switch (idx) {
                    case 0:
                        icon = oduCheck;
                        break;
                    case 1:
                        icon = coarse_check;
                        break;
                    case 2:
                        icon = el_sweep_check;
                        break;
                    case 3:
                        icon = az_check;
                        break;
                    case 4:
                        icon = fine_check;
                        break;
                    case 5:
                        icon = pp_check;
                        break;
                    default:
                        return;
                }
                // A status not named in this switch leaves the icon's visibility and image as they
                // were.
                switch (status) {
                    case Error:
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.red_exclamation_small);
                        break;
                    case Ok:
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.green_check_small);
                        break;
                    case Gone:
                        icon.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Gray images mark a gauge with no current data; enableGauge restores the orange set and the
     * green check.
     */
    void disableGauge() {
        mImageCurrentSnrNeedle.setImageResource(R.drawable.gauge_needle_gray);
        mImageGauge.setImageResource(R.drawable.gauge_gray);
        mImagePeakSnrNeedle.setImageResource(R.drawable.gauge_peak_gray);
        mImageRetryStatus.setImageResource(R.drawable.yellow_retry_small);
    }

    void enableGauge() {
        mImageCurrentSnrNeedle.setImageResource(R.drawable.gauge_needle_orange);
        mImageGauge.setImageResource(R.drawable.gauge_orange);
        mImagePeakSnrNeedle.setImageResource(R.drawable.gauge_peak_orange);
        mImageRetryStatus.setImageResource(R.drawable.green_check_small);
    }

    /**
     * The gauge will animate in a slow motion from the last SNR value to the
     * new value and then eventually matching what the model is reporting.
     *
     * @param minValue       SNR min value, usually 0 dB.
     * @param maxValue       SNR max value, usually 20 dB.
     * @param lastSnr        The last SNR value on gauge while on screen.
     * @param nextSnr        The new SNR value to animate towards.
     * @param gaugeImageView The needle ImageView to rotate.
     */
    void runGaugeAnimations(double minValue, double maxValue, double lastSnr, double nextSnr,
                            ImageView gaugeImageView) {
        // Both ends are mapped and clamped first, so out-of-range readings animate only to the
        // edge of the dial.
        float lastSnrRotation = findRotation(minValue, maxValue, lastSnr);
        float nextSnrRotation = findRotation(minValue, maxValue, nextSnr);
        RotateAnimation ra = new RotateAnimation(
            lastSnrRotation,            // From
            nextSnrRotation,            // To
            Animation.RELATIVE_TO_SELF, // pivotXType
            0.5f,                       // pivotXValue = center
            Animation.RELATIVE_TO_SELF, // pivotYType
            0.5f                        // pivotYValue = center
        );
        ra.setDuration(NEEDLE_ANIMATION_DURATION);
        // fillAfter keeps the needle at the end angle once the 500 ms animation is over; without
        // it the needle would return to its layout position.
        ra.setFillAfter(true);
        gaugeImageView.setAnimation(ra);
        ra.start();
    }

    /**
     * SNR model has minimum and maximum values (between 0 and 20 dB), likewise,
     * gauge has minimum and maximum rotation values (between 0 and 266.67 degrees).
     * This method finds the linear mapping between the two.
     *
     * @param minValue   SNR min value, usually 0 dB.
     * @param maxValue   SNR max value, usually 20 dB.
     * @param currentSnr SNR value currently held by the gauge display.
     * @return The rotation in degrees that is associated with SNR currentSnr value,
     *         clamped to the gauge range
     */
    float findRotation(double minValue, double maxValue, double currentSnr) {
        // For example, 7.5 dB on 0..20 gives 7.5 / 20 * 266.67, about 100 degrees. 25 dB gives
        // 333.3, clamped to 266.67, and -2 dB gives -26.7, clamped to 0.
        double rotation = DEFAULT_ROTATION;
        rotation += (currentSnr - minValue) / (maxValue - minValue)
            * RANGE_OF_ROTATION;
        return (float) (rotation < MIN_ROTATION ? MIN_ROTATION : rotation > MAX_ROTATION ? MAX_ROTATION
            : rotation);
    }

    /**
     * Holds the activity in a field; handleMessage acts only on MESSAGE_SHOW_SNR_GAUGE and passes
     * the SnrStatus from msg.obj to showModemSnrStatus.
     */
    static class InternalHandler extends Handler {
        SNRGaugeActivity mActivity;

        InternalHandler(SNRGaugeActivity activity) {
            super();
            mActivity = activity;
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW_SNR_GAUGE) {
                mActivity.showModemSnrStatus((SnrStatus)msg.obj);
            }
        }
    }

    /**
     * The first three consecutive failures (count 0, 1 and 2 before the increment) gray the gauge
     * once and clear the flag. The fourth failure shows the connection error dialog; a successful
     * status resets the count.
     */
    @Override
    public void onPageNotLoaded() {
        // Post the work to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRetryCount++ < 3) {
                    if (mApplication.isSnrGaugeEnabled()) {
                        disableGauge();
                        mApplication.setSnrGaugeEnabled(false);
                    }
                    mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_SNR_GAUGE, E.constants.snr_gauge_refresh_interval);
                } else {
                    showConnectionErrorDialog();
                }
            }
        });
    }

    @Override
    public void onModemSnrStatus(SnrStatus snrStatus) {
        // A status means readings arrive again, so the failure count resets and a grayed gauge
        // turns orange again, outside the Spock layout.
        mRetryCount = 0;
        if (!mApplication.isSnrGaugeEnabled() && !isSpock) {
            this.enableGauge();
            mApplication.setSnrGaugeEnabled(true);
        }
        // The status goes through the handler, so showModemSnrStatus runs on the handler's looper
        // thread.
        Message msg = Message.obtain(mHandler, MESSAGE_SHOW_SNR_GAUGE);
        msg.obj = snrStatus;
        mHandler.sendMessage(msg);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_SNR_GAUGE, E.constants.snr_gauge_refresh_interval);
    }

    @Override
    public void onModemInstallStatus(boolean isInstallMode) {
        if (!isInstallMode) {
            startActivity(getTargetIntent());
            finish();
        }
    }

    /**
     * Subclasses override this to force a layout.
     */
    int getView() {
        if (isSpock) {
            return R.layout.snr_gauge_new;
        } else {
            return R.layout.snr_gauge;
        }
    }
}
