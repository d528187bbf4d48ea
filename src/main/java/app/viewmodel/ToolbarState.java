/*
 * Describes one toolbar update: a fixed action, plus either a style or a list of tool items
 * depending on the constructor used.
 */
package app.viewmodel;

import app.settings.DalvaLio;

import editor.toolbar.core.items.ToolItem;

import java.util.ArrayList;
import java.util.List;

public class ToolbarState {
    public enum ToolbarAction {
        OPEN_TOOLBAR,
        CLOSE_TOOLBAR,
        UPDATE_TOOLBAR,
        SHOW_KEYBOARD,
        HIDE_KEYBOARD,

        UNDO,
        REDO,

        TEXT_STYLE,
        BOLD,
        ITALIC,
        STRIKE_THROUGH,
        UNDERLINE,

        INDENT,
        OUTDENT,

        ALIGN_LEFT,
        ALIGN_CENTER,
        ALIGN_RIGHT,

        BULLETS,
        NUMBERS,

        BLOCK_QUOTE
    }

    public final ToolbarAction action;

    public List<ToolItem> items = new ArrayList<>();

    /**
     * Stays null unless the style constructor sets it or a caller assigns it later.
     */
    public DalvaLio style;

    public ToolbarState(ToolbarAction action) {
        this.action = action;
    }

    public ToolbarState(ToolbarAction action, DalvaLio style) {
        this.action = action;
        this.style = style;
    }

    public ToolbarState(ToolbarAction action, List<ToolItem> items) {
        this.action = action;
        // The items are copied into this state's own list, so later changes to the caller's list
        // do not affect it; a null list leaves items empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

}
