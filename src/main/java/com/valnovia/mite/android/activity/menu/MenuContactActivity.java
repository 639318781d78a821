/*
 * Collects a feedback form with name, email, type and description, and sends it through
 * ModemManager. onCreate requests a feedback check. onResume registers this Activity as the check
 * and submit listener, and onPause removes both, so results reach it only between those calls.
 * doSubmit validates the form and submits it, and the callbacks open a success or failure dialog.
 * Each of the three dialogs mirrors its state in MitEApplication through its show and dismiss
 * methods, and onResume reopens any that were left open.
 */
package com.valnovia.mite.android.activity.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MainActivity;
import com.valnovia.mite.android.activity.MitEActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnCheckFeedbackListener;
import com.valnovia.mite.android.manager.support.OnSubmitFeedbackListener;
import com.valnovia.mite.android.model.FeedbackForm;

import java.util.LinkedList;
import java.util.List;

public class MenuContactActivity extends MitEActivity
implements OnCheckFeedbackListener, OnSubmitFeedbackListener {
	final static String TAG = MenuContactActivity.class.getName();

	/**
	 * Assigned in a field initializer, so the application instance is fetched when the Activity
	 * object is constructed, before onCreate runs.
	 */
	MitEApplication mApplication = MitEApplication.getInstance();

	AutoCompleteTextView mName;
	AutoCompleteTextView mEmail;
	Spinner mType;
	EditText mDescription;

	/**
	 * All three dialogs are created once in onCreate and reused. Their open state lives in the
	 * application, not in these fields, so it can be restored.
	 */
	Dialog mCannotSubmitFeedbackFormDialog;
	Dialog mCompleteMandatoryFieldsDialog;
	Dialog mSubmitFeedbackFormSuccessDialog;

	Button mSubmitButton;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.contact);

		this.mName = (AutoCompleteTextView) this.findViewById(R.id.name);
		this.mEmail = (AutoCompleteTextView) this.findViewById(R.id.email);

		this.mType = (Spinner) this.findViewById(R.id.type);
		// Spinner entries come from an array resource. The selected entry's text is what doSubmit
		// checks for emptiness and sends as the type.
		ArrayAdapter<CharSequence> adapterType = ArrayAdapter.createFromResource(
				this, R.array.spinnerContactFormTypes, android.R.layout.simple_spinner_item);
		adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		this.mType.setAdapter(adapterType);

		this.mDescription = (EditText) this.findViewById(R.id.description);

		this.mCannotSubmitFeedbackFormDialog = this.createCannotSubmitFeedbackFormDialog();
		this.mCompleteMandatoryFieldsDialog = this.createCompleteMandatoryFieldsDialog();
		this.mSubmitFeedbackFormSuccessDialog = this.createSubmitFeedbackFormSuccessDialog();

		this.mSubmitButton = (Button) this.findViewById(R.id.button);
		this.mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				MenuContactActivity.this.doSubmit();
			}
		});

		// The check is requested once per creation, while the listener is registered later, in
		// onResume. A false result opens the cannot-submit dialog, and a true one does nothing.
		ModemManager.requestCheckFeedback();
	}

	/**
	 * Empty fields are collected by label in the fixed order Type, Description. If any are
	 * missing, the mandatory-fields dialog lists them and nothing is sent. For example, a selected
	 * type with a blank description gives the list [Description]. Name and email are not checked
	 * and may be sent empty.
	 */
	void doSubmit () {
		String type = this.mType.getSelectedItem().toString();

		String description = this.mDescription.getText().toString();

		List<String> list = new LinkedList<String>();
		if (type.isEmpty()) {
			list.add("Type");
		}
		if (description.isEmpty()) {
			list.add("Description");
		}
		if (list.size() > 0) {
			// there are mandatory fields
			this.showCompleteMandatoryFieldsDialog(list);
			return;
		}

		FeedbackForm feedbackForm = new FeedbackForm();
		feedbackForm.setName(this.mName.getText().toString());
		feedbackForm.setEmail(this.mEmail.getText().toString());
		feedbackForm.setType(type);
		feedbackForm.setDescription(description);
		// The outcome comes back through onSubmitFeedback, which picks the success or failure
		// dialog.
		ModemManager.requestSubmitFeedback(feedbackForm);
	}

	Dialog createCannotSubmitFeedbackFormDialog () {
		// OK clears this dialog's flag, opens getErrorDialogIntent and finishes, so a failed check
		// or submit always leaves the form.
		return E.func.newAlertDialogBuilder(this)
				.setMessage(R.string.textCannotSubmitFeedbackForm)
				.setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MenuContactActivity.this.dismissCannotSubmitFeedbackFormDialog();

						Intent intent = MenuContactActivity.this.getErrorDialogIntent();
						MenuContactActivity.this.startActivity(intent);

						MenuContactActivity.this.finish();						
					}
				}).create();
	}
	Dialog createCompleteMandatoryFieldsDialog () {
		// The message set here is only the header. showCompleteMandatoryFieldsDialog replaces it
		// with the header plus the missing field names. OK only dismisses, so the form stays open
		// for editing.
		return E.func.newAlertDialogBuilder(this)
				.setMessage(this.getResources().getString(R.string.textCompleteMandatoryFields))
				.setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MenuContactActivity.this.dismissCompleteMandatoryFieldsDialog();
					}
				}).create();
	}
	Dialog createSubmitFeedbackFormSuccessDialog () {
		return E.func.newAlertDialogBuilder(this)
				.setMessage(R.string.textSubmitFeedbackFormSuccess)
				.setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MenuContactActivity.this.dismissSubmitFeedbackFormSuccessDialog();

						Intent intent = MenuContactActivity.this.getSuccessDialogIntent();
						MenuContactActivity.this.startActivity(intent);

						MenuContactActivity.this.finish();						
					}
				}).create();
	}

	/**
	 * This overrideable Intent will, by default, be sent to {@link MainActivity}
	 */
	public Intent getErrorDialogIntent () {
		// Subclasses can override this to change where the error dialog's OK button leads.
		return new Intent(this, MainActivity.class);
	}

	/**
	 * This overrideable Intent will, by default, be sent to {@link MainActivity}
	 */
	public Intent getSuccessDialogIntent () {
		return new Intent(this, MainActivity.class);
	}

	void dismissCannotSubmitFeedbackFormDialog () {
		if (this.mCannotSubmitFeedbackFormDialog.isShowing()) {
			this.mCannotSubmitFeedbackFormDialog.dismiss();
		}
		this.mApplication.setCannotSubmitFeedbackFormDialogShowing(false);
	}
	void dismissCompleteMandatoryFieldsDialog () {
		if (this.mCompleteMandatoryFieldsDialog.isShowing()) {
			this.mCompleteMandatoryFieldsDialog.dismiss();
		}
		// The stored list is reset to null rather than to false.
		// internalShowCompleteMandatoryFieldsDialog treats a null list and an empty one the same
		// and shows nothing.
		this.mApplication.setCompleteMandatoryFieldsDialog(null);
	}
	void dismissSubmitFeedbackFormSuccessDialog () {
		if (this.mSubmitFeedbackFormSuccessDialog.isShowing()) {
			this.mSubmitFeedbackFormSuccessDialog.dismiss();
		}
		this.mApplication.setSubmitFeedbackFormSuccessDialogShowing(false);
	}

	boolean internalShowCannotSubmitFeedbackFormDialog () {
		boolean shown = false;

		if (this.mApplication.isCannotSubmitFeedbackFormDialogShowing()) {
			this.showCannotSubmitFeedbackFormDialog();
			shown = true;
		}

		return shown;
	}
	/**
	 * Rebuilds the dialog from the list kept in the application, so the same missing field names
	 * reappear after a pause or recreation.
	 */
	boolean internalShowCompleteMandatoryFieldsDialog () {
		boolean shown = false;

		List<String> list = this.mApplication.getCompleteMandatoryFieldsDialog();
		if (null != list && list.size() > 0) {
			this.showCompleteMandatoryFieldsDialog(list);
			shown = true;
		}

		return shown;
	}
	boolean internalShowSubmitFeedbackFormSuccessDialog () {
		boolean shown = false;

		if (this.mApplication.isSubmitFeedbackFormSuccessDialogShowing()) {
			this.showSubmitFeedbackFormSuccessDialog();
			shown = true;
		}

		return shown;
	}

	void showCannotSubmitFeedbackFormDialog () {
		if (!this.mCannotSubmitFeedbackFormDialog.isShowing()) {
			this.mCannotSubmitFeedbackFormDialog.show();
		}
		this.mApplication.setCannotSubmitFeedbackFormDialogShowing(true);
	}
	void showCompleteMandatoryFieldsDialog (List<String> list) {
		if (!this.mCompleteMandatoryFieldsDialog.isShowing()) {
			// The message is rebuilt only when the dialog is not visible. For example, missing
			// Type and Description give the header followed by "\nType\nDescription".
			StringBuilder builder = new StringBuilder(this.getResources().getString(R.string.textCompleteMandatoryFields));
			for (String item : list) {
				builder.append("\n");
				builder.append(item);
			}
			((AlertDialog) this.mCompleteMandatoryFieldsDialog).setMessage(builder.toString());
			this.mCompleteMandatoryFieldsDialog.show();
		}
		// The list is stored on every call. A call made while the dialog is already showing
		// updates the stored list but leaves the visible message unchanged.
		this.mApplication.setCompleteMandatoryFieldsDialog(list);
	}
	void showSubmitFeedbackFormSuccessDialog () {
		if (!this.mSubmitFeedbackFormSuccessDialog.isShowing()) {
			this.mSubmitFeedbackFormSuccessDialog.show();
		}
		this.mApplication.setSubmitFeedbackFormSuccessDialogShowing(true);
	}

	@Override
	protected void onResume () {
		super.onResume();

		// These registrations are paired with the null assignments in onPause, so results are
		// delivered only while this screen is resumed.
		ModemManager.listeners.setOnCheckFeedbackListener(this);
		ModemManager.listeners.setOnSubmitFeedbackListener(this);

		// Each stored state is checked separately, so more than one dialog can be reopened on the
		// same resume.
		this.internalShowCannotSubmitFeedbackFormDialog();
		this.internalShowSubmitFeedbackFormSuccessDialog();
		this.internalShowCompleteMandatoryFieldsDialog();
	}

	@Override
	protected void onPause () {
		super.onPause();

		ModemManager.listeners.setOnCheckFeedbackListener(null);
		ModemManager.listeners.setOnSubmitFeedbackListener(null);

		// Only the windows are closed here. The application state is kept, so the next onResume
		// reopens whichever dialogs were open.
		if (this.mCannotSubmitFeedbackFormDialog.isShowing()) {
			this.mCannotSubmitFeedbackFormDialog.dismiss();
		}
		if (this.mCompleteMandatoryFieldsDialog.isShowing()) {
			this.mCompleteMandatoryFieldsDialog.dismiss();
		}
		if (this.mSubmitFeedbackFormSuccessDialog.isShowing()) {
			this.mSubmitFeedbackFormSuccessDialog.dismiss();
		}
	}

	/**
	 * @see com.valnovia.mite.android.manager.support.OnSubmitFeedbackListener#onSubmitFeedback(boolean)
	 */
	@Override
	public void onSubmitFeedback (boolean result) {
		// true opens the success dialog, and false opens the cannot-submit dialog. Both dialogs
		// end by leaving this screen.
		if (result) {
			this.showSubmitFeedbackFormSuccessDialog();
		} else {
			this.showCannotSubmitFeedbackFormDialog();
		}
	}

	/**
	 * @see com.valnovia.mite.android.manager.support.OnCheckFeedbackListener#onCheckFeedback(boolean)
	 */
	@Override
	public void onCheckFeedback (boolean result) {
		// Only a failed check acts. A successful one leaves the form usable.
		if (!result) {
			this.showCannotSubmitFeedbackFormDialog();
		}
	}
}
