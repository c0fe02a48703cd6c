/*
 * Two HTTP status values: the standard 200 and the non-standard 903.
 */
package com.privomex.app.constant;

public class STATS {

    public static int HTTP_OK = 200;
    public static int HTTP_NO_HOST = 903;

}
