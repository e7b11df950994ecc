/*
 * Runs the shared tests of AutoCompleteTestBase against the control tested here, and adds the
 * cases where this control differs. Rows show each item after two spaces, and a picked object is
 * heard as its display text. The popup delay passes in wall-clock time while typing, and sizes are
 * given in points. With JSON data, a repeated name resolves to its later entry. Leaving the field
 * with unmatched text keeps the last selection, and only non-object entries are left out of the
 * index count.
 */
package com.evdevex.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The jobs of the second version of the control, each through the control as an app uses it. */
public class SfAutoCompleteTest extends AutoCompleteTestBase {

    /**
     * Each row is expected to show its item after two leading spaces.
     */
    @Override
    protected String shownText(String item) {
        return "  " + item;
    }

    @Override
    protected Object heardOnPicking(Fruit fruit) {
        // Picking an item of object data is heard as its display text, the name member, not the
        // object.
        return fruit.name;
    }

    /**
     * Converts a size in points to pixels at the test's display density, for comparing sizes that
     * this control is expected to take in points.
     */
    private float points(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, size, activity.getResources().getDisplayMetrics());
    }

    /**
     * The xhdpi qualifier gives a density of 2, which the height check below relies on.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void typingShowsTheMatchesAfterThePopupDelay() {
        List<String> changes = new ArrayList<>();
        box.setTextChangedListener((sender, value) -> changes.add(value));
        box.setMinimumPrefixCharacters(2);
        box.setPopUpDelay(300);
        box.setAutoCompleteSource(source("Apple", "Apricot", "Banana"));
        type("a");
        // One letter is under the minimum of 2, so nothing opens.
        assertFalse(popup().isShowing());
        // The delay is measured in wall-clock time: typing the second letter must take at least
        // 300 ms (300_000_000 ns) before the popup is showing.
        long start = System.nanoTime();
        type("P");
        assertTrue(System.nanoTime() - start >= 300_000_000L);
        assertTrue(popup().isShowing());
        // The maximum drop-down height, 400, scaled once by the density of 2.
        assertEquals(800, popup().getHeight());
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        assertEquals(Arrays.asList("a", "aP"), changes);
    }

    @Test
    public void pickingARowTakesItsItemAndTellsTheListener() {
        pickApricot();
        // Heard once for the pick and once more as the field loses focus.
        assertEquals(Arrays.asList("Apricot", "Apricot"), heard);
    }

    @Test
    public void jsonDataResolvesOnDoneAndKeepsTheSelectionWhenLeavingWithNoMatch() throws Exception {
        // 'pear' is not an object and is skipped, so Apple, at array position 2, gets index 1, and
        // the two Apricot entries take indexes 2 and 3.
        EditText other = typeOverData(new JSONArray("[{'name':'Banana','code':10}, 'pear', {'name':'Apple','code':20},"
                + " {'name':'Apricot','code':30}, {'name':'Apricot','code':40}]"));
        box.setText("Apple");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("20", box.getSelectedValue());
        assertEquals(1, box.getSelectedIndex());
        // Apricot occurs twice, and Done resolves to the later entry, code 40 at index 3.
        box.setText("Apricot");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("40", box.getSelectedValue());
        assertEquals(3, box.getSelectedIndex());
        box.setText("Cherry");
        // Leaving the field with Cherry, which matches nothing, keeps the last selection instead
        // of clearing it.
        other.requestFocus();
        assertEquals("40", box.getSelectedValue());
        assertEquals(3, box.getSelectedIndex());
        // The listener hears the typed text on each Done and on leaving the field, Cherry
        // included.
        assertEquals(Arrays.asList("Apple", "Apricot", "Cherry"), heard);
    }

    @Test
    public void dataWithARepeatedOrMissingMemberStillTakesTheRowPicked() throws Exception {
        // A nameless object still counts here: Apple 0, {'code':99} 1, the second Apple 2, Apricot
        // 3, Kiwi 4. The repeated Apple is suggested only once, as typeOverData checks.
        typeOverData(new JSONArray("[{'name':'Apple','code':20}, {'code':99}, {'name':'Apple','code':21},"
                + " {'name':'Apricot','code':30}, {'name':'Kiwi'}]"));
        // Row 1 is Apricot, and its index 3 counts the nameless entry before it.
        clickRow(1);
        assertEquals("Apricot", text());
        assertEquals("30", box.getSelectedValue());
        assertEquals(3, box.getSelectedIndex());
        box.setText("Kiwi");
        // Kiwi has no code member, so after Done the selected value stays Apricot's 30.
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("30", box.getSelectedValue());
    }

    @Test
    public void aMinimumPrefixOfZeroShowsTheWholeListOnFocus() {
        EditText other = focusAnotherField();
        box.setMinimumPrefixCharacters(0);
        // No source is set yet, so focusing shows nothing, even though a minimum of 0 needs no
        // typed letters.
        box.getAutoEditText().requestFocus();
        assertFalse(popup().isShowing());
        // Focus leaves and then returns so that the control gains focus again, this time with a
        // source.
        other.requestFocus();
        box.setAutoCompleteSource(source("Apple", "Banana"));
        box.getAutoEditText().requestFocus();
        idle();
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("Apple", "Banana"), rows());
    }

    @Test
    public void appearanceSettingsReachTheTextTheRowsAndThePopup() {
        EditText edit = setCommonAppearance();
        box.setTextSize(12);
        box.setBorderColor(Color.GREEN);
        box.setDropDownTextSize(10);
        box.setMaximumDropDownHeight(150);
        // The 12 given to setTextSize is read as points, so it is compared with 12 pt converted to
        // pixels.
        assertEquals(points(12), edit.getTextSize(), 0.01f);
        // Before a background colour is set, the background's current state is a shape whose
        // stroke takes the border colour.
        assertEquals(Color.GREEN, shadowOf((GradientDrawable) edit.getBackground().getCurrent()).getStrokeColor());
        box.setBackgroundColor(Color.YELLOW);
        box.setBorderColor(Color.BLUE);
        // After setBackgroundColor, the background is the shape itself: its fill is yellow, and a
        // later border colour still reaches its stroke.
        GradientDrawable shape = (GradientDrawable) edit.getBackground();
        assertEquals(Color.YELLOW, shape.getColor().getDefaultColor());
        assertEquals(Color.BLUE, shadowOf(shape).getStrokeColor());
        // Another control's shape keeps its own fill.
        GradientDrawable otherShape = (GradientDrawable) new SfAutoComplete(activity).getAutoEditText().getBackground();
        assertEquals(Color.WHITE, otherShape.getColor().getDefaultColor());

        TextView rowText = firstRowText();
        assertEquals(points(10), rowText.getTextSize(), 0.01f);
        // No drop-down typeface is set, so the rows take the field's MONOSPACE from
        // setCommonAppearance.
        assertSame(Typeface.MONOSPACE, rowText.getTypeface());
        // At the default density, the maximum of 150 is the height, although the two rows' item
        // heights add to only 140.
        assertEquals(150, popup().getHeight());
    }
}
