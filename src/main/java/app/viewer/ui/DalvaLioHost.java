package app.viewer.ui;

import android.app.Dialog;
import android.content.Context;

import app.settings.DalvaLio;

/**
 * The style picker: edits one style and tells its listener about each pick. Whoever opens it
 * learns that it closed through its dismiss listener.
 */
public class DalvaLioHost extends Dialog {

    public final DalvaLio dalvaLio;
    public final DalvaLio.DalvaLioListener listener;

    public DalvaLioHost(Context context, DalvaLio dalvaLio, DalvaLio.DalvaLioListener listener) {
        super(context);
        this.dalvaLio = dalvaLio;
        this.listener = listener;
    }

    public DalvaLio getDalvaLio() {
        return dalvaLio;
    }

    /** A colour was picked. */
    public void setStrokeColor(int color) {
        dalvaLio.color = color;
        listener.onChangeAnnotStrokeColor(color);
    }

    /** The thickness slider moved; done is true once it is released. */
    public void setThickness(float thickness, boolean done) {
        dalvaLio.thickness = thickness;
        listener.onChangeAnnotThickness(thickness, done);
    }
}
