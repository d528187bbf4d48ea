// Stand-in for the document engine's SDF object: here only a dictionary of named text and number
// values, with the members the stamp code uses, and a native object handle with the static calls on
// handles that the view's HTTP downloader uses. Plain for now: no object stands behind a handle, so
// a handle finds no entry and writes through a handle are dropped.
package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;

import java.util.HashMap;
import java.util.Map;

public class Obj {

    private final Map<String, Object> values = new HashMap<>();

    /** The engine's object handle, 0 for an object made here. */
    public long handle;
    /** The object that owns the handle's document, kept alive with it. */
    public Object refObj;

    public Obj() {
    }

    private Obj(long handle, Object refObj) {
        this.handle = handle;
        this.refObj = refObj;
    }

    /** Wraps an object handle; null for the handle 0. */
    public static Obj create(long handle, Object refObj) {
        return handle == 0L ? null : new Obj(handle, refObj);
    }

    /** Returns the handle of the dictionary entry under the key, 0 when there is none. */
    public static long FindObj(long dict, String key) {
        return 0L;
    }

    public static void PutString(long dict, String key, String value) {
    }

    public static void PutString(long dict, String key, byte[] value) {
    }

    public static void PutNumber(long dict, String key, double value) {
    }

    /** Puts a new dictionary under the key; returns its handle. */
    public static long PutDict(long dict, String key) {
        return 0L;
    }

    public String getAsString() {
        return "";
    }

    /** The text of a name object. */
    public String getName() {
        return "";
    }

    public DictIterator getDictIterator() {
        return new DictIterator();
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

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
