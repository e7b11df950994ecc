/*
 * Builds the rows of an autocomplete drop-down list from the SfAutoComplete's item source. getView
 * first asks the autocomplete's own adapter for a row view and uses it when one is returned.
 * Otherwise getViewLayout builds a horizontal row with an optional image and the item text. Sizes,
 * colours, typeface and images all come from the SfAutoComplete passed in.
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
	LinearLayout layout;
	private int width;
	private int height;
	float density;
	private final SfAutoComplete autoComplete;
	/**
	 * Indexed by row position; its value is the index handed to the autocomplete's adapter when
	 * that adapter builds the row.
	 */
	private List<Integer> tempPos;


	public CustomAdapter(Context context, List<String> autoCompleteSource,
			SfAutoComplete autoComplete, List<Integer> pos) {
		super(context, R.layout.customizedview, autoCompleteSource);

		this.context = context;
		this.autoComplete = autoComplete;
		tempPos = pos;

	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Icon size is scaled by screen density, e.g. a density of 2 gives a 60 x 80 pixel image
		// or spacer.
		width = (int) (30 * autoComplete.getDensity());
		height = (int) (40 * autoComplete.getDensity());
		View adapterView = null;

		// Prefer a view supplied by the user's adapter; otherwise build the default row.
		if (autoComplete.getAdapter() != null
				&& autoComplete.getAdapter().getView(
						autoComplete,
						String.valueOf(autoComplete.getAutoCompleteSource()
								.getItem(position)), position) != null) {

				// The first call checks using the row position, but this call passes the mapped
				// index from tempPos.
				adapterView = autoComplete.getAdapter().getView(
						autoComplete,
						String.valueOf(autoComplete.getAutoCompleteSource()
								.getItem(position)),
								tempPos.get(position));

			// Every custom row gets the full list width and the configured drop-down item height.
			adapterView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) autoComplete
							.getDropDownItemHeight()));
		}
		if (adapterView != null) {
			return adapterView;

		} else {
			return getViewLayout(position);
		}
	}

	private View getViewLayout(int position) {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) autoComplete.getDropDownItemHeight()));
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView itemText = new TextView(context);

		TextView spaceText = new TextView(context);
		// The size is applied in points, not scaled pixels.
		itemText.setTextSize(TypedValue.COMPLEX_UNIT_PT,
				autoComplete.getDropDownTextSize());

		itemText.setTextColor(autoComplete.getDropDownTextColor());
		// Rows whose position has a matching image source entry show that image, looked up as a
		// resource by its name.
		if (position < autoComplete.getImageSource().getCount()) {

			ImageView image = new ImageView(context);
			image.setPadding(5, 2, 0, 2);
			String imageName = autoComplete.getImageSource().getItem(position)
					.toString();

			image.setImageResource(autoComplete.getImageResId(imageName));

			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					width, height);
			image.setLayoutParams(parms);
			layout.addView(image);

		}

		else if (autoComplete.getImageSource().getCount() > 0) {
			// When other rows have images, a blank view of the same size keeps this row's text
			// aligned with theirs.
			spaceText.setHeight(height);

			spaceText.setWidth(width);

			layout.addView(spaceText);
		}

		// The two leading spaces add a gap between the image or spacer and the text.
		itemText.setText("  "
				+ autoComplete.getAutoCompleteSource().getItem(position)
						.toString());
		itemText.setPadding(5, 2, 0, 2);
		itemText.setTypeface(autoComplete.getTextTypeFace());
		itemText.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(itemText);

		return layout;
	}
}
