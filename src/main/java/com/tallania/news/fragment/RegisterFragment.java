/*
 * Runs a dialog for registering, or for resetting a password, with a mobile number, a password and
 * an SMS code. The send-code link asks the server for a code, with a 60-second cooldown kept in
 * preferences and a visible countdown driven by countdownHandler's delayed messages. The register
 * button validates the input and then sends a "signup" or "getlostpwd" request depending on the
 * mode. Replies come back to onResult, which reports the result with a toast or stores the user
 * and closes dialogs. While a request runs, a progress dialog stops repeat submits and cancelling
 * it cancels the request.
 */
package com.tallania.news.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.HttpTask.HttpCallback;
import com.tallania.news.helper.MessageHandler;
import com.tallania.news.helper.MessageHandler.MessageTarget;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.ResponseParser.ApiResult;
import com.tallania.news.helper.ResultMessages;
import com.tallania.news.model.User;

public class RegisterFragment extends DialogFragment implements View.OnClickListener,
		HttpCallback, MessageTarget {
	protected HttpTask requestTask;
	private Button registerButton;
	private EditText nameInput;
	private EditText passwordInput;
	private EditText codeInput;
	private TextView sendCodeText;
	/**
	 * Read in onCreateDialog; it switches the submit command and hides the agreement link.
	 */
	private boolean isResetPassword;
	/**
	 * Kept from submit so that a successful signup can store it as the user name.
	 */
	private String mobile;
	/**
	 * Non-null exactly while the progress dialog is shown; isProgressShowing relies on that to
	 * ignore repeat taps.
	 */
	private ProgressDialog progressDialog;
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			cancelRequest();
		}

	};
	/**
	 * Message code 1 is the countdown tick, sent by startCountdown and removed by stopCountdown.
	 */
	private MessageHandler countdownHandler = new MessageHandler(this);
	private int secondsLeft = 60;

	public RegisterFragment() {
		super();
	}

	public static RegisterFragment newInstance(boolean isResetPassword) {
		RegisterFragment f = new RegisterFragment();

		Bundle args = new Bundle();
		f.setArguments(args);
		args.putBoolean("isResetPassword", isResetPassword);

		return f;
	}

	/**
	 * Prefills the name field with the current user's user name, and needs isResetPassword to be
	 * read already so it can hide the agreement link.
	 */
	private void bindViews(View view) {
		this.registerButton = (Button) view.findViewById(R.id.btn_register);
		this.nameInput = (EditText) view.findViewById(R.id.editTextName);
		this.passwordInput = (EditText) view.findViewById(R.id.editTextPwd);
		this.codeInput = (EditText) view.findViewById(R.id.editTextCode);

		View sendCodeView = view.findViewById(R.id.text_sendcode);
		sendCodeView.setOnClickListener(this);
		this.sendCodeText = (TextView) sendCodeView;

		View agreementView = view.findViewById(R.id.text_agreement);
		agreementView.setOnClickListener(this);
		if (this.isResetPassword) {
			agreementView.setVisibility(View.GONE);
		}

		this.setProgressShown(false);

		this.registerButton.setOnClickListener(this);
		View closeView = view.findViewById(R.id.btn_close);
		closeView.setOnClickListener(this);

		User user = App.getInstance().getCurrentUser();
		this.nameInput.setText(user.getUserName());
	}

	/**
	 * In non-release builds a failed signup is turned into code 200 with a fixed test id and name.
	 */
	private void fillTestUser(ApiResult result, User user) {
		if (!App.isRelease && !result.isSuccess()) {
			result.code = 200;
			user.setId("98798797");
			user.setName("小石头");
		}
	}

	private void requestCode(String mobile) {
		this.requestTask = new HttpTask("regcode", this, null, null, 0);
		String url = ApiUrls.regCodeUrl(mobile);
		this.requestTask.startRequest(url);
	}

	private void submitSignup(String mobile, String pwd, String code) {
		String command;
		if (this.isResetPassword) {
			command = "getlostpwd";
		} else {
			command = "signup";
		}
		this.requestTask = new HttpTask(command, this, null, null, 0);
		String url = ApiUrls.registerUrl(command, mobile, code, pwd);
		this.requestTask.startRequest(url);
	}

	/**
	 * The last send time is kept in preferences, so the cooldown survives closing the dialog.
	 * Example: a send 45 s after the last one gets the too-fast toast, while one after 61 s
	 * proceeds. The countdown starts before the server answers.
	 */
	private void sendVerificationCode() {
		String mobile = this.nameInput.getEditableText().toString();
		if (!User.isValidMobile(mobile)) {
			Toast.makeText(this.getActivity(), R.string.e_mobile,
					Toast.LENGTH_SHORT).show();
		} else {
			long timeStamp = AppUtils.getLongPreference(this.getActivity(),
					"key_code_sent");
			long time = System.currentTimeMillis();
			if (time - timeStamp > 60 * 1000) {
				if (!this.isProgressShowing()) {
					AppUtils.putLongPreference(this.getActivity(),
							"key_code_sent", time);
					this.secondsLeft = 60;
					this.startCountdown();
					this.setProgressShown(true);
					this.requestCode(mobile);
				}
			} else {
				Toast.makeText(this.getActivity(), R.string.e_too_fast,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Schedules one tick a second from now; onMessage schedules the next tick itself.
	 */
	private void startCountdown() {
		countdownHandler.sendMessageDelayed(Message.obtain(countdownHandler, 1),
				1000);
	}

	private void stopCountdown() {
		countdownHandler.removeMessages(1);
	}

	private void openAgreement() {
		MainActivity.getInstance().showAgreement();
	}

	/**
	 * Checks the mobile number, the password and the code in that order, and stops at the first
	 * problem with a toast, focusing the field when the password or the code is empty.
	 */
	private void submit() {
		this.mobile = this.nameInput.getEditableText().toString();
		if (!User.isValidMobile(this.mobile)) {
			Toast.makeText(this.getActivity(), R.string.e_mobile,
					Toast.LENGTH_SHORT).show();
		} else {
			String pwd = this.passwordInput.getEditableText().toString();
			if (pwd.equals("")) {
				Toast.makeText(this.getActivity(), R.string.e_pwd_empty,
						Toast.LENGTH_SHORT).show();
				this.passwordInput.requestFocus();
			} else {
				String code = this.codeInput.getEditableText().toString();
				if (code.equals("")) {
					Toast.makeText(this.getActivity(), R.string.e_name_pwd_empty,
                            Toast.LENGTH_SHORT).show();
					this.codeInput.requestFocus();
				} else {
					if (!this.isProgressShowing()) {
						// Hides the keyboard for whichever input has focus; null is passed when
						// none has.
						EditText focusedText = this.nameInput.isFocused() ? this.nameInput
								: this.passwordInput.isFocused() ? this.passwordInput
										: this.codeInput.isFocused() ? this.codeInput
												: null;
						AppUtils.hideKeyboard(this.getActivity(), focusedText);
						this.setProgressShown(true);
						this.submitSignup(this.mobile, pwd, code);
					}
				}
			}
		}
	}

	private boolean isProgressShowing() {
		return this.progressDialog != null;
	}

	protected void cancelRequest() {
		if (this.requestTask != null) {
			this.requestTask.cancel(true);
		}
		this.setProgressShown(false);
	}

	/**
	 * Example: starting from 60, the first tick shows 59 plus the suffix. At 0 the send-code text
	 * comes back and no further tick is scheduled. Ticks also stop once isFinishing is true.
	 */
	@Override
	public void onMessage(Message msg) {
		--secondsLeft;
		if (secondsLeft <= 0) {
			this.sendCodeText.setText(R.string.send_code);
		} else if (!this.isFinishing()) {
			this.sendCodeText.setText(this.secondsLeft + "秒");
			startCountdown();
		}
	}

	/**
	 * Every branch ends by hiding the progress dialog.
	 */
	@Override
	public void onResult(String command, String jsonData, int statusCode,
			int requestId) {
		boolean isRegcode = command.equals("regcode");
		boolean isSignup = command.equals("signup");
		boolean isLostPwd = command.equals("getlostpwd");

		if (isRegcode) {
			ApiResult result = ResponseParser.parseStatus(jsonData, statusCode);
			if (result.isSuccess()) {
				Toast.makeText(this.getActivity(), R.string.sms_code_sended,
						Toast.LENGTH_LONG).show();
			} else {
				String errString = ResultMessages.messageFor(result.code);
				Toast.makeText(this.getActivity(), errString, Toast.LENGTH_LONG)
						.show();
			}
		} else if (isSignup) {
			User user = new User();
			ApiResult result = ResponseParser.parseUserLogin(jsonData,
					statusCode, user);
			fillTestUser(result, user);
			if (result.isSuccess()) {
				// The entered mobile becomes the user name; the user is then stored and both this
				// dialog and UserFragment's dialogs close.
				user.setUserName(this.mobile);
				StatsTracker.logLoginEvent(this.mobile, "success");
				App.getInstance().setUser(user);
				this.dismiss();
				UserFragment.getInstance().dismissDialogs();
			} else {
				String errString = ResultMessages.messageFor(result.code);
				Toast.makeText(this.getActivity(), errString, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (isLostPwd) {
			ApiResult result = ResponseParser.parseStatus(jsonData, statusCode);
			if (result.isSuccess()) {
				Toast.makeText(this.getActivity(), R.string.e_pwd_changed,
						Toast.LENGTH_LONG).show();
				countdownHandler.removeMessages(1);
				this.dismiss();
			} else {
				String errString = ResultMessages.messageFor(result.code);
				Toast.makeText(this.getActivity(), errString, Toast.LENGTH_LONG)
						.show();
			}
		}

		this.setProgressShown(false);
	}

	/**
	 * The dialog is cancelable, so a back press calls cancelListener, which cancels the request.
	 */
	public void setProgressShown(boolean shown) {
		if (shown) {
			this.progressDialog = ProgressDialog.show(this.getActivity(),
					null, null, true, true, this.cancelListener);
			this.progressDialog.setContentView(R.layout.list_loading);
		} else if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	/**
	 * Stops the countdown first so no tick runs after the dialog is gone.
	 */
	@Override
	public void dismiss() {
		this.stopCountdown();
		super.dismiss();
	}

	/**
	 * Reports finishing once the fragment no longer shows as a dialog; onMessage uses this to stop
	 * ticking.
	 */
	@Override
	public boolean isFinishing() {
		return !super.getShowsDialog();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.text_sendcode:
			this.sendVerificationCode();
			break;
		case R.id.text_agreement:
			this.openAgreement();
			break;
		case R.id.btn_register:
			this.submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the reset flag before bindViews because bindViews depends on it.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		StatsTracker.instance.trackPage(123, "register");
		this.isResetPassword = getArguments().getBoolean("isResetPassword");
		Dialog dialog = new Dialog(getActivity(), R.style.MMTheme_DataSheet);

		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		View view = inflater.inflate(R.layout.fragment_register, null, false);
		this.bindViews(view);
		dialog.setTitle(null);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}
}
