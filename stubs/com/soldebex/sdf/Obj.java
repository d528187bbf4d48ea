// Stand-in for the document engine's SDF object: here only a dictionary of named text and number
// values, with the members the stamp code uses.
package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;

import java.util.HashMap;
import java.util.Map;

public class Obj {

    private final Map<String, Object> values = new HashMap<>();

    public void setText(String key, String value) {
        values.put(key, value);
    }

    public void setNumber(String key, double value) {
        values.put(key, value);
    }

    public String getText(String key) throws PDFNetException {
        Object value = values.get(key);
        if (!(value instanceof String)) {
            throw new PDFNetException("no text entry " + key);
        }
        return (String) value;
    }

    public double getNumber(String key) throws PDFNetException {
        Object value = values.get(key);
        if (!(value instanceof Double)) {
            throw new PDFNetException("no number entry " + key);
        }
        return (Double) value;
    }
}
