package d.g.b.a0;

import com.soldebex.sdf.Obj;

/**
 * Told which rubber stamp the user picked.
 */
public interface RubberStampSelectionListener {

    /** stampObj holds the picked stamp's definition (null if it could not be read). */
    void onRubberStampSelected(Obj stampObj);
}
