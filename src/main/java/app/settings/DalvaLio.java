package app.settings;

/**
 * The style of an annotation (colours, thickness, font, ...), as carried by a ToolbarState.
 */
public class DalvaLio {
}
