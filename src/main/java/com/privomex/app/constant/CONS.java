/*
 * Defines a camera permission request code and the error codes, and maps each error code to the
 * string resource shown for it. The leading digit groups codes by form: 2xxxx for registration,
 * 3xxxx for login, then 4xxxx to 9xxxx for username, email, password, phone, billing and shipping
 * updates. Within each group xxx01 marks an empty field and higher numbers mark other failures.
 */
package com.privomex.app.constant;

import com.privomex.app.R;

import java.util.HashMap;

public class CONS {

    /**
     * This is the only final field here, so unlike the error codes it is a constant expression
     * that can serve as a switch case label.
     */
    public static final int CAMERA_PERMISSION = 10000;

    public static int ERROR_REGISTER_EMAIL_EMPTY = 20001;
    public static int ERROR_REGISTER_PASSWORD_EMPTY = 20002;
    public static int ERROR_REGISTER_PASSWORD_NOT_SAME = 20003;
    public static int ERROR_REGISTER_EMAIL_USED = 20004;

    public static int ERROR_LOGIN_EMAIL_EMPTY = 30001;
    public static int ERROR_LOGIN_PASSWORD_EMPTY = 30002;
    public static int ERROR_LOGIN_EMAIL_NOT_FOUND = 30003;
    public static int ERROR_LOGIN_EMAIL_PASSWORD_NOT_MATCH = 30004;

    public static int ERROR_USERNAME_EMPTY = 40001;
    public static int ERROR_USERNAME_UPDATED_FAIL = 40002;

    public static int ERROR_EMAIL_EMPTY = 50001;
    public static int ERROR_EMAIL_UPDATED_FAIL = 50002;

    public static int ERROR_PASSWORD_EMPTY = 60001;
    public static int ERROR_PASSWORD_UPDATED_FAIL = 60002;

    public static int ERROR_PHONE_EMPTY = 70001;
    public static int ERROR_PHONE_UPDATED_FAIL = 70002;

    public static int ERROR_BILLING_EMPTY = 80001;
    public static int ERROR_BILLING_UPDATED_FAIL = 80002;

    public static int ERROR_SHIPPING_EMPTY = 90001;
    public static int ERROR_SHIPPING_UPDATED_FAIL = 90002;

    /**
     * Several codes share a message; for example, 20001, 30001 and 50001 all map to
     * error_email_empty. Keys are taken from the field values when the class loads, so reassigning
     * a field later leaves its key unchanged.
     */
    public static HashMap<Integer, Integer> ERRORMSGS = new HashMap<Integer, Integer>() {{
        put(ERROR_REGISTER_EMAIL_EMPTY, R.string.error_email_empty);
        put(ERROR_REGISTER_PASSWORD_EMPTY, R.string.error_password_empty);
        put(ERROR_REGISTER_PASSWORD_NOT_SAME, R.string.error_password_not_same);
        put(ERROR_REGISTER_EMAIL_USED, R.string.error_email_used);

        put(ERROR_LOGIN_EMAIL_EMPTY, R.string.error_email_empty);
        put(ERROR_LOGIN_PASSWORD_EMPTY, R.string.error_password_empty);
        put(ERROR_LOGIN_EMAIL_NOT_FOUND, R.string.error_email_not_found);
        put(ERROR_LOGIN_EMAIL_PASSWORD_NOT_MATCH, R.string.error_email_password_not_match);

        put(ERROR_USERNAME_EMPTY, R.string.error_username_empty);
        put(ERROR_USERNAME_UPDATED_FAIL, R.string.error_update_username_fail);

        put(ERROR_EMAIL_EMPTY, R.string.error_email_empty);
        put(ERROR_EMAIL_UPDATED_FAIL, R.string.error_email_update_fail);

        put(ERROR_PASSWORD_EMPTY, R.string.error_password_empty);
        put(ERROR_PASSWORD_UPDATED_FAIL, R.string.error_update_password_fail);

        put(ERROR_PHONE_EMPTY, R.string.error_phone_empty);
        put(ERROR_PHONE_UPDATED_FAIL, R.string.error_update_phone_fail);

        put(ERROR_BILLING_EMPTY, R.string.error_billing_empty);
        put(ERROR_BILLING_UPDATED_FAIL, R.string.error_update_billing_fail);

        put(ERROR_SHIPPING_EMPTY, R.string.error_shipping_empty);
        put(ERROR_SHIPPING_UPDATED_FAIL, R.string.error_update_shipping_fail);
    }};


}
