/*
 * Carries one action type, RESET being the only one, through the editor's action stream.
 */
package menu.editor.ui;

public class MenuEditorAction {

    public enum ActionType {
        RESET
    }

    public final ActionType type;

    public MenuEditorAction(ActionType type) {
        this.type = type;
    }
}
