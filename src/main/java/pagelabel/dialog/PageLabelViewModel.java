/*
 * Keeps the numbering being edited and a live data holder for label results across configuration
 * changes.
 */
package pagelabel.dialog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.Resource;

public class PageLabelViewModel extends ViewModel {
    public final MutableLiveData<Resource<PageNumbering>> labelsData = new MutableLiveData<>();
    public PageNumbering numbering;
}
