/*
 * Hosts an SfAutoComplete in a vertical LinearLayout of a Robolectric Activity and drives it as a
 * user does. Typing edits the field's Editable in place of the selection, and clicks or taps go to
 * the popup's list. Robolectric runs the main looper paused, so every step is followed by idle to
 * run the posted and delayed work, such as the popup delay and filtering. The helpers read the
 * popup, its rows and the field back for assertions. Subclasses supply shownText and
 * heardOnPicking for the two points where the controls differ, so the shared tests can check both.
 */
package com.evdevex.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Puts an SfAutoComplete into a LinearLayout of an Activity, as an app does, and types into it as
 * a keyboard does. Its tests are the jobs and rules in which both parts behave alike; each part's
 * SfAutoCompleteTest runs them against its own control and adds those in which they differ.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AutoCompleteTestBase {
    /**
     * Set up afresh before each test, together with box.
     */
    protected Activity activity;
    protected SfAutoComplete box;
    /** What the control's SelectionChangedListener has heard. */
    protected final List<Object> heard = new ArrayList<>();

    /** An item of object data: public fields, read by DisplayMemberPath and SelectedValuePath. */
    public static class Fruit {
        /**
         * Read by DisplayMemberPath "name" and SelectedValuePath "code"; the int code is expected
         * to come back as text, for example 30 as "30".
         */
        public String name;
        public int code;

        Fruit(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

    @Before
    public void createControl() {
        // The activity is set up and made visible, so that the control is attached to a window and
        // laid out with real sizes before the tests read them.
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        box = new SfAutoComplete(activity);
        // The listener is attached before any test step runs, so heard collects every selection
        // change.
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        root.addView(box);
        activity.setContentView(root);
        // Runs the layout and any posted work, so each test starts from a settled control.
        idle();
    }

    /** Types each character in place of the selection, then lets the popup delay pass. */
    protected void type(String keys) {
        for (char key : keys.toCharArray()) {
            Editable text = box.getAutoEditText().getText();
            // The selection can run backwards, so its two ends are ordered before the replace.
            int start = Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
            int end = Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
            // With no selection the ends are -1, and they are clamped to 0. With a selection, the
            // key replaces it, as a keyboard does: Apple with ple selected (2 to 5) becomes Apr
            // after r.
            text.replace(Math.max(start, 0), Math.max(end, 0), String.valueOf(key));
            // Idling 500 ms after each key lets a popup delay of up to 500 ms pass, along with any
            // filtering it starts.
            idle();
        }
    }

    protected void idle() {
        idle(500);
    }

    protected void idle(long millis) {
        // Moves the paused main looper's clock forward by the given time and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected ArrayAdapter<String> source(String... items) {
        // A plain ArrayAdapter of the given strings, given to the control as its suggestion
        // source.
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList(items));
    }

    /** Clicks row k of the popup's list. */
    protected void clickRow(int k) {
        ListView list = box.getAutoListView();
        // Sends the click through the list's item-click listener, as a tap on row k does, without
        // needing the row's view.
        list.performItemClick(null, k, list.getAdapter().getItemId(k));
        idle();
    }

    /** A tap at (x, y) on the view, down then up. */
    protected void tap(View view, float x, float y) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The
        // coordinates are relative to the view that receives the event.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /**
     * Types "ap" over Banana, Apple and Apricot in the focused field, with the keyboard up, and
     * clicks the row of Apricot: the text becomes Apricot, and the popup and the keyboard go.
     */
    protected void pickApricot() {
        // After "ap", the rows are Apple and Apricot, so row 1 is Apricot, which is at index 2 of
        // the source.
        box.setAutoCompleteSource(source("Banana", "Apple", "Apricot"));
        EditText edit = box.getAutoEditText();
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so that the final check proves that picking a row hides it.
        imm.showSoftInput(edit, 0);
        type("ap");
        clickRow(1);
        assertEquals("Apricot", text());
        assertFalse(popup().isShowing());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /** Puts another field before the control and focuses it, so that the control can gain focus. */
    protected EditText focusAnotherField() {
        // Inserted at index 0, this field comes before the control in the layout.
        EditText other = new EditText(activity);
        ((LinearLayout) box.getParent()).addView(other, 0);
        // Moving focus here first makes the control's own requestFocus a real change of focus,
        // which the focus-driven behaviour needs.
        other.requestFocus();
        return other;
    }

    /**
     * Gives the data with DisplayMemberPath "name" and SelectedValuePath "code", then types "ap" in
     * the control, focused after another field, and checks that Apple and Apricot are suggested.
     * Returns the other field, which the control's focus can go to.
     */
    protected EditText typeOverData(Object data) {
        box.setDisplayMemberPath("name");
        box.setSelectedValuePath("code");
        // Paths are set before the data, so they can be used when the data is read.
        box.setDataSource(data);
        EditText other = focusAnotherField();
        box.getAutoEditText().requestFocus();
        type("ap");
        // Banana does not start with ap, so only Apple and Apricot are suggested.
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        return other;
    }

    /** The row view that the popup's list shows at k. */
    protected View row(int k) {
        ListView list = box.getAutoListView();
        // getView is called with no view to reuse, so it builds a fresh row each time, whether or
        // not that row is on screen.
        return list.getAdapter().getView(k, null, list);
    }

    protected List<String> rows() {
        ListAdapter adapter = box.getAutoListView().getAdapter();
        List<String> rows = new ArrayList<>();
        // With no adapter yet, the list is empty. Items are turned into text with String.valueOf.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    protected PopupWindow popup() {
        return box.getAutoPopUpWindow();
    }

    /** Where the popup's list starts on the screen, from the top. */
    protected int popupTop() {
        int[] at = new int[2];
        popup().getContentView().getLocationOnScreen(at);
        // getLocationOnScreen fills x then y, so at[1] is the top edge; a smaller value means
        // higher on the screen.
        return at[1];
    }

    protected String text() {
        return box.getAutoEditText().getText().toString();
    }

    /**
     * Sets what both parts apply alike, the text's colour and typeface, the watermark and its
     * colour, the input type and the rows' text colour and height, and checks the edit text.
     */
    protected EditText setCommonAppearance() {
        EditText edit = box.getAutoEditText();
        // A person-name input type differs from the control's default, so the check below shows
        // that the setter reached the field.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        box.setTextColor(Color.RED);
        box.setTextTypeFace(Typeface.MONOSPACE);
        box.setWatermark("Fruit");
        box.setWatermarkColor(Color.BLUE);
        box.setInputType(inputType);
        box.setDropDownTextColor(Color.MAGENTA);
        // The height of 70 is checked in firstRowText, which therefore must run after this method.
        box.setDropDownItemHeight(70);
        assertEquals(Color.RED, edit.getCurrentTextColor());
        assertSame(Typeface.MONOSPACE, edit.getTypeface());
        assertEquals("Fruit", edit.getHint().toString());
        assertEquals(Color.BLUE, edit.getCurrentHintTextColor());
        assertEquals(inputType, edit.getInputType());
        return edit;
    }

    /** Types "ap" over Apple and Apricot; checks the first row's height and colour, and returns its text. */
    protected TextView firstRowText() {
        // Assumes setCommonAppearance has already set the row's height and text colour.
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        type("ap");
        // A row is a LinearLayout whose first child is its TextView when no image is shown.
        LinearLayout row = (LinearLayout) row(0);
        assertEquals(70, row.getLayoutParams().height);
        TextView rowText = (TextView) row.getChildAt(0);
        assertEquals(Color.MAGENTA, rowText.getCurrentTextColor());
        return rowText;
    }

    /** The text that a row shows for its item. */
    protected abstract String shownText(String item);

    /** What the SelectionChangedListener hears when the given item of object data is picked. */
    protected abstract Object heardOnPicking(Fruit fruit);

    @Test
    public void eachSuggestionModeFiltersAsItsCodeSays() {
        // The four items differ in case and in where "app" falls, so each mode keeps a different
        // subset of them.
        box.setAutoCompleteSource(source("Apple", "Pineapple", "apple pie", "GRAPPLE"));
        Object[][] cases = {
                {SuggestionMode.StartsWith, "app", "Apple", "apple pie"},
                {SuggestionMode.StartsWithCaseSensitive, "app", "apple pie"},
                {SuggestionMode.Contains, "app", "Apple", "Pineapple", "apple pie", "GRAPPLE"},
                {SuggestionMode.ContainsWithCaseSensitive, "app", "Pineapple", "apple pie"},
                {SuggestionMode.EndsWith, "pple", "Apple", "Pineapple", "GRAPPLE"},
                {SuggestionMode.EndsWithCaseSensitive, "pple", "Apple", "Pineapple"},
                {SuggestionMode.Equals, "apple", "Apple"},
                {SuggestionMode.EqualsWithCaseSensitive, "apple"},
        };
        for (Object[] c : cases) {
            // The text is cleared before each case, so every case types into an empty field.
            box.setText("");
            box.setSuggestionMode((SuggestionMode) c[0]);
            type((String) c[1]);
            // The expected rows follow the mode and the typed text in each case array.
            List<Object> expected = Arrays.asList(c).subList(2, c.length);
            // The mode's name is the message, so a failure names its case.
            assertEquals(c[0].toString(), expected, new ArrayList<Object>(rows()));
            // The popup shows only when at least one row is expected. EqualsWithCaseSensitive
            // matches nothing and keeps it closed.
            assertEquals(c[0].toString(), c.length > 2, popup().isShowing());
        }
    }

    @Test
    public void startsWithLeavesOutTheItemTypedInFullAndTakesItsCase() {
        box.setAutoCompleteSource(source("Apple", "Apricot", "Apricots"));
        // Typing an item in full leaves that item out, so only the longer Apricots remains.
        type("Apricot");
        assertEquals(Arrays.asList("Apricots"), rows());
        box.setText("");
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        type("apricot");
        // The only match, typed in full in another case, takes the item's case, and with no rows
        // left the popup stays closed.
        assertEquals("Apricot", text());
        assertFalse(popup().isShowing());
        // Two items that differ only in case: the text takes the first one's case, once.
        box.setText("");
        box.setAutoCompleteSource(source("Apricot", "apricot"));
        type("apricot");
        assertEquals("Apricot", text());
    }

    @Test
    public void topPlacementOpensThePopupHigher() {
        box.setAutoCompleteSource(source("Apple", "Apricot", "Banana"));
        type("ap");
        // The screen top of the popup placed at the bottom is the point of comparison.
        int bottom = popupTop();
        box.setText("");
        // The text is cleared before the change of placement, so the second "ap" opens the popup
        // afresh.
        box.setSuggestionBoxPlacement(SuggestionBoxPlacement.Top);
        type("ap");
        assertTrue(popup().isShowing());
        assertTrue(popupTop() < bottom);
    }

    @Test
    public void appendModeCompletesInlineWithTheTailSelected() {
        box.setAutoCompleteSource(source("Apple", "Apricot", "Banana"));
        box.setAutoCompleteMode(AutoCompleteMode.Append);
        type("ap");
        EditText edit = box.getAutoEditText();
        // Apple is the first item starting with ap; its tail ple is inserted and selected,
        // covering characters 2 to 5.
        assertEquals("Apple", text());
        assertEquals(2, edit.getSelectionStart());
        assertEquals(5, edit.getSelectionEnd());
        // r replaces the selected tail, giving Apr, which completes to Apricot with the cursor
        // after the typed r, at 3.
        type("r");
        assertEquals("Apricot", text());
        assertEquals(3, edit.getSelectionStart());
        assertFalse(popup().isShowing());
    }

    @Test
    public void appendModeLeavesADeletionAsTyped() {
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        box.setAutoCompleteMode(AutoCompleteMode.Append);
        type("ap");
        EditText edit = box.getAutoEditText();
        // Deleting the selected tail, as Backspace does, must not complete the text again.
        edit.getText().delete(edit.getSelectionStart(), edit.getSelectionEnd());
        idle();
        assertEquals("Ap", text());
        assertFalse(popup().isShowing());
    }

    @Test
    public void whileThePopupShowsATapOnTheTextKeepsItAndATapOnARowPicksIt() {
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        type("ap");
        // A tap in the middle of the field keeps the typed text and leaves the popup open.
        tap(box.getAutoEditText(), box.getWidth() / 2f, box.getHeight() / 2f);
        assertEquals("ap", text());
        assertTrue(popup().isShowing());
        // The first row's right end, where the clear button is on the text.
        View decor = popup().getContentView().getRootView();
        // The popup lies over that point of the field, so the tap picks the row instead of
        // clearing the text.
        tap(decor, decor.getWidth() - 5, 5);
        assertEquals("Apple", text());
        assertFalse(popup().isShowing());
    }

    @Test
    public void theClearButtonShowsWithTextAndEmptiesIt() {
        // The control stands 100 px in from its parent's left edge.
        ((View) box.getParent()).setPadding(100, 0, 0, 0);
        idle();
        EditText edit = box.getAutoEditText();
        // Index 2 of the compound drawables is the right-hand one, empty while the field is empty.
        assertNull(edit.getCompoundDrawables()[2]);
        pickApricot();
        assertNotNull(edit.getCompoundDrawables()[2]);
        // A tap in the middle of the field leaves the text as it is.
        tap(edit, box.getWidth() / 2f, box.getHeight() / 2f);
        assertEquals("Apricot", text());
        // A tap 5 px in from the right end lands on the clear button, which empties the text and
        // then hides itself.
        tap(edit, box.getWidth() - 5, box.getHeight() / 2f);
        assertEquals("", text());
        assertNull(edit.getCompoundDrawables()[2]);
        // Clearing the text is also heard as an empty selection.
        assertEquals("", heard.get(heard.size() - 1));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theControlIsSixtyDpTallAndKeepsTheSizeThatItsParentGivesIt() {
        // 60 dp at the xhdpi density of 2 is 120 px.
        assertEquals(120, box.getHeight());
        FrameLayout frame = new FrameLayout(activity);
        SfAutoComplete framed = new SfAutoComplete(activity);
        // A parent that sets a height of 150 px overrides the default height, and the field fills
        // it.
        frame.addView(framed, new FrameLayout.LayoutParams(300, 150));
        activity.setContentView(frame);
        idle();
        assertEquals(150, framed.getHeight());
        assertEquals(150, framed.getAutoEditText().getHeight());
    }

    @Test
    public void rowsShowTheImageThatTheirItemNames() {
        // The image names are resolved as drawable resources by name.
        box.setItemsSource(new ArrayList<>(Arrays.asList(
                new SfAutoCompleteItem("Banana", "styleinfo"),
                new SfAutoCompleteItem("Apple", "sfclosebutton"),
                new SfAutoCompleteItem("Apricot", "styleinfo"))));
        type("ap");
        // The rows are Apple and Apricot, so their images are sfclosebutton and then styleinfo.
        int[] expected = {R.drawable.sfclosebutton, R.drawable.styleinfo};
        for (int k = 0; k < 2; k++) {
            LinearLayout row = (LinearLayout) row(k);
            ImageView image = (ImageView) row.getChildAt(0);
            assertEquals(expected[k], shadowOf(image.getDrawable()).getCreatedFromResId());
            // The row's second child is its text, shown as each control's shownText.
            assertEquals(shownText(rows().get(k)), ((TextView) row.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void anAdapterSuppliesEachRowWithItsSourceIndex() {
        box.setAdapter((autoComplete, text, index) -> {
            TextView view = new TextView(activity);
            view.setText(index + ":" + text);
            return view;
        });
        box.setAutoCompleteSource(source("Banana", "Apple", "Apricot"));
        type("ap");
        // The index is the item's place in the source (Banana 0, Apple 1, Apricot 2), not its row.
        assertEquals("1:Apple", ((TextView) row(0)).getText().toString());
        assertEquals("2:Apricot", ((TextView) row(1)).getText().toString());
    }

    @Test
    public void objectDataSuggestsTheDisplayMemberAndSelectsTheValue() {
        List<Fruit> fruits = Arrays.asList(new Fruit("Banana", 10), new Fruit("Apple", 20), new Fruit("Apricot", 30));
        typeOverData(fruits);
        clickRow(1);
        assertEquals("Apricot", text());
        assertEquals("30", box.getSelectedValue());
        // The index is Apricot's place in the list, and the value is its code as text.
        assertEquals(2, box.getSelectedIndex());
        assertEquals(heardOnPicking(fruits.get(2)), heard.get(heard.size() - 1));
    }

    @Test
    public void focusingTheEmptyFieldShowsTheWholeListWithCustomRows() {
        focusAnotherField();
        // Showing suggestions on focus lets an empty field list every item.
        box.setShowSuggestionsOnFocus(true);
        box.setAdapter((autoComplete, text, index) -> {
            TextView view = new TextView(activity);
            view.setText("<" + text + " #" + index + ">");
            return view;
        });
        box.setAutoCompleteSource(source("Apple", "Banana", "Cherry"));
        box.getAutoEditText().requestFocus();
        idle();
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), rows());
        // All items are shown in source order, so each row's source index equals its row k.
        for (int k = 0; k < 3; k++)
            assertEquals("<" + rows().get(k) + " #" + k + ">", ((TextView) row(k)).getText().toString());
    }
}
