package app.settings;

/**
 * The measurement settings of a ruler annotation; the signature style has no use for them.
 */
public class RulerProperty {
}
