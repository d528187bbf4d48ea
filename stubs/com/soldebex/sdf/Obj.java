// Stand-in for the document engine's SDF object: here only a dictionary of named text and number
// values, with the members the stamp code uses, and a native object handle with the static calls on
// handles that the view's HTTP downloader uses. Dictionaries made by an ObjSet get a handle, under
// which the static calls find them; an entry found through a handle is an object with its own
// handle (a value, a name, or a dictionary).
package com.soldebex.sdf;

import com.soldebex.common.PDFNetException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
        Obj known = byHandle(handle);
        if (known != null) {
            return known;
        }
        return handle == 0L ? null : new Obj(handle, refObj);
    }

    /** Returns the handle of the dictionary entry under the key, 0 when there is none. */
    public static long FindObj(long dict, String key) {
        Obj found = byHandle(dict);
        Object value = found == null ? null : found.values.get(key);
        if (value == null) {
            return 0L;
        }
        return value instanceof Obj ? ((Obj) value).handle : of(value).handle;
    }

    public static void PutString(long dict, String key, String value) {
        put(dict, key, value);
    }

    public static void PutString(long dict, String key, byte[] value) {
        put(dict, key, value);
    }

    public static void PutNumber(long dict, String key, double value) {
        put(dict, key, value);
    }

    /** Puts a new dictionary under the key; returns its handle. */
    public static long PutDict(long dict, String key) {
        Obj made = register(new Obj());
        put(dict, key, made);
        return made.handle;
    }

    /** The text of a string object (bytes read as Latin-1). */
    public String getAsString() {
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.ISO_8859_1) : String.valueOf(value);
    }

    /** The text of a name object. */
    public String getName() {
        return String.valueOf(value);
    }

    public DictIterator getDictIterator() {
        return new DictIterator(new ArrayList<>(values.entrySet()));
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

    private static final Map<Long, Obj> objects = new HashMap<>();
    private static long lastHandle;

    /** A value object (text, number, bytes or name), or null for a dictionary. */
    private Object value;

    /** Gives the object a handle under which the static calls find it. */
    static Obj register(Obj obj) {
        synchronized (objects) {
            obj.handle = ++lastHandle;
            objects.put(obj.handle, obj);
        }
        return obj;
    }

    /** A value object with its own handle. */
    static Obj of(Object value) {
        Obj obj = new Obj();
        obj.value = value;
        return register(obj);
    }

    private static Obj byHandle(long handle) {
        synchronized (objects) {
            return objects.get(handle);
        }
    }

    private static void put(long dict, String key, Object value) {
        Obj found = byHandle(dict);
        if (found != null) {
            found.values.put(key, value);
        }
    }

    /** The entry under the key as it was put (text, number, bytes or dictionary), or null. */
    public Object get(String key) {
        return values.get(key);
    }
}
