package com.gartarel.common.model;

/**
 * A key and the value that Utils.Format puts in place of {key}.
 */
public class dic {
    public final String key;
    public final String value;

    public dic(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
