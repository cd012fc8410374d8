package com.gartarel.common.model;

/**
 * A pair such as a permission's shown name and its Android name.
 */
public class namevalue {
    public final String name;
    public final String value;

    public namevalue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
