package com.gartarel.common.utility;

import com.gartarel.common.model.dic;

public class Utils {

    /**
     * Puts each dic's value in place of {key}: "a {x}" with x = "b" gives "a b".
     */
    public static String Format(String text, dic... values) {
        for (dic value : values) {
            text = text.replace("{" + value.key + "}", String.valueOf(value.value));
        }
        return text;
    }
}
