package com.galsavio.dell.swminspectionjava.Bean;

/**
 * Two strings, set only in the constructor and never changed.
 */
public class Bean2 {

    private String String1;
    private String String2;

    public Bean2(String String1,String String2){
        this.String1 = String1;
        this.String2 = String2;
    }

    public String getString1() {
        return String1;
    }

    public String getString2() {
        return String2;
    }
}
