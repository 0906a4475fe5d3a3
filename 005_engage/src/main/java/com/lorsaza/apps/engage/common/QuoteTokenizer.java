package com.lorsaza.apps.engage.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text at a delimiter, except between double quotes; the quotes themselves are dropped.
 * For example, 1,"2,3",4 gives 1, 2,3 and 4.
 */
public class QuoteTokenizer {

    private String text;

    private char delimiter;

    public QuoteTokenizer(String text, char delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    /**
     * The tokens of the text; an empty text has none.
     */
    public List getRemainingAsList() {
        List list = new ArrayList();
        if (text.length() == 0) {
            return list;
        }
        StringBuffer token = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == delimiter && !quoted) {
                list.add(token.toString());
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        list.add(token.toString());
        return list;
    }
}
