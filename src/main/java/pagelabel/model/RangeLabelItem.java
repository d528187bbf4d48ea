/*
 * Range entry in the page label list; one constructor fills the label and range text, the other
 * the page bounds, and isRange reports true.
 */
package pagelabel.model;

public class RangeLabelItem implements PageLabelItem {

    public int position;
    public int count;
    public String range;
    public String label;
    public int fromPage;
    public int toPage;
    /** String id of the header text shown while the menu is being edited. */
    public int round;

    public RangeLabelItem(int position, String label, String range) {
        this.position = position;
        this.label = label;
        this.range = range;
    }

    /**
     * Leaves label and range null; only the numeric bounds are set.
     */
    public RangeLabelItem(int position, int fromPage, int toPage) {
        this.position = position;
        this.fromPage = fromPage;
        this.toPage = toPage;
    }

    @Override
    public boolean isRange() {
        return true;
    }
}
