package pagelabel.dialog;

import b.o.o;
import b.o.u;

import app.viewer.tools.util.Resource;

public class PageLabelViewModel extends u {
    /**
     * Holds the label result wrapped in a Resource, separate from the numbering being edited.
     */
    public final o<Resource<PageNumbering>> labelsData = new o<>();
    public PageNumbering numbering;
}
