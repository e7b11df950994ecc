/*
 * Builds the rows of an autocomplete drop-down list. getView first asks the SfAutoComplete's own
 * adapter for a row view, passing the item text. If that yields nothing, getViewLayout builds a
 * horizontal row with an optional image and a single-line label. Sizes, colours, text size and
 * typeface all come from the SfAutoComplete, and images are matched to items by the same row
 * index.
 */
package com.evdevex.autocomplete;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class CustomAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final SfAutoComplete autoComplete;
    /**
     * Values handed to the user adapter in place of the row position, looked up by row index in
     * getView.
     */
    private List<Integer> tempPos;
    private int width;
    private int height;
    /**
     * Replaced on every getViewLayout call, so it only holds the most recently built row.
     */
    LinearLayout layout;
    float density;

    public CustomAdapter(Context context, List<String> source, SfAutoComplete autocomplete, List<Integer> position) {
        super(context, R.layout.customizedview, source);
        this.context = context;
        this.autoComplete = autocomplete;
        this.tempPos = position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Image slot size in pixels, recomputed per row; at density 2.0 it is 60 by 80.
        width = (int) (autoComplete.getDensity() * 30);
        height = (int) (autoComplete.getDensity() * 40);
        View itemView = null;
        // A user-supplied adapter view takes precedence over the built-in item layout
        if (autoComplete.getAdapter() != null)
            if (autoComplete.getAdapter().getView(autoComplete, String.valueOf(autoComplete.getAutoCompleteSource().getItem(position)), position) != null) {
                // The view actually used is requested with the value from tempPos at this row,
                // while the check above passes the raw row index.
                itemView = autoComplete.getAdapter().getView(autoComplete, String.valueOf(autoComplete.getAutoCompleteSource().getItem(position)), tempPos.get(position));
                // Row height is the drop-down item height scaled by display density, e.g. 40 at
                // density 2.0 gives 80 px.
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (autoComplete.getDropDownItemHeight() * autoComplete.getResources().getDisplayMetrics().density)));
            }
        if (itemView != null)
            return itemView;
        else
            return getViewLayout(position);
    }

    private View getViewLayout(int position) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (autoComplete.getDropDownItemHeight() * autoComplete.getResources().getDisplayMetrics().density)));
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView itemText = new TextView(context);
        TextView spaceText = new TextView(context);
        itemText.setTextSize(autoComplete.getDropDownTextSize());
        itemText.setTextColor(autoComplete.getDropDownTextColor());
        // Images pair with items by index, so only the first getCount() rows get one.
        if (position < autoComplete.getImageSource().getCount()) {
            ImageView image = new ImageView(context);
            image.setPadding(5, 2, 0, 2);
            String imageName = autoComplete.getImageSource().getItem(position).toString();
            image.setImageResource(autoComplete.getImageResId(imageName));

            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
            image.setLayoutParams(parms);
            layout.addView(image);

        } else if (autoComplete.getImageSource().getCount() > 0) {
            // Keeps text aligned with items that do have an image
            spaceText.setHeight(height);
            spaceText.setWidth(width);
            layout.addView(spaceText);
        }
        itemText.setSingleLine(true);
        itemText.setText(autoComplete.getAutoCompleteSource().getItem(position).toString());
        itemText.setTypeface(autoComplete.getDropDownItemFontTypeface());
        itemText.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 10 dp to pixels for the left inset; at density 3.0 this is 30 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        layout.setPadding(padding, 0, 0, 0);
        layout.addView(itemText);
        return layout;
    }
}
