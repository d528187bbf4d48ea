package editor.toolbar.core.items;

/**
 * One item of an annotation toolbar, as carried by a ToolbarState.
 */
public class ToolItem {
}
