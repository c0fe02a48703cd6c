/*
 * Inflates the login layout and exposes its email and password fields and its skip and login
 * buttons as public fields. The host can then read input and attach listeners; the view adds no
 * behaviour of its own.
 */
package com.privomex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.privomex.app.R;

public class LoginView extends LinearLayout {

    private Context context;

    public EditText emailEditText;
    public EditText passwordEditText;
    public Button skipButton;
    public Button loginButton;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // The inflate must run before init, so that findViewById can find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_login, this, true);
        this.context = context;
        init();
    }

    private void init() {
        skipButton = findViewById(R.id.btn_skip);
        loginButton = findViewById(R.id.btn_login);
        emailEditText = findViewById(R.id.edit_email);
        passwordEditText = findViewById(R.id.edit_password);
    }

}
