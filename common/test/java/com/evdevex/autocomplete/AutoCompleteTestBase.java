package com.evdevex.autocomplete;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Puts an SfAutoComplete into a LinearLayout of an Activity, as an app does, and types into it as
 * a keyboard does. Serves the tests of both parts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AutoCompleteTestBase {
    protected Activity activity;
    protected SfAutoComplete box;

    /** An item of object data: public fields, read by DisplayMemberPath and SelectedValuePath. */
    public static class Fruit {
        public String name;
        public int code;

        Fruit(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

    @Before
    public void createControl() {
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        box = new SfAutoComplete(activity);
        root.addView(box);
        activity.setContentView(root);
        idle();
    }

    /** Types each character in place of the selection, then lets the popup delay pass. */
    protected void type(String keys) {
        for (char key : keys.toCharArray()) {
            Editable text = box.getAutoEditText().getText();
            int start = Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
            int end = Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
            text.replace(Math.max(start, 0), Math.max(end, 0), String.valueOf(key));
            idle();
        }
    }

    protected void idle() {
        idle(500);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected ArrayAdapter<String> source(String... items) {
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList(items));
    }

    /** Clicks row k of the popup's list. */
    protected void clickRow(int k) {
        ListView list = box.getAutoListView();
        list.performItemClick(null, k, list.getAdapter().getItemId(k));
        idle();
    }

    /** A tap at (x, y) on the edit text, down then up. */
    protected void tap(float x, float y) {
        View edit = box.getAutoEditText();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /** The row view that the popup's list shows at k. */
    protected View row(int k) {
        ListView list = box.getAutoListView();
        return list.getAdapter().getView(k, null, list);
    }

    protected PopupWindow popup() {
        return box.getAutoPopUpWindow();
    }

    protected String text() {
        return box.getAutoEditText().getText().toString();
    }

    protected List<String> rows() {
        ListAdapter adapter = box.getAutoListView().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }
}
