/*
 * Shows a modal phone-and-password dialog and sends the pair to the login URL built by
 * PlayerConfig. Empty fields and a refused login leave the dialog open with a toast. A successful
 * reply is parsed into a User and stored through HttpUtils before the dialog closes and the
 * caller's callback runs, so the callback can already read the stored user id.
 */
package com.obnelor.learnenglish.activitys;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnelor.learnenglish.Bean.User;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

/**
 * Login dialog (phone and password). The server registers a phone on its first login; it replies
 * "1" on failure, else the User JSON, which is saved before the callback runs.
 */
public class LoginHelper {

    public interface LoginCallback {
        void onLoginSuccess();
    }

    /**
     * The activity the dialog, toasts and request are bound to.
     */
    private Activity activity;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds and shows the dialog at once; the callback fires at most once per successful login
     * and never on cancel or refusal.
     */
    public void showLogin(final LoginCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_login, null);
        final EditText phoneEdit = (EditText) view.findViewById(R.id.et_login_phone);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.et_login_password);

        // The positive button gets a null listener here; a listener given to the builder would
        // dismiss the dialog on every click, even a refused one.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("登录", null)
                .create();
        dialog.show();
        // Set after show() so that a refused or failed login keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                // The phone is trimmed but the password is sent exactly as typed, so a password of
                // spaces only still counts as filled in.
                if (phone.length() == 0 || password.length() == 0) {
                    Toast.makeText(activity, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                new HttpUtils().request(activity, PlayerConfig.getLoginUrl(phone, password), new HttpUtils.Callback() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply other than exactly "1" is taken as User JSON.
                        if (response.equals("1")) {
                            Toast.makeText(activity, "登录失败，请检查手机号和密码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        User user = new Gson().fromJson(response, User.class);
                        // Saved before the callback so a caller such as MyVip can read the new
                        // user id from HttpUtils.getUserInfo inside onLoginSuccess.
                        HttpUtils.saveUser(activity, user);
                        dialog.dismiss();
                        callback.onLoginSuccess();
                    }
                }, false);
            }
        });
    }
}
