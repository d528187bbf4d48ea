package pagelabel.model;

/**
 * An item for page labels; {@link #isRange()} tells the two kinds apart.
 */
public interface PageLabelItem {
    /**
     * Returns true for a RangeLabelItem and false for a TextLabelItem.
     */
    boolean isRange();
}
