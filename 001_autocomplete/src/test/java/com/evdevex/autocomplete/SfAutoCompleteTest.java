package com.evdevex.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** The jobs of the first version of the control, each through the control as an app uses it. */
public class SfAutoCompleteTest extends AutoCompleteTestBase {

    @Test
    public void typingShowsTheMatchesAfterThePopupDelay() {
        List<String> heard = new ArrayList<>();
        box.setTextChangedListener((sender, value) -> heard.add(value));
        box.setMinimumPrefixCharacters(2);
        box.setPopUpDelay(5000);
        box.setAutoCompleteSource(source("Apple", "Apricot", "Banana"));
        type("a");
        assertFalse(popup().isShowing());
        type("P");
        assertFalse(popup().isShowing());
        idle(5000);
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        assertEquals(Arrays.asList("a", "aP"), heard);
        // Under the maximum, each row takes its item height and 2.5 more.
        assertEquals(105, popup().getHeight());
    }

    @Test
    public void aNewSourceWhileTypingFiltersAgain() {
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        box.getAutoEditText().requestFocus();
        type("ap");
        box.setAutoCompleteSource(source("Apex", "Banana"));
        idle();
        assertEquals(Arrays.asList("Apex"), rows());
        box.setDisplayMemberPath("name");
        box.setDataSource(Arrays.asList(new Fruit("Apron", 1), new Fruit("Cherry", 2)));
        idle();
        assertEquals(Arrays.asList("Apron"), rows());
    }

    @Test
    public void pickingARowTakesItsItemAndSelectsIt() {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        box.setAutoCompleteSource(source("Banana", "Apple", "Apricot"));
        EditText edit = box.getAutoEditText();
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        type("ap");
        clickRow(1);
        assertEquals("Apricot", text());
        assertFalse(popup().isShowing());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(2, box.getSelectedIndex());
        assertEquals("Apricot", box.getSelectedValue());
        assertEquals(Arrays.asList("Apricot"), heard);
    }

    @Test
    public void theClearButtonEmptiesTheTextAndResolvesTheSelectionAgain() {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        EditText edit = box.getAutoEditText();
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        type("ap");
        clickRow(0);
        assertNotNull(edit.getCompoundDrawables()[2]);
        tap(box.getWidth() / 2f, box.getHeight() / 2f);
        assertEquals("Apple", text());
        tap(box.getWidth() - 5, box.getHeight() / 2f);
        assertEquals("", text());
        assertNull(edit.getCompoundDrawables()[2]);
        assertEquals(-1, box.getSelectedIndex());
        assertNull(box.getSelectedValue());
        assertEquals(Arrays.asList("Apple", ""), heard);
    }

    @Test
    public void doneResolvesTheTextAgainstTheSourceIgnoringCase() {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        box.setSuggestionMode(SuggestionMode.Equals);
        box.setAutoCompleteSource(source("Banana", "Apple", "Apricot"));
        type("APRICOT");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, box.getSelectedIndex());
        assertEquals("APRICOT", box.getSelectedValue());
        box.setText("Cherry");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(-1, box.getSelectedIndex());
        assertNull(box.getSelectedValue());
        assertEquals(Arrays.asList("Apricot", ""), heard);
    }

    @Test
    public void rowsShowTheImageThatTheirItemNames() {
        box.setItemsSource(new ArrayList<>(Arrays.asList(
                new SfAutoCompleteItem("Banana", "styleinfo"),
                new SfAutoCompleteItem("Apple", "sfclosebutton"),
                new SfAutoCompleteItem("Apricot", "styleinfo"))));
        type("ap");
        int[] expected = {R.drawable.sfclosebutton, R.drawable.styleinfo};
        for (int k = 0; k < 2; k++) {
            LinearLayout row = (LinearLayout) row(k);
            ImageView image = (ImageView) row.getChildAt(0);
            assertEquals(expected[k], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(rows().get(k), ((TextView) row.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void objectDataSuggestsTheDisplayMemberAndSelectsTheValue() {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        List<Fruit> fruits = Arrays.asList(new Fruit("Banana", 10), new Fruit("Apple", 20), new Fruit("Apricot", 30));
        box.setDisplayMemberPath("name");
        box.setSelectedValuePath("code");
        box.setDataSource(fruits);
        box.getAutoEditText().requestFocus();
        type("ap");
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        clickRow(1);
        assertEquals("Apricot", text());
        assertEquals("30", box.getSelectedValue());
        assertEquals(2, box.getSelectedIndex());
        assertSame(fruits.get(2), heard.get(heard.size() - 1));
    }

    @Test
    public void jsonDataSkipsWhatItCannotReadAndResolvesOnDoneOrLeaving() throws Exception {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        JSONArray fruits = new JSONArray("[{'name':'Banana','code':10}, 'pear', {'code':99},"
                + " {'name':'Apple','code':20}, {'name':'Apricot','code':30}]");
        box.setDisplayMemberPath("name");
        box.setSelectedValuePath("code");
        box.setDataSource(fruits);
        EditText other = focusAnotherField();
        box.getAutoEditText().requestFocus();
        type("ap");
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        box.setText("Apricot");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("30", box.getSelectedValue());
        assertEquals(2, box.getSelectedIndex());
        assertEquals(fruits.get(4), heard.get(0));
        box.setText("Cherry");
        other.requestFocus();
        assertNull(box.getSelectedValue());
        assertEquals(-1, box.getSelectedIndex());
        assertEquals("", heard.get(heard.size() - 1));
    }

    @Test
    public void appearanceSettingsReachTheTextTheRowsAndThePopup() {
        EditText edit = box.getAutoEditText();
        box.setTextColor(Color.RED);
        box.setTextSize(24);
        box.setTextTypeFace(Typeface.MONOSPACE);
        box.setWatermark("Fruit");
        box.setWatermarkColor(Color.BLUE);
        box.setBorderColor(Color.GREEN);
        box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        box.setDropDownTextSize(30);
        box.setDropDownTextColor(Color.MAGENTA);
        box.setDropDownItemHeight(70);
        box.setDropDownItemFontTypeface(Typeface.SERIF);
        box.setMaximumDropDownHeight(100);
        assertEquals(Color.RED, edit.getCurrentTextColor());
        assertEquals(24f, edit.getTextSize(), 0.01f);
        assertSame(Typeface.MONOSPACE, edit.getTypeface());
        assertEquals("Fruit", edit.getHint().toString());
        assertEquals(Color.BLUE, edit.getCurrentHintTextColor());
        // The theme's background is an inset state list; the filter lands on the state shown.
        Drawable shown = ((DrawableWrapper) edit.getBackground()).getDrawable().getCurrent();
        assertEquals(Color.GREEN, ((PorterDuffColorFilter) ((NinePatchDrawable) shown).getPaint().getColorFilter()).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) popup().getContentView().getBackground()).getColor());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, edit.getInputType());

        box.setAutoCompleteSource(source("Apple", "Apricot"));
        type("ap");
        LinearLayout row = (LinearLayout) row(0);
        TextView rowText = (TextView) row.getChildAt(0);
        assertEquals(70, row.getLayoutParams().height);
        assertEquals(30f, rowText.getTextSize(), 0.01f);
        assertEquals(Color.MAGENTA, rowText.getCurrentTextColor());
        assertSame(Typeface.SERIF, rowText.getTypeface());
        assertEquals(102, popup().getHeight());
    }
}
