/*
 * Lets an app build each suggestion row itself from the control, the row's text and its source
 * index.
 */
package com.evdevex.autocomplete;

import android.view.View;

/**
 * Supplies the view of each suggestion row. A null view leaves the row to the control's own
 * layout.
 */
public interface AutoCompleteAdapter {
    View getView(SfAutoComplete autoComplete, String text, int index);
}
