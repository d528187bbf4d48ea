package d.g.b.n;

import app.settings.CustomStampAppearance;
import d.g.b.a0.RubberStampSelectionListener;
import d.g.b.a0.StampPickerController;

/**
 * Controller of the custom stamp picker: who gets the picked stamp, and the appearances (colours)
 * stamps are made with.
 */
public class CustomStampPresenter implements StampPickerController {

    /**
     * Told of each picked stamp; public and not final, so it can be replaced after construction.
     */
    public RubberStampSelectionListener rubberStampSelectionListener;
    /**
     * Stored as given; the array is not copied.
     */
    public CustomStampAppearance[] stampAppearances;

    public CustomStampPresenter(RubberStampSelectionListener rubberStampSelectionListener,
                                CustomStampAppearance[] stampAppearances) {
        this.rubberStampSelectionListener = rubberStampSelectionListener;
        this.stampAppearances = stampAppearances;
    }
}
