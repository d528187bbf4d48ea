/*
 * Checks that each font list published through the StyleSource singleton reaches a live
 * AutoScrollEditText, both as the chosen AnnotFont instance and as the view's Typeface; the second
 * publication tests that a current font still in the list is kept by name.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import androidx.fragment.app.FragmentActivity;

import app.settings.AnnotFont;
import app.style.StyleSource;

import com.soldebex.pdf.widget.AutoScrollEditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollStyleListenerTest {

    @Test
    public void deliveredFontsReachTheEditTextAndTheCurrentFontIsKeptWhenListed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoScrollEditText editText = new AutoScrollEditText(activity, null);
        activity.setContentView(editText);

        AnnotFont serif = new AnnotFont("serif");
        StyleSource.getInstance().setStyles(new ArrayList<>(Arrays.asList(
                serif, new AnnotFont("monospace"))));
        assertSame(serif, editText.j.dalvaLio.font);
        assertEquals(Typeface.create("serif", Typeface.NORMAL), editText.getTypeface());

        // A new list that still has the current font keeps it, whatever its place.
        AnnotFont serifAgain = new AnnotFont("serif");
        // serif now sits second and is a new instance, so assertSame passing means the match was
        // made by name and the new list's object was taken, not the first entry or the old object.
        StyleSource.getInstance().setStyles(new ArrayList<>(Arrays.asList(
                new AnnotFont("monospace"), serifAgain)));
        assertSame(serifAgain, editText.j.dalvaLio.font);
        assertEquals(Typeface.create("serif", Typeface.NORMAL), editText.getTypeface());
    }
}
