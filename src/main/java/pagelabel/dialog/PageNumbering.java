package pagelabel.dialog;

/**
 * The page labels the user sets: a scope (all pages, the selected page, or fromPage..toPage, all
 * one-based), a numbering style, a prefix and the number the first page of the scope starts at.
 */
public class PageNumbering {

    /**
     * The spinner lists these in declaration order.
     */
    public enum NumberingStyle {
        DECIMAL("1, 2, 3"),
        UPPER_ROMAN("I, II, III"),
        LOWER_ROMAN("i, ii, iii"),
        UPPER_LETTERS("A, B, C"),
        LOWER_LETTERS("a, b, c"),
        NONE("None");

        public final String displayName;

        NumberingStyle(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Values are listed largest first, with subtractive pairs included, so the greedy loop writes
     * 1994 as M CM XC IV, that is MCMXCIV.
     */
    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_DIGITS =
            {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    public boolean allPages;
    public boolean selectedPages;
    public int fromPage;
    public int toPage;
    public NumberingStyle style = NumberingStyle.DECIMAL;
    public String prefix = "";
    public int startNumber = 1;

    /**
     * The label of the first page in the scope: the prefix followed by the start number written
     * in the style (the prefix alone for NONE).
     */
    public String firstLabel() {
        StringBuilder label = new StringBuilder(prefix);
        int number = startNumber;
        switch (style) {
            case DECIMAL:
                label.append(number);
                break;
            case UPPER_ROMAN:
            case LOWER_ROMAN:
                StringBuilder roman = new StringBuilder();
                for (int i = 0; i < ROMAN_VALUES.length; i++) {
                    // A start number of zero or less writes no numeral, which leaves the prefix
                    // alone.
                    for (; number >= ROMAN_VALUES[i]; number -= ROMAN_VALUES[i]) {
                        roman.append(ROMAN_DIGITS[i]);
                    }
                }
                label.append(style == NumberingStyle.UPPER_ROMAN ? roman : roman.toString().toLowerCase());
                break;
            case UPPER_LETTERS:
            case LOWER_LETTERS:
                // 1..26 are A..Z, then AA..ZZ, AAA..., one letter repeated
                char letter = (char) ((style == NumberingStyle.UPPER_LETTERS ? 'A' : 'a') + (number - 1) % 26);
                // The number > 0 test covers zero and negative starts, whose letter falls below A;
                // they get no letters.
                for (int i = 0; number > 0 && i <= (number - 1) / 26; i++) {
                    label.append(letter);
                }
                break;
            default:
                break;
        }
        return label.toString();
    }
}
