/*
 * Runs the shared tests of AutoCompleteTestBase against the control tested here, and adds the
 * cases where this control behaves in its own way. Rows show each item's text unchanged, and a
 * picked object is heard as that object. The popup delay is counted on the main looper's clock, so
 * tests move it forward with idle. Done, or leaving the field, with unmatched text clears the
 * selection to -1 and null. JSON entries that cannot be read do not count toward the selected
 * index.
 */
package com.evdevex.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** The jobs of the first version of the control, each through the control as an app uses it. */
public class SfAutoCompleteTest extends AutoCompleteTestBase {

    /**
     * A row's text is expected to equal the item exactly as the source gives it.
     */
    @Override
    protected String shownText(String item) {
        return item;
    }

    /**
     * Picking an item of object data is heard as that same Fruit object, not as its name.
     */
    @Override
    protected Object heardOnPicking(Fruit fruit) {
        return fruit;
    }

    @Test
    public void typingShowsTheMatchesAfterThePopupDelay() {
        // Collects, in order, every text that the TextChangedListener reports.
        List<String> changes = new ArrayList<>();
        box.setTextChangedListener((sender, value) -> changes.add(value));
        box.setMinimumPrefixCharacters(2);
        box.setPopUpDelay(5000);
        box.setAutoCompleteSource(source("Apple", "Apricot", "Banana"));
        // With a minimum of 2 characters, one typed letter shows nothing, even after the full 5000
        // ms delay has passed.
        type("a");
        idle(5000);
        assertFalse(popup().isShowing());
        // type idles only 500 ms after the P, well under the 5000 ms delay, so the popup is still
        // closed.
        type("P");
        assertFalse(popup().isShowing());
        idle(5000);
        assertTrue(popup().isShowing());
        // Banana does not start with ap. The capital P still matches, so matching ignores case.
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        // The listener hears the text as typed, case included, once per key.
        assertEquals(Arrays.asList("a", "aP"), changes);
        // Under the maximum, each row takes its item height and 2.5 more.
        assertEquals(105, popup().getHeight());
    }

    @Test
    public void aNewSourceWhileTypingFiltersAgain() {
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        // The field is focused and holds ap when the source is replaced below.
        box.getAutoEditText().requestFocus();
        type("ap");
        // Replacing the source filters the new items against the current text: Apex matches ap and
        // Banana does not.
        box.setAutoCompleteSource(source("Apex", "Banana"));
        idle();
        assertEquals(Arrays.asList("Apex"), rows());
        // Object data is filtered in the same way: the name member is read from each Fruit, and
        // only Apron starts with ap.
        box.setDisplayMemberPath("name");
        box.setDataSource(Arrays.asList(new Fruit("Apron", 1), new Fruit("Cherry", 2)));
        idle();
        assertEquals(Arrays.asList("Apron"), rows());
    }

    @Test
    public void pickingARowTakesItsItemAndSelectsIt() {
        pickApricot();
        // The index is Apricot's place in the source (Banana 0, Apple 1, Apricot 2), not its row 1
        // in the popup.
        assertEquals(2, box.getSelectedIndex());
        // No SelectedValuePath is set, so the selected value is the item text itself.
        assertEquals("Apricot", box.getSelectedValue());
        assertEquals(Arrays.asList("Apricot"), heard);
    }

    @Test
    public void doneResolvesTheTextAgainstTheSourceIgnoringCase() {
        box.setSuggestionMode(SuggestionMode.Equals);
        box.setAutoCompleteSource(source("Banana", "Apple", "Apricot"));
        type("APRICOT");
        // Done looks up APRICOT among the items, ignoring case, and finds index 2.
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, box.getSelectedIndex());
        // The selected value keeps the typed case, while the listener, checked below, hears the
        // source's own Apricot.
        assertEquals("APRICOT", box.getSelectedValue());
        box.setText("Cherry");
        // No item equals Cherry, so Done clears the selection to -1 and null, and the listener
        // hears an empty string.
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(-1, box.getSelectedIndex());
        assertNull(box.getSelectedValue());
        assertEquals(Arrays.asList("Apricot", ""), heard);
    }

    @Test
    public void jsonDataSkipsWhatItCannotReadAndResolvesOnDoneOrLeaving() throws Exception {
        // 'pear' is not an object and {'code':99} has no name, so neither is counted. That makes
        // Apricot index 2, although it sits at position 4 of the array.
        JSONArray fruits = new JSONArray("[{'name':'Banana','code':10}, 'pear', {'code':99},"
                + " {'name':'Apple','code':20}, {'name':'Apricot','code':30}]");
        EditText other = typeOverData(fruits);
        box.setText("Apricot");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The value is read from the code member as text, so 30 becomes "30".
        assertEquals("30", box.getSelectedValue());
        assertEquals(2, box.getSelectedIndex());
        // The listener hears the matching JSON object itself.
        assertEquals(fruits.get(4), heard.get(0));
        box.setText("Cherry");
        // Moving focus away with unmatched text resolves like Done: the selection is cleared and
        // an empty string is heard.
        other.requestFocus();
        assertNull(box.getSelectedValue());
        assertEquals(-1, box.getSelectedIndex());
        assertEquals("", heard.get(heard.size() - 1));
    }

    @Test
    public void appearanceSettingsReachTheTextTheRowsAndThePopup() {
        // Before any setting, the field is a plain text input with the keyboard's suggestions
        // turned off.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, box.getAutoEditText().getInputType());
        EditText edit = setCommonAppearance();
        box.setTextSize(24);
        box.setBorderColor(Color.GREEN);
        box.setDropDownTextSize(30);
        // The rows take SERIF from this setter rather than the field's MONOSPACE from
        // setCommonAppearance.
        box.setDropDownItemFontTypeface(Typeface.SERIF);
        box.setMaximumDropDownHeight(100);
        assertEquals(24f, edit.getTextSize(), 0.01f);
        // The theme's background is an inset state list; the filter lands on the state shown.
        Drawable shown = ((DrawableWrapper) edit.getBackground()).getDrawable().getCurrent();
        assertEquals(Color.GREEN, ((PorterDuffColorFilter) ((NinePatchDrawable) shown).getPaint().getColorFilter()).getColor());
        // The border colour also fills the background of the popup's list.
        assertEquals(Color.GREEN, ((ColorDrawable) popup().getContentView().getBackground()).getColor());

        TextView rowText = firstRowText();
        assertEquals(30f, rowText.getTextSize(), 0.01f);
        assertSame(Typeface.SERIF, rowText.getTypeface());
        // Two rows of 70, plus 2.5 each, would need 145, which is over the maximum of 100; the
        // expected height is 102.
        assertEquals(102, popup().getHeight());
    }
}
