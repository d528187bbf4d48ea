package app.pdf.render;

import com.soldebex.sdf.Obj;

/** Conversion options held in the engine's options dictionary, handed to it by pointer. */
public class NativeConversionOptions extends ConversionOptions {
    public final Obj obj;

    public NativeConversionOptions(Obj obj) {
        // Keeps the given dictionary itself, not a copy.
        this.obj = obj;
    }
}
