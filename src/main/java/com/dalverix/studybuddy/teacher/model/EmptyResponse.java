/*
 * Has no fields, so Gson parses any JSON object into it and ignores every key.
 */
package com.dalverix.studybuddy.teacher.model;

public class EmptyResponse {
}
