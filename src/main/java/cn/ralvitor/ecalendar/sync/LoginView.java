/*
 * Builds the email and password login form from an inflated layout and hands its root out through
 * getView rather than being a View itself. One TextWatcher serves both fields: it keeps the login
 * button disabled and dimmed until both trimmed fields are non-empty, and it posts message 4001 or
 * 4002 so that handlerMessage shows or hides the clear-account icon. A login click checks both
 * fields, hides the keyboard and passes the trimmed values to the LoginListener, which must be set
 * for anything to happen. The forgot-password link opens the email recovery screen with the typed
 * account.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EmailAutoCompleteTextView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class LoginView implements View.OnClickListener, HandlerUtils.MessageListener {
    private Activity activity;

    private View rootView;

    private EmailAutoCompleteTextView accountInput;
    private EditText passwordInput;
    private Button loginButton;

    private ImageView clearButton;
    private TextView forgetPasswordView;
    private TextView syncHintView;

    /**
     * Messages posted here come back to handlerMessage, since this object is passed in as the
     * listener.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    public LoginView(Activity activity) {
        this.activity = activity;
        // Inflated with no parent; the caller attaches the result obtained from getView.
        if (rootView == null)
            rootView = LayoutInflater.from(activity).inflate(R.layout.view_ssy_login, null);
        initViews();
    }

    private void initViews() {
        accountInput = (EmailAutoCompleteTextView) rootView.findViewById(R.id.autocompletetv_account);
        // The same watcher is added to the password field, so an edit in either field re-checks
        // the button state.
        accountInput.addTextChangedListener(textWatcher);
        accountInput.enableAutoComplete();
        accountInput.setupAdapter();

        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear_name);
        clearButton.setOnClickListener(this);
        // INVISIBLE keeps the icon's space in the layout while it is hidden.
        clearButton.setVisibility(View.INVISIBLE);

        passwordInput = (EditText) rootView.findViewById(R.id.edt_password);
        passwordInput.addTextChangedListener(textWatcher);

        forgetPasswordView = (TextView) rootView.findViewById(R.id.text_forget_password);
        forgetPasswordView.setOnClickListener(this);

        syncHintView = (TextView) rootView.findViewById(R.id.tv_login_2syn);
        syncHintView.setVisibility(View.GONE);

        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        // This must follow setOnClickListener, because registering a listener makes a view
        // clickable again; the button stays disabled until the watcher sees both fields filled.
        loginButton.setClickable(false);

        // setAlpha needs API 11; the watcher guards the same call with AppPaths.state instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loginButton.setAlpha(0.3f);

        // The first argument is 1 dip turned into pixels for the current screen.
        UiUtils.setRoundBackground(loginButton, UiUtils.dipToPx(activity, 1.0f), AppPaths.COLOR_ACCENT, AppPaths.COLOR_PRIMARY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_name:
                accountInput.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_login: {
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // The account is checked before the password, so only the first empty field gets
                // the error and the focus.
                if (TextUtils.isEmpty(account)) {
                    // The error text is wrapped in a black font tag before it is shown on the
                    // field.
                    accountInput.setError(Html.fromHtml("<font color=\"#000000\">" + activity.getResources().getString
                            (R.string.canNotNull) + "</font>"));
                    accountInput.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    passwordInput.setError(Html.fromHtml("<font color=\"#000000\">" + activity.getResources().getString
                            (R.string.canNotNull) + "</font>"));
                    passwordInput.requestFocus();
                } else {
                    UiUtils.hideKeyboard(passwordInput);
                    if (loginListener != null) {
                        loginListener.onLogin(account, password);
                    }
                }

                // Logged on every login click, including clicks that fail the empty-field checks.
                String cd2 = "-2.1.2";
                PeacockEventLogger.logEvent("click", -102, 15, 0, cd2, "");
            }
            break;
            case R.id.text_forget_password:
                // 跳转至邮箱方式找回密码页面
                Intent mIntentToReg = new Intent(activity, GetBackPswWithEmailActivity.class);
                // The extra key is spelled "uesrName"; the recovery screen has to read that exact
                // key.
                mIntentToReg.putExtra("uesrName", accountInput.getText().toString().trim());
                activity.startActivity(mIntentToReg);
                break;
            default:
                break;
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // Applies the visibility the watcher asked for once the handler delivers the message;
        // other message codes are ignored.
        switch (msg.what) {
            case 4001:
                clearButton.setVisibility(View.VISIBLE);
                break;
            case 4002:
                clearButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String account = accountInput.getText().toString().trim();
            // 4001: 显示清除按钮, 4002: 隐藏清除按钮
            if (!TextUtils.isEmpty(account))
                handler.sendEmptyMessage(4001);
            else
                handler.sendEmptyMessage(4002);

            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                loginButton.setClickable(false);
                if (AppPaths.state >= 11)
                    loginButton.setAlpha(0.3f);
            } else {
                loginButton.setClickable(true);
                if (AppPaths.state >= 11)
                    loginButton.setAlpha(1.0f);
            }
        }
    };


    /**
     * Zero or a negative count hides the hint; otherwise the count fills the login_to_syn format
     * string.
     */
    public void setSyncCount(int count) {
        if (count <= 0) {
            syncHintView.setVisibility(View.GONE);
        } else {
            syncHintView.setVisibility(View.VISIBLE);
            syncHintView.setText(activity.getString(R.string.login_to_syn, count));
        }
    }

    /**
     * An empty account changes nothing. setText also fires the watcher, which posts 4001, so the
     * clear icon ends up visible both ways.
     */
    public void fillAccount(String account, boolean focusPassword) {
        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            clearButton.setVisibility(View.VISIBLE);
            if (focusPassword) {
                UiUtils.showKeyboard(passwordInput);
            }
        }
    }

    public interface LoginListener {
        void onLogin(String account, String password);
    }

    private LoginListener loginListener;

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Only hides the soft keyboard attached to the account field.
     */
    public void focusAccountInput() {
        UiUtils.hideKeyboard(accountInput);
    }

    /**
     * Emptying the password makes the watcher disable the login button again.
     */
    public void clearPassword() {
        passwordInput.setText("");
        passwordInput.requestFocus();
    }

    public void onPageShown() {
        // Moves the cursor to the end of any account text, then logs a page view.
        accountInput.setSelection(accountInput.getText().toString().length());
        String cd2 = "";
        PeacockEventLogger.logEvent("page_view", -21, 15, 0, cd2, "");
    }
}
