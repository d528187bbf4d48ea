/*
 * Declares the start-number error hook and the empty host marker interface.
 */
package pagelabel.dialog;

abstract public class PageLabelDialogBase {

    public interface PageLabelHost {

    }

    public abstract void showStartError(boolean valid);

}
