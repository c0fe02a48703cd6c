/*
 * Holds the server endpoint URLs the app calls, grouped by area: account field updates,
 * registration and login, account fetch, basic mode configuration, mode management and history,
 * device permissions and checks, the blog list and the version lookup.
 */
package com.privomex.app.constant;

/**
 * Every field is public static but not final, so any code can reassign an endpoint while the app
 * runs.
 */
public class ADDR {

    public static String PHONE = "https://api.device-portal.example/client/client/update_phone";
    public static String EMAIL = "https://api.device-portal.example/client/client/update_email";
    public static String USERNAME = "https://api.device-portal.example/client/client/update_username";
    public static String PASSWORD = "https://api.device-portal.example/client/client/update_password";
    public static String BILLING = "https://api.device-portal.example/client/client/update_billing";
    public static String SHIPPING = "https://api.device-portal.example/client/client/update_shipping";

    /**
     * Registration, login and account fetch share the client path used by the update endpoints
     * above.
     */
    public static String REGISTER = "https://api.device-portal.example/client/client/add";
    public static String LOGIN = "https://api.device-portal.example/client/client/login";
    public static String ACCOUNT = "https://api.device-portal.example/client/client/get";

    public static String CONFIG_BASIC = "https://api.device-portal.example/config/config/get_basic_mode";

    public static String MODE_ADD = "https://api.device-portal.example/mode/mode/add";
    public static String MODE_EDIT = "https://api.device-portal.example/mode/mode/edit";
    public static String MODE_DELETE = "https://api.device-portal.example/mode/mode/delete";
    public static String MODE_LIST = "https://api.device-portal.example/mode/mode/get_list";
    public static String MODE_HISTORY_ADD = "https://api.device-portal.example/mode/mode/add_history";

    /**
     * The three permission endpoints list, request and update permissions per device, next to the
     * verification and device check calls.
     */
    public static String DEVICE_PERMISSION_LIST = "https://api.device-portal.example/device/permission/get_device_permissions";
    public static String DEVICE_PERMISSION_REQUEST = "https://api.device-portal.example/device/permission/request_device_permission";
    public static String DEVICE_PERMISSION_UPDATE = "https://api.device-portal.example/device/permission/update_device_permission";
    public static String VERIFICATION = "https://api.device-portal.example/verify/verify/verify_device";
    public static String DEVICE_CHECK = "https://api.device-portal.example/device/device/check_device";

    public static String BLOGS = "https://api.device-portal.example/blog/blog/get_list";

    public static String VERSION = "https://api.device-portal.example/version/version/get_version";
}
