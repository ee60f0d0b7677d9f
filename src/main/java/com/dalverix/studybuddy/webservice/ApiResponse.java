package com.dalverix.studybuddy.webservice;

public class ApiResponse {

    // These Variables Are Common For Every Response
    public int status;
    public String message;
    public String errorCode;
    public String rawBody;
    public Object result;
}
