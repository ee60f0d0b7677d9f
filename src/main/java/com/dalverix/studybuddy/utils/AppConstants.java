/*
 * Static values that the request code and the screens read by name. The product id has several
 * aliases, and all of them equal productId. The two flags are plain mutable statics shared by
 * every caller in the process.
 */
package com.dalverix.studybuddy.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Values shared by the request layer and the screens.
 */
public class AppConstants {

    /**
     * This app's product id on the server. It is sent as the login/sign-up "product" field, as
     * the product id of cart, order and subject calls, and as the x-product-key header, under the
     * names the callers use.
     */
    public static final int productId = 1;
    /**
     * Each alias copies productId at compile time, so changing productId changes them all.
     */
    public static final int product = productId;
    public static final int PRODUCT_ID = productId;
    public static final int APP_PRODUCT_ID = productId;
    public static final int productKey = productId;

    /**
     * Sent as the sign-up "registrationId": the kind of device the account is made from.
     */
    public static final String DEVICE_TYPE = "android";

    /**
     * Request codes of the evaluator's assessment list and student list screens.
     */
    public static final int ASSESSMENT_REQUEST = 201;
    /**
     * Differs from ASSESSMENT_REQUEST, so onActivityResult can tell which screen returned.
     */
    public static final int REQUEST_STUDENT_LIST = 202;

    /**
     * Grade ids the marketplace does not preselect: 57 is the CET standard, which opens
     * CetStartActivity instead of the pack list.
     */
    public static final List<String> excludedGradeIds = Arrays.asList("57");

    /**
     * Set once a forced logout (error code 2 or 3) has run, so later replies of the same kind only
     * log; a new login clears it.
     */
    public static boolean forceLogoutActive = false;

    /**
     * Cleared when the login screen shows.
     */
    public static boolean isActive = false;
}
