package app.settings;

/**
 * A font that text annotations can use.
 */
public class AnnotFont {

    /** Font family name, as given to Typeface.create. */
    public final String name;

    public AnnotFont(String name) {
        // Fonts from different lists are matched by this name.
        this.name = name;
    }
}
