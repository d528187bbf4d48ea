/*
 * Turns each page-label item into one JSON object, in list order, and marks section headers with
 * the "header" key. An empty list gives "[]".
 */
package app.serialization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pagelabel.model.PageLabelItem;
import pagelabel.model.RangeLabelItem;
import pagelabel.model.TextLabelItem;

/**
 * Writes the menu (section headers and entries, in their order) as a JSON array.
 */
public class MenuSerializer {

    public static String serialize(ArrayList<PageLabelItem> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (PageLabelItem item : items) {
            // Every item takes header from isRange. An item that is neither a RangeLabelItem nor a
            // TextLabelItem gets only this key.
            JSONObject object = new JSONObject().put("header", item.isRange());
            if (item instanceof RangeLabelItem) {
                RangeLabelItem header = (RangeLabelItem) item;
                // A header carries its page span as fromPage and toPage, next to its position,
                // label and range.
                object.put("position", header.position).put("label", header.label).put("range", header.range)
                        .put("fromPage", header.fromPage).put("toPage", header.toPage);
            } else if (item instanceof TextLabelItem) {
                TextLabelItem entry = (TextLabelItem) item;
                object.put("number", entry.number).put("text", entry.text).put("style", entry.style);
            }
            array.put(object);
        }
        return array.toString();
    }
}
