/*
 * Holds a relative endpoint path, typed as Object, as a constant.
 */
package com.dalverix.studybuddy.webservice;

public final class ApiPaths {

    public static final Object QUIZ_UPCOMING = "Quiz/Upcoming";
}
