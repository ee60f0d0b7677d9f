/*
 * Holds five string values set and read through plain accessors, with no JSON mapping and no link
 * between the values.
 */
package com.dalverix.studybuddy.student.model;

/**
 * Every field starts null and stays so until its setter runs; no setter checks its argument.
 */
public class TextFields {
    private String firstValue;
    private String secondValue;
    private String thirdValue;

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    /**
     * Declared after the first three accessors, but these two fields behave the same as the first
     * three.
     */
    private String fourthValue;
    private String fifthValue;

    public String getFourthValue() {
        return fourthValue;
    }

    public void setFourthValue(String fourthValue) {
        this.fourthValue = fourthValue;
    }

    public String getFifthValue() {
        return fifthValue;
    }

    public void setFifthValue(String fifthValue) {
        this.fifthValue = fifthValue;
    }
}
