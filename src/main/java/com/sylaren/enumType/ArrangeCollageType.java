/*
 * Names three loading states of a collage arrangement; getName returns each constant's own name as
 * a string.
 */
package com.sylaren.enumType;

public enum ArrangeCollageType {
    LOADING("LOADING"), LOADING_FAILED("LOADING_FAILED"), LOADING_SUCCESSED("LOADING_SUCCESSED"),
    ;

    private String mName;

    private ArrangeCollageType(String value) {
        this.mName = value;
    }

    public String getName() {
        return this.mName;
    }
}
