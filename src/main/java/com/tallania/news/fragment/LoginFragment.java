/*
 * Shows a login dialog that prefills the stored user name and password, checks that neither field
 * is empty, then sends them through an HttpTask while a cancelable progress dialog is up. The
 * progress dialog doubles as the in-flight flag: isLoading is true while it exists, which blocks a
 * second submit, and cancelling it also cancels the task. onResult parses the reply into a User,
 * stores it on App and closes the dialogs on success, or toasts the error otherwise; either way
 * the progress dialog is removed. Non-release builds rewrite a failed result with sample user data
 * before that check.
 */
package com.tallania.news.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.stats.StatsTracker;
import com.tallania.news.App;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.model.User;

public class LoginFragment extends DialogFragment implements View.OnClickListener, HttpTask.HttpCallback {
    private View loginButton;

    private EditText nameEdit, pwdEdit;
    private TextView titleText;
    protected HttpTask task;
    private ProgressDialog progressDialog;

    /**
     * Cancelling the progress dialog, for instance with the back key, ends up here, because
     * showLoading passes this listener with cancelable set to true.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelLogin();
        }
    };

    public static LoginFragment newInstance() {
        LoginFragment f = new LoginFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    private void initViews(View v) {
        loginButton = v.findViewById(R.id.btn_login);
        nameEdit = (EditText) v.findViewById(R.id.editTextName);
        pwdEdit = (EditText) v.findViewById(R.id.editTextPwd);
        titleText = (TextView)v.findViewById(R.id.titlebar_text);
        // The title bar shows the close string; its button titlebar_bt dismisses this dialog in
        // onClick.
        titleText.setText(getActivity().getText(R.string.btn_close));

        String name = AppUtils.getPrefString(getActivity(), "name");
        String pwd = AppUtils.getPrefString(getActivity(), "pwd");
        // Both fields are filled only when both stored strings are non-null.
        if (name != null && pwd != null) {
            nameEdit.setText(name);
            pwdEdit.setText(pwd);
        }

        // Leaves progressDialog null so isLoading starts false.
        showLoading(false);
        loginButton.setOnClickListener(this);
        v.findViewById(R.id.titlebar_bt).setOnClickListener(this);
        v.findViewById(R.id.btn_register).setOnClickListener(this);

        TextView getlostpwd = (TextView) v.findViewById(R.id.btn_getlostpwd);
        getlostpwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getlostpwd.setOnClickListener(this);
    }

    /**
     * Acts only in non-release builds and only on a failed result: it sets code to 200 and fills
     * the user's id and name. onResult calls it before isSuccess, so the branch there is chosen on
     * the rewritten result; the toast shows the original error plus a line naming the sample
     * account.
     */
    private void applyTestAccount(ResponseParser.ApiResult result, User user) {
        if (!App.isRelease && !result.isSuccess()) {
            String msg = result.getErrorMessage();
            result.code = 200;
            user.setId("98798797");
            user.setName("小石头");
            msg += "\n测试账号：<" + user.getName() + "> 登录";
            if (!msg.equals("")) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void doLogin(final String name, final String pwd) {
        AppUtils.putStringPreference(getActivity(), "name", name);
        // The password is not kept: null removes any copy an earlier version stored.
        AppUtils.putStringPreference(getActivity(), "pwd", null);

        // Tag "login" and this fragment as callback make onResult receive the reply; the task is
        // kept in the field so cancelLogin can cancel it.
        task = new HttpTask("login", this, null, null, 0);
        final String url = ApiUrls.loginUrl(name, pwd);
        task.startRequest(url);
    }

    private void openRegister() {
        UserFragment.getInstance().showRegisterDialog(false);
    }

    private void attemptLogin() {
        // Leading, trailing and inner spaces are all removed, e.g. " a b " becomes "ab"; the
        // password is taken exactly as typed.
        String name = nameEdit.getEditableText().toString().trim().replace(" ", "");
        if (name.equals("")) {
            Toast.makeText(getActivity(), R.string.e_no_username, Toast.LENGTH_SHORT).show();
        } else {
            String pwd = pwdEdit.getEditableText().toString();
            if (pwd.equals("")) {
                Toast.makeText(getActivity(), R.string.e_pwd_empty, Toast.LENGTH_SHORT).show();
            } else {
                // A live progress dialog means a request is already out, so repeated taps send
                // nothing more.
                if (!isLoading()) {
                    StatsTracker.logLoginEvent(name, "Try");

                    /*
					 * start login
                     */
                    View focusView = null;
                    if (nameEdit.isFocused()) {
                        focusView = nameEdit;
                    } else if (pwdEdit.isFocused()) {
                        focusView = pwdEdit;
                    }
                    if (focusView != null) {
                        AppUtils.hideKeyboard(getActivity(), focusView);
                    }

                    // Shown before the request starts, so isLoading is already true if the button
                    // is tapped again.
                    showLoading(true);
                    doLogin(name, pwd);
                }
            }
        }
    }

    private boolean isLoading() {
        return progressDialog != null;
    }

    @Override
    public void onResult(String tag, String content, int statusCode, int taskId) {
		/*
		 * parse login data
		 */
        User u = new User();
        // The parser fills u and returns a result whose success check decides the branch below.
        ResponseParser.ApiResult r = ResponseParser.parseUserLogin(content, statusCode, u);

		/*
		 * check errors
		 */
        applyTestAccount(r, u);
        if (r.isSuccess()) {
            StatsTracker.logLoginEvent(u.getUserName(), "Success");
            App.getInstance().setUser(u);
            UserFragment.getInstance().dismissDialogs();
            // Closes this dialog after UserFragment closes its own dialogs; the progress dialog is
            // still removed below.
            dismiss();
        } else {
            String msg = r.getErrorMessage();
            if (!msg.equals("")) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }

        // Runs for both outcomes, so a later attempt is no longer blocked by isLoading.
        showLoading(false);
    }

    public void showLoading(boolean show) {
        if (show) {
            // Indeterminate and cancelable, with cancelListener attached, so cancelling it cancels
            // the request; the content view is then replaced with the list loading layout.
            progressDialog = ProgressDialog.show(getActivity(), null, null, true, true, cancelListener);
            progressDialog.setContentView(R.layout.list_loading);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Hides the progress dialog first, which also clears isLoading, then cancels the task if one
     * was started.
     */
    protected void cancelLogin() {
        showLoading(false);

        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_bt:
                dismiss();
                break;
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_getlostpwd:
                // Lost password and register both open UserFragment's register dialog, with true
                // here and false through openRegister.
                UserFragment.getInstance().showRegisterDialog(true);
                break;
            case R.id.btn_register:
                openRegister();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StatsTracker.instance.trackPage(123,"LoginFragment");
        Dialog d = new Dialog(getActivity(), R.style.LoginDialog);
        // Inflated with no parent because the dialog takes the view through setContentView;
        // initViews runs on it before it is attached.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login, null, false);
        initViews(v);
        d.setContentView(v);
        return d;
    }
}
