/*
 * A ConsumableViewModel specialised to MenuEntry values, adding no members of its own.
 */
package menu.editor.model;

import app.viewmodel.ConsumableViewModel;

public class MenuEntryList extends ConsumableViewModel<MenuEntry> {
}
