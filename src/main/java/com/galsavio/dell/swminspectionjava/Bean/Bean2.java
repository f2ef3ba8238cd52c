package com.galsavio.dell.swminspectionjava.Bean;

/**
 * An id and a name, set only in the constructor and never changed.
 */
public class Bean2 {

    private String id;
    private String name;

    public Bean2(String id,String name){
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
