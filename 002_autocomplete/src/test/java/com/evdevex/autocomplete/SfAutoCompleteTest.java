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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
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

/** The jobs of the second version of the control, each through the control as an app uses it. */
public class SfAutoCompleteTest extends AutoCompleteTestBase {

    private float points(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, size, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void typingShowsTheMatchesAfterThePopupDelay() {
        List<String> heard = new ArrayList<>();
        box.setTextChangedListener((sender, value) -> heard.add(value));
        box.setMinimumPrefixCharacters(2);
        box.setPopUpDelay(300);
        box.setAutoCompleteSource(source("Apple", "Apricot", "Banana"));
        type("a");
        assertFalse(popup().isShowing());
        long start = System.nanoTime();
        type("P");
        assertTrue(System.nanoTime() - start >= 300_000_000L);
        assertTrue(popup().isShowing());
        assertTrue(popup().getHeight() > 0);
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        assertEquals(Arrays.asList("a", "aP"), heard);
    }

    @Test
    public void pickingARowTakesItsItemAndTellsTheListener() {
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
        assertEquals("Apricot", heard.get(0));
    }

    @Test
    public void theClearButtonEmptiesTheTextAndTellsTheListener() {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        box.setAutoCompleteSource(source("Apple", "Apricot"));
        EditText edit = box.getAutoEditText();
        assertNull(edit.getCompoundDrawables()[2]);
        type("ap");
        clickRow(0);
        assertNotNull(edit.getCompoundDrawables()[2]);
        tap(box.getWidth() / 2f, box.getHeight() / 2f);
        assertEquals("Apple", text());
        tap(box.getWidth() - 5, box.getHeight() / 2f);
        assertEquals("", text());
        assertNull(edit.getCompoundDrawables()[2]);
        assertEquals(Arrays.asList("Apple", ""), heard);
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
            assertEquals("  " + rows().get(k), ((TextView) row.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void objectDataSuggestsTheDisplayMemberAndSelectsTheValue() {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        box.setDisplayMemberPath("name");
        box.setSelectedValuePath("code");
        box.setDataSource(Arrays.asList(new Fruit("Banana", 10), new Fruit("Apple", 20), new Fruit("Apricot", 30)));
        box.getAutoEditText().requestFocus();
        type("ap");
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        clickRow(1);
        assertEquals("Apricot", text());
        assertEquals("30", box.getSelectedValue());
        assertEquals(2, box.getSelectedIndex());
        assertEquals("Apricot", heard.get(0));
    }

    @Test
    public void jsonDataResolvesOnDoneAndKeepsTheSelectionWhenLeavingWithNoMatch() throws Exception {
        List<Object> heard = new ArrayList<>();
        box.setSelectionChangedListener((sender, value) -> heard.add(value));
        box.setDisplayMemberPath("name");
        box.setSelectedValuePath("code");
        box.setDataSource(new JSONArray("[{'name':'Banana','code':10}, 'pear', {'name':'Apple','code':20},"
                + " {'name':'Apricot','code':30}, {'name':'Apricot','code':40}]"));
        EditText other = focusAnotherField();
        box.getAutoEditText().requestFocus();
        type("ap");
        assertEquals(Arrays.asList("Apple", "Apricot"), rows());
        box.setText("Apple");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("20", box.getSelectedValue());
        assertEquals(1, box.getSelectedIndex());
        box.setText("Apricot");
        box.getAutoEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("40", box.getSelectedValue());
        assertEquals(3, box.getSelectedIndex());
        box.setText("Cherry");
        other.requestFocus();
        assertEquals("40", box.getSelectedValue());
        assertEquals(3, box.getSelectedIndex());
        assertEquals(Arrays.asList("Apple", "Apricot", "Cherry"), heard);
    }

    @Test
    public void aMinimumPrefixOfZeroShowsTheWholeListOnFocus() {
        focusAnotherField();
        box.setMinimumPrefixCharacters(0);
        box.setAutoCompleteSource(source("Apple", "Banana"));
        box.getAutoEditText().requestFocus();
        idle();
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("Apple", "Banana"), rows());
    }

    @Test
    public void appearanceSettingsReachTheTextTheRowsAndThePopup() {
        EditText edit = box.getAutoEditText();
        box.setTextColor(Color.RED);
        box.setTextSize(12);
        box.setTextTypeFace(Typeface.MONOSPACE);
        box.setWatermark("Fruit");
        box.setWatermarkColor(Color.BLUE);
        box.setBorderColor(Color.GREEN);
        box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        box.setDropDownTextSize(10);
        box.setDropDownTextColor(Color.MAGENTA);
        box.setDropDownItemHeight(70);
        box.setMaximumDropDownHeight(150);
        assertEquals(Color.RED, edit.getCurrentTextColor());
        assertEquals(points(12), edit.getTextSize(), 0.01f);
        assertSame(Typeface.MONOSPACE, edit.getTypeface());
        assertEquals("Fruit", edit.getHint().toString());
        assertEquals(Color.BLUE, edit.getCurrentHintTextColor());
        assertEquals(Color.GREEN, shadowOf((GradientDrawable) edit.getBackground().getCurrent()).getStrokeColor());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, edit.getInputType());
        box.setBackgroundColor(Color.YELLOW);
        assertEquals(Color.YELLOW, ((ColorDrawable) edit.getBackground()).getColor());

        box.setAutoCompleteSource(source("Apple", "Apricot"));
        type("ap");
        LinearLayout row = (LinearLayout) row(0);
        TextView rowText = (TextView) row.getChildAt(0);
        assertEquals(70, row.getLayoutParams().height);
        assertEquals(points(10), rowText.getTextSize(), 0.01f);
        assertEquals(Color.MAGENTA, rowText.getCurrentTextColor());
        assertSame(Typeface.MONOSPACE, rowText.getTypeface());
        assertEquals(150, popup().getHeight());
    }
}
