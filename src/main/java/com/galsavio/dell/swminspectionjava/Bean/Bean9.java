package com.galsavio.dell.swminspectionjava.Bean;

/**
 * Nine strings, set only in the constructor in argument order and never changed, with no null
 * checks. Each getter returns the argument in the same position. The adapters read String1,
 * String5, String6 and String7.
 */
public class Bean9 {

    private String String1;
    private String String2;
    private String String3;
    private String String4;

    private String String5;
    private String String6;
    private String String7;
    private String String8;
    private String String9;

    public Bean9(String String1, String String2, String String3,String String4,String String5,String String6,String String7,String String8,String String9){
        this.String1 = String1;
        this.String2 = String2;
        this.String3 = String3;
        this.String4 = String4;

        this.String5 = String5;
        this.String6 = String6;
        this.String7 = String7;
        this.String8 = String8;
        this.String9 = String9;
    }

    public String getString1() {
        return String1;
    }

    public String getString2() {
        return String2;
    }

    public String getString3() {
        return String3;
    }

    public String getString4() {
        return String4;
    }

    public String getString5() {
        return String5;
    }

    public String getString6() {
        return String6;
    }

    public String getString7() {
        return String7;
    }

    public String getString8() {
        return String8;
    }

    public String getString9() {
        return String9;
    }
}
