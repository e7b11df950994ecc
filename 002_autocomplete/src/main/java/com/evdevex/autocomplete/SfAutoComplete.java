/*
 * Builds a text box with a suggestion drop-down: a LinearLayout holds an EditText, and a ListView
 * hosted in a PopupWindow shows the matches. Text changes that reach the minimum prefix run a
 * filter, chosen by the suggestion mode, over mAdapter, the full suggestion list. The filter fills
 * the shared lists tempString, tempPos and tempImage, which showPopup shows after a delay. A pick,
 * by item click or through the popup's touch interceptor, goes through performCompletion, which
 * writes the text, looks up the selected value and raises the selection event. Suggestions come
 * from setItemsSource, setAutoCompleteSource, or a JSONArray or Iterable data source whose display
 * values Reflection reads.
 */
package com.evdevex.autocomplete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The control is itself the edit text's text watcher and touch listener, and also the popup's
 * touch interceptor. onTouch therefore sees events from two views and tells them apart by
 * comparing v with autoEditText.
 */
public class SfAutoComplete extends LinearLayout implements TextWatcher, View.OnTouchListener {

    private int textColor = Color.BLACK;

    private int borderColor = Color.parseColor("#C8C8C8");

    private int watermarkColor = Color.GRAY;

    /**
     * Size in points, as setTextSize and InitializeEditText apply it with COMPLEX_UNIT_PT; the
     * default 8 is already in place when InitializeEditText reads it, because field initializers
     * run before the constructor body.
     */
    private int textSize = 8;

    private Typeface textTypeFace;

    //region SelectionChanged

    /**
     * AutoComplete Selection Changed Listener
     */
    public interface SelectionChangedListener {
        /**
         * Receives the box text after a pick, a clear, the Done action or focus loss; the sender
         * is the control itself, or the listener object when raised from the editor-action or
         * focus listener.
         */
        public void ItemChanged(Object sender, String itemText);
    }

    /**
     * Activated when AutoComplete selection Changed
     */
    protected SelectionChangedListener selectionChangedListener;

    /**
     * @param viewChangedListener
     */
    public void setSelectionChangedListener(
            SelectionChangedListener viewChangedListener) {
        this.selectionChangedListener = viewChangedListener;
    }

    /**
     * @return Returns text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * @param textColor
     */
    public void setTextColor(int TextColor) {
        this.textColor = TextColor;
        autoEditText.setTextColor(textColor);
    }

    /**
     * @return Returns EditText Border Color
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * @param Border Color
     */
    public void setBorderColor(int BorderColor) {
        this.borderColor = BorderColor;
        // The stroke is 1 dp in pixels, e.g. 3 px at density 3. The cast needs the background's
        // current drawable to be a GradientDrawable, mutated so other controls keep their own.
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getContext().getResources().getDisplayMetrics());
        GradientDrawable gd = (GradientDrawable) autoEditText.getBackground().mutate().getCurrent();
        gd.setStroke((int) scale, BorderColor);
    }

    /**
     * @return Return Watermark Color
     */
    public int getWatermarkColor() {
        return watermarkColor;
    }

    /**
     * @param WatermarkColor
     */
    public void setWatermarkColor(int WatermarkColor) {
        this.watermarkColor = WatermarkColor;
        autoEditText.setHintTextColor(watermarkColor);
    }

    /**
     * Represents Adapter Class of AutoComplete
     */
    private AutoCompleteAdapter adapter;

    /**
     * @return Returns Adapter Class Variable
     */
    public AutoCompleteAdapter getAdapter() {
        return adapter;
    }

    /**
     * @param Adapter
     */
    public void setAdapter(AutoCompleteAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Last list given to setItemsSource, kept for getItemsSource; matching uses the string lists
     * built from it.
     */
    ArrayList<SfAutoCompleteItem> itemsSource;

    /**
     * Text names of itemsSource, index for index with tempImageString; setItemsSource clears and
     * refills both, and the adapters it builds wrap these lists.
     */
    List<String> tempDataString = new ArrayList<String>();

    List<String> tempImageString = new ArrayList<String>();

    ArrayAdapter<String> tempAutoCompleteSource, tempAutoImageSource;


    /**
     * @return returns stored ItemSource
     */
    public ArrayList<SfAutoCompleteItem> getItemsSource() {
        return itemsSource;
    }

    /**
     * @param ItemsSource
     */
    public void setItemsSource(ArrayList<SfAutoCompleteItem> itemsSource) {
        this.itemsSource = itemsSource;
        if (tempDataString != null) {
            tempDataString.clear();
        }

        if (tempImageString != null) {
            tempImageString.clear();
        }


        // An empty list leaves both string lists empty, so the adapters built below show nothing.
        if (itemsSource.size() > 0) {
            for (int i = 0; i < itemsSource.size(); i++) {

                String s = itemsSource.get(i).getTextName();
                tempDataString.add(s);

                String s1 = itemsSource.get(i).getImageName();
                tempImageString.add(s1);

            }
        }
        // customizedview lays out text entries and customizedview1 image names;
        // setAutoCompleteSource makes this text adapter both the list's adapter and mAdapter, the
        // list every filter reads.
        tempAutoCompleteSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview, tempDataString);

        tempAutoImageSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview1, tempImageString);
        setAutoCompleteSource(tempAutoCompleteSource);
        // setImageSource only sets imageAdapter when it is null. Later calls from here still reach
        // the new names because the earlier adapter wraps the same tempImageString list.
        setImageSource(tempAutoImageSource);

    }

    /**
     * @return Returns SfAutoCompleteTextbox Text Size
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * @param TextSize
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Taken as points (1/72 inch), not sp or pixels, matching the unit InitializeEditText
        // uses.
        autoEditText.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize);
    }

    /**
     * @return Return Typeface TextTypeFace
     */
    public Typeface getTextTypeFace() {
        return textTypeFace;
    }

    /**
     * @param TextTypeFace
     */
    public void setTextTypeFace(Typeface textTypeFace) {
        this.textTypeFace = textTypeFace;
        autoEditText.setTypeface(textTypeFace);
    }

    /**
     * Does nothing when no listener is set; callers pass the box's current text at the moment of
     * the event.
     */
    private void SelectionChanged(Object sender, String value) {
        if (selectionChangedListener != null) {
            selectionChangedListener.ItemChanged(sender, value);

        }
    }

    //endregion

    //region TextChanged

    /**
     * Text Changed Interface
     */
    public interface TextChangedListener {
        public void TextChanged(Object sender, String itemText);
    }

    /**
     * TextChanged Listener
     */
    protected TextChangedListener textChangedListener;

    /**
     * @param viewChangedListener
     */
    public void setTextChangedListener(TextChangedListener viewChangedListener) {
        this.textChangedListener = viewChangedListener;
    }

    /**
     * Raised from afterTextChanged for every change, including text the control writes itself,
     * such as an inline completion or a clear.
     */
    private void TextChanged(Object sender, String value) {
        if (textChangedListener != null) {
            textChangedListener.TextChanged(sender, value);
        }
    }


    //endregion

    //region SfFramework

    private EditText autoEditText;
    /**
     * Content of autoPopUpWindow; the filters and the focus listener swap in ArrayAdapters, and
     * showPopup finally installs a CustomAdapter.
     */
    private ListView autoListView;
    private PopupWindow autoPopUpWindow;
    /**
     * Last value given to setText; getText reads the edit text instead.
     */
    private CharSequence text;
    /**
     * Current filtered suggestions; each filter replaces it with an adapter over tempString, and
     * performCompletion and getObjectSource read its items by index.
     */
    private ListAdapter autoCompleteSource;
    /**
     * Image names for autoCompleteSource, entry for entry, rebuilt together with it.
     */
    private ListAdapter autoCompleteImageSource;
    private String watermark;

    /**
     * Set by the first onLayout so its one-time sizing and density scaling do not repeat.
     */
    private boolean isLayoutChanged = false;

    /**
     * Set when the list moved during the current press; the down event clears it, and the up event
     * makes no pick while it is set.
     */
    private boolean isListScrolled = false;


    /**
     * Default Constructor
     *
     * @param context
     */
    public SfAutoComplete(Context context) {
        // Passes null attributes, so the layout, edit text, list and popup get no XML attributes.
        this(context, null);
    }

    private int inputType;

    /**
     * Constructor
     *
     * @param context
     * @param attrs   InitializeApiSettings auto complete properties.
     */
    public SfAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The popup takes the list view as its content, so InitializeListView must run before
        // InitializePopUpWindow; the defaults come last.
        InitializeEditText(context, attrs);
        InitializeListView(context, attrs);
        InitializePopUpWindow(context, attrs);
        InitializeApiSettings();

    }

    /**
     * Defaults: StartsWith matching, drop-down below, Suggest mode with no inline completion, one
     * character before filtering and a 100 ms popup delay. mAdapter and imageAdapter are read from
     * sources that are still null here, and with a null data source and path SetItemSource is not
     * run.
     */
    private void InitializeApiSettings() {
        setSuggestionMode(SuggestionMode.StartsWith);
        setSuggestionBoxPlacement(SuggestionBoxPlacement.Bottom);
        setAutoCompleteMode(AutoCompleteMode.Suggest);
        setMinimumPrefixCharacters(1);
        IsDropDownShowable = false;
        setmAdapter(getAutoCompleteSource());
        setm1Adapter(getImageSource());
        setPopUpDelay(100);
        setDataSource(null);
        setDisplayMemberPath(null);
    }


    //region EditText

    private void InitializeEditText(final Context context, AttributeSet attributeSet) {
        // The 60 dp height is a starting value; onLayout resizes the edit text to the control.
        autoEditText = new EditText(getContext(), attributeSet);
        autoEditText.setPadding(10, 0, 0, 0);
        autoEditText.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (60 * getResources().getDisplayMetrics().density)));
        autoEditText.setBackgroundColor(Color.WHITE);
        autoEditText.setHint("Enter Text");
        autoEditText.setSingleLine(true);
        autoEditText.setGravity(Gravity.CENTER_VERTICAL);
        autoEditText.setFocusable(true);
        autoEditText.setTextSize(TypedValue.COMPLEX_UNIT_PT, getTextSize());
        // The control watches its own text, so onTextChanged filters and afterTextChanged selects
        // any completion tail.
        autoEditText.addTextChangedListener(SfAutoComplete.this);
        autoEditText.setOnTouchListener(SfAutoComplete.this);
        autoEditText.setTextColor(getTextColor());
        autoEditText.setHintTextColor(getWatermarkColor());
        // Replaces the white background set above; setBorderColor and setBackgroundColor cast this
        // drawable's current state to GradientDrawable, so it must stay a shape drawable.
        autoEditText.setBackgroundResource(R.drawable.styleinfo);
        autoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Done commits the text: the popup closes, the selected value is refreshed from
                // the data source and the selection event fires with this listener as sender.
                // Next, Go and Previous only close the popup and relayout, with no selection
                // event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (autoPopUpWindow != null) {
                        autoPopUpWindow.dismiss();
                    }
                    autoEditText.dispatchWindowFocusChanged(false);
                    if (dataSource != null) {
                        selectedListData(dataSource);
                    }
                    SelectionChanged(this,
                            String.valueOf(autoEditText.getText()));


                } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (autoPopUpWindow != null) {
                        autoPopUpWindow.dismiss();
                    }
                    autoEditText.dispatchWindowFocusChanged(false);
                    autoEditText.requestLayout();
                } else if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (autoPopUpWindow != null) {
                        autoPopUpWindow.dismiss();
                    }
                    autoEditText.dispatchWindowFocusChanged(false);
                    autoEditText.requestLayout();
                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    if (autoPopUpWindow != null) {
                        autoPopUpWindow.dismiss();
                    }
                    autoEditText.dispatchWindowFocusChanged(false);
                    autoEditText.requestLayout();
                }

                // Returning false leaves the action unconsumed, so the edit text still runs its
                // default handling, such as moving focus on Next.
                return false;
            }

        });


        autoEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {
                // Focus shows suggestions when the flag is set or no prefix is required; every
                // item of mAdapter is then listed unfiltered, with its source index in tempPos.
                if (isShowSuggestionsOnFocus() || getMinimumPrefixCharacters() == 0) {
                    if (hasFocus && mAdapter != null) {

                        if (tempString != null) {
                            tempString.clear();
                        }

                        if (tempImage != null) {
                            tempImage.clear();
                        }

                        if (tempPos != null) {
                            tempPos.clear();
                        }

                        // The adapters are rebuilt on each pass, so the last pass leaves them over
                        // the full lists. With an empty mAdapter the loop does not run, and
                        // IsDropDownShowable keeps its earlier value for showPopup.
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            String textStr = mAdapter.getItem(i).toString();
                            tempString.add(textStr);
                            tempPos.add(i);

                            if (imageAdapter != null) {
                                // Image names are taken only while i is within the image adapter;
                                // because i only rises, names can be missing only at the end, so
                                // tempImage entry k still pairs with tempString entry k.
                                if (i < imageAdapter.getCount()) {
                                    String imageName = imageAdapter.getItem(i).toString();
                                    tempImage.add(imageName);
                                }
                            }

                            IsDropDownShowable = true;
                            autoCompleteSource = new ArrayAdapter<String>(
                                    getContext(),
                                    R.layout.customizedview,
                                    tempString);
                            autoCompleteImageSource = new ArrayAdapter<String>(
                                    getContext(), R.layout.customizedview1,
                                    tempImage);

                            autoListView.setAdapter(autoCompleteSource);
                        }
                        showPopup();
                    }
                }
                // Tests the edit text's state rather than hasFocus. On focus loss the popup
                // closes, the selected value is refreshed and the selection event fires with this
                // listener as sender.
                if (!autoEditText.isFocused()) {
                    if (SfAutoComplete.this.autoPopUpWindow != null) {
                        SfAutoComplete.this.autoPopUpWindow.dismiss();
                    }
                    if (dataSource != null) {
                        selectedListData(dataSource);
                    }
                    SfAutoComplete.this.SelectionChanged(this,
                            String.valueOf(autoEditText.getText()));

                }

            }
        });

        // A local value, not the inputType field. Only text-class input gets the auto-complete
        // flag, and setRawInputType changes the type without touching other state of the edit
        // text.
        int inputType = autoEditText.getInputType();
        if ((inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT) {
            inputType = inputType
                    | EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE;
            autoEditText.setRawInputType(inputType);
        }


        autoEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The down event in onTouch sets the popup to not need the keyboard; a click sets
                // it back so the popup is placed to work with the soft keyboard.
                autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                autoPopUpWindow.update();

            }
        });

        // The clear icon. setCompoundDrawables draws a drawable with the bounds it already has, so
        // they are set here to its intrinsic size.
        XButton = getResources().getDrawable(R.drawable.sfclosebutton);

        XButton.setBounds(0, 0, XButton.getIntrinsicWidth(),
                XButton.getIntrinsicHeight());

        // Only the edit text becomes a child of the layout; the list lives in the popup window.
        addView(autoEditText);
    }

    /**
     * @return returns text size of the drop down items
     */
    public int getDropDownTextSize() {
        return dropDownTextSize;
    }

    /**
     * @param dropDownTextSize
     */
    public void setDropDownTextSize(int dropDownTextSize) {
        this.dropDownTextSize = dropDownTextSize;
    }

    /**
     * @return returns height of each item in drop down
     */
    public double getDropDownItemHeight() {
        return dropDownItemHeight;
    }

    /**
     * @param dropDownItemHeight is used for adjusting height of the items in drop down
     */
    public void setDropDownItemHeight(double dropDownItemHeight) {
        this.dropDownItemHeight = dropDownItemHeight;
    }

    /**
     * @return Returns drop down item's text color
     */
    public int getDropDownTextColor() {
        return dropDownTextColor;
    }

    /**
     * @param dropDownTextColor is used to setText drop down items text color
     */
    public void setDropDownTextColor(int dropDownTextColor) {
        this.dropDownTextColor = dropDownTextColor;
    }

    /**
     * @return Returns autoedittext
     */
    public EditText getAutoEditText() {
        return autoEditText;
    }

    /**
     * @return Returns autolistview
     */
    public ListView getAutoListView() {
        return autoListView;
    }

    /**
     * @return Returns autopopupwindow
     */
    public PopupWindow getAutoPopUpWindow() {
        return autoPopUpWindow;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // Runs only once, because later layouts would otherwise scale the drop-down height again on
        // each pass. The control keeps its first laid-out size, in the layout params of whatever
        // parent holds it. The maximum drop-down height gets the density factor once.
        if (!isLayoutChanged) {
            isLayoutChanged = true;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = getWidth();
            params.height = getHeight();
            setLayoutParams(params);
            setMaximumDropDownHeight((int) (getMaximumDropDownHeight() * getResources().getDisplayMetrics().density));
            autoPopUpWindow.update();
        }
        // Keeps the edit text exactly the control's size, replacing the 60 dp starting height from
        // InitializeEditText.
        if (autoEditText.getHeight() != getHeight() || autoEditText.getWidth() != getWidth())
            autoEditText.setLayoutParams(new LinearLayout.LayoutParams(getWidth(), getHeight()));
    }

    //endregion

    //region ListView

    boolean isScrolled = false;

    /**
     * selectedValuePath names the JSON key or public field whose value selectedListData copies
     * into selectedValue.
     */
    String selectedValuePath, selectedValue;
    /**
     * Index of the matched item in the data source, counted as selectedListData counts it.
     */
    int selectedIndex;

    /**
     * @param context
     * @param attrs   Creates ListView with context and AttributeSet
     */
    private void InitializeListView(Context context, AttributeSet attrs) {
        // Gets the control's attributes as well. Its adapter is still null here; the filters and
        // showPopup install adapters later.
        autoListView = new ListView(getContext(), attrs);
        autoListView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        autoListView.setAdapter(autoCompleteSource);

        autoListView.setBackgroundColor(Color.WHITE);


        // Item clicks go through performCompletion; touches on the popup also reach onTouch
        // through the touch interceptor, which can make its own pick.
        autoListView.setOnItemClickListener(new DropDownItemClickListener());

        autoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // isScrolled is true while the scroll state is not idle. onScroll marks isListScrolled
            // only while it holds, so onScroll calls caused by layout alone do not count as a
            // drag.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    isScrolled = true;
                } else {
                    isScrolled = false;
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (isScrolled) {
                    isListScrolled = true;
                }
            }
        });
    }

    /**
     * Creates the popup window hosting the suggestion list
     */
    private void InitializePopUpWindow(Context context, AttributeSet attrs) {
        // The 400 px height is a starting value; setMaximumDropDownHeight replaces it, and the
        // first onLayout calls it with the density-scaled maximum.
        autoPopUpWindow = new PopupWindow(getContext(), attrs);
        autoPopUpWindow.setContentView(autoListView);
        autoPopUpWindow.setHeight(400);
        autoPopUpWindow.setWidth(LayoutParams.MATCH_PARENT);
        // Every touch on the popup reaches onTouch first, with a view other than autoEditText.
        autoPopUpWindow.setTouchInterceptor(this);
        autoPopUpWindow.setOutsideTouchable(true);
    }


    //endregion

    //region projectclasses


    private class DropDownItemClickListener implements
            AdapterView.OnItemClickListener {
        /**
         * Completes the text from the clicked row, then closes the popup; the checked exception is
         * only printed.
         */
        public void onItemClick(AdapterView parent, View v, int position,
                                long id) {
            try {
                performCompletion(position, id);

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            autoPopUpWindow.dismiss();
        }
    }

    /**
     * Writes the picked suggestion into the box, commits it the way Done does and hides the
     * keyboard. A negative position, as onTouch passes for a point off every row, writes no text
     * but still raises the selection event with the current text.
     */
    private void performCompletion(int position, long id) throws NoSuchFieldException {

        if (position < 0) {

            autoListView.getSelectedItem();
        } else {
            // With a data source and display path, id indexes getObjectSource(), which pairs its
            // entries with the suggestions. The written text is that object's display value.
            if (dataSource != null && getDisplayMemberPath() != null) {
                ArrayList s = getObjectSource();
                String value = Reflection(s.get((int) id), getDisplayMemberPath()).toString();
                autoEditText.setText(value);
            } else {
                // id serves as an index into autoCompleteSource, the last filtered list, so id 2
                // writes the third match.
                Object selectedItem = autoCompleteSource.getItem((int) id);
                autoEditText.setText(String.valueOf(selectedItem));
            }
        }


        // Outside Suggest mode a StartsWith completion may have left its tail selected; removing
        // the selection keeps the next key from replacing the written text.
        if (getAutoCompleteMode() != AutoCompleteMode.Suggest) {
            if (getSuggestionMode() == SuggestionMode.StartsWith || getSuggestionMode() == SuggestionMode.StartsWithCaseSensitive) {
                Selection.removeSelection(autoEditText.getText());
            }
        }


        if (dataSource != null)
            selectedListData(dataSource);
        SelectionChanged(this, String.valueOf(autoEditText.getText()));

        // The popup stops needing the keyboard, and the cursor moves to the end of the written
        // text.
        autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        autoPopUpWindow.update();
        autoEditText.setSelection(autoEditText.length());

        //clearing focus
        clearFocus();
        autoEditText.requestLayout();

        //hiding the soft keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the edit text's window.
        imm.hideSoftInputFromWindow(autoEditText.getWindowToken(), 0);


    }


    /**
     * Text last written as an inline completion; it starts empty and is only assigned String
     * values, so the cast in onTextChanged holds.
     */
    CharSequence completedText = "";
    /**
     * True after a change that inserted nothing, such as a deletion; afterTextChanged then leaves
     * the popup open instead of dismissing it.
     */
    boolean backKey = false;

    int lengthBeforeChange;

    /**
     * Left empty; all work happens in onTextChanged and afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }


    /**
     * Runs for each text change, whether typed or written by code. It toggles the clear icon,
     * filters mAdapter into the shared lists once the minimum prefix is reached, may append an
     * inline completion, and always ends with showPopup.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String previousText = (String) completedText;
        // The clear icon appears only while the box has text.
        if (autoEditText.length() > 0) {
            autoEditText.setCompoundDrawables(null, null, XButton, null);
        } else {
            autoEditText.setCompoundDrawables(null, null, null, null);
        }


        // Below the minimum prefix, or with no suggestion source, the drop-down is hidden. With a
        // minimum of 0 an empty box is still filtered, and Contains then matches every item,
        // because every string contains the empty string.
        if (autoEditText.length() >= getMinimumPrefixCharacters() && mAdapter != null) {


            if (suggestionMode == SuggestionMode.Contains) {
                ContainsList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            } else if (suggestionMode == SuggestionMode.ContainsWithCaseSensitive) {
                ContainswithCaseSensitiveList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            } else if (suggestionMode == SuggestionMode.StartsWith) {
                // completedText holds the text this method last wrote as an inline completion. When
                // s equals it, this call is the echo of setText(completedText) below, so filtering
                // and appending are skipped; otherwise every append would re-enter here.
                if (!previousText.contentEquals(s)) {

                    // lengthBeforeChange keeps the length the user typed before a completion is
                    // appended. afterTextChanged selects from lengthBeforeChange to the end, so the
                    // next keystroke replaces the appended tail. Example: typing "ap" with first
                    // match "apple" gives lengthBeforeChange = 2 and selects "ple" (2..5).
                    lengthBeforeChange = autoEditText.length();
                    StartsWithList(autoEditText.getText().toString(), mAdapter, imageAdapter);
                    // count is the number of characters inserted; 0 means a deletion, which sets
                    // backKey so no completion is appended after a backspace.
                    if (count != 0) {
                        // Completes only when matches exist and the mode is not Suggest; the first
                        // match in source order becomes the inline text, and writing it re-enters
                        // this method as the echo tested above.
                        if (autoCompleteSource.getCount() > 0 && getAutoCompleteMode() != AutoCompleteMode.Suggest) {
                            if (dataSource != null) {
                                completedText = autoCompleteSource.getItem(0).toString();
                            } else {
                                completedText = autoCompleteSource.getItem(0).toString();
                            }
                            autoEditText.setText(completedText, TextView.BufferType.EDITABLE);
                        }
                    } else
                        backKey = true;

                } else if (start == autoEditText.length() - 1) {
                    // Reached when the user types the last character of the last completion, e.g.
                    // typing "e" into "appl" after "apple" was completed. lengthBeforeChange
                    // becomes 5, so afterTextChanged has no tail to select and, with backKey
                    // false, dismisses the popup.
                    backKey = false;
                    lengthBeforeChange = autoEditText.length();
                }

                // In Append mode the list stays hidden, and the inline tail is the only suggestion
                // shown.
                if (getAutoCompleteMode() == AutoCompleteMode.Append)
                    IsDropDownShowable = false;
            }


            else if (suggestionMode == SuggestionMode.StartsWithCaseSensitive) {
                // Same echo check and lengthBeforeChange bookkeeping as the StartsWith branch, with
                // case-sensitive matching.
                if (!previousText.contentEquals(s)) {

                    lengthBeforeChange = autoEditText.length();
                    StartsWithCaseSensitiveList(autoEditText.getText().toString(), mAdapter, imageAdapter);
                    if (count != 0) {
                        if (autoCompleteSource.getCount() > 0 && getAutoCompleteMode() != AutoCompleteMode.Suggest) {
                            if (dataSource != null && getDisplayMemberPath() != null) {
                                completedText = autoCompleteSource.getItem(0).toString();
                            } else {
                                completedText = autoCompleteSource.getItem(0).toString();
                            }
                            autoEditText.setText(completedText, TextView.BufferType.EDITABLE);
                        }
                    } else
                        backKey = true;

                } else if (start == autoEditText.length() - 1) {
                    backKey = false;
                    lengthBeforeChange = autoEditText.length();
                }
                if (getAutoCompleteMode() == AutoCompleteMode.Append)
                    IsDropDownShowable = false;
            } else if (suggestionMode == SuggestionMode.EndsWith) {
                EndsWithList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            } else if (suggestionMode == SuggestionMode.EndsWithCaseSensitive) {
                EndsWithCaseSensitiveList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            } else if (suggestionMode == SuggestionMode.Equals) {
                EqualsList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            } else if (suggestionMode == SuggestionMode.EqualsWithCaseSensitive) {
                EqualswithCaseSensitive(autoEditText.getText().toString(), mAdapter, imageAdapter);
            }
        } else {

            IsDropDownShowable = false;


        }
        // Runs after every change; showPopup shows or closes the popup according to
        // IsDropDownShowable.
        showPopup();
    }

    /**
     * method to show the SfAutoComplete Popup
     */
    private void showPopup() {

        // Does nothing until the popup exists.
        if (autoPopUpWindow != null) {

            if (IsDropDownShowable) {

                try {
                    // Waits PopUpDelay milliseconds, 100 by default, on the calling thread before
                    // showing.
                    Thread.sleep(getPopUpDelay());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);


                autoPopUpWindow.update();


                // The list shows a CustomAdapter built from the filtered texts and their positions
                // in mAdapter, replacing the ArrayAdapter the filter installed; that adapter stays
                // in autoCompleteSource for index lookups.
                CustomAdapter customAdapter = new CustomAdapter(getContext(), tempString, this, tempPos);
                autoListView.setAdapter(customAdapter);
                // The popup takes the edit text's current width on every show.
                autoPopUpWindow.setWidth(autoEditText.getWidth());
                if (getSuggestionBoxPlacement() == SuggestionBoxPlacement.Bottom) {

                    // Offsets are measured from the edit text's bottom-left corner, so Bottom
                    // places the popup just under the box.
                    autoPopUpWindow
                            .showAsDropDown(autoEditText, autoEditText.getLeft(), (int) autoEditText.getY());
                } else {
                    // Top moves the popup up by its height, the box height and one pixel. With a
                    // popup of 400, a box of 120 and getY of 0, yoff is -521, so the popup's
                    // bottom sits 1 px above the box's top.
                    autoPopUpWindow.showAsDropDown(autoEditText, autoEditText.getLeft(), (int) autoEditText.getY() - autoPopUpWindow.getHeight() - autoEditText.getHeight() - 1);

                }
            } else {

                // A false flag closes any open popup.
                autoPopUpWindow.dismiss();
            }

        }

    }

    /**
     * Raises the text event with the final text; then, in StartsWith modes outside Suggest, it
     * either selects the completion tail or closes the popup.
     */
    @Override
    public void afterTextChanged(Editable s) {

        TextChanged(this, s.toString());
        if (getAutoCompleteMode() != AutoCompleteMode.Suggest) {
            if (getSuggestionMode() == SuggestionMode.StartsWith || getSuggestionMode() == SuggestionMode.StartsWithCaseSensitive) {

                // True only when a completion tail was appended past the typed length
                // lengthBeforeChange. Selecting it keeps the typed prefix and highlights the rest.
                if (lengthBeforeChange <= autoEditText.length() - 1) {

                    Selection.setSelection(autoEditText.getText(), lengthBeforeChange, autoEditText.length());
                } else if (!backKey) {
                    backKey = false;

                    autoEditText.setCompoundDrawables(null, null, null, null);
                    autoPopUpWindow.dismiss();

                }
            }
        }
    }

    /**
     * Filter results shared by every filter, the focus listener and showPopup: the matched texts,
     * their indexes in mAdapter and their image names. Each filter clears and refills them in
     * source order, and the adapters it builds wrap these same lists, so the next clear also
     * empties those adapters.
     */
    List<String> tempString = new ArrayList<String>();
    List<Integer> tempPos = new ArrayList<Integer>();
    List<String> tempImage = new ArrayList<String>();


    private void NoneList(String s, ListAdapter textAdapter) {
        autoListView.setAdapter(autoCompleteSource);
        IsDropDownShowable = true;
    }


    /**
     * Keeps items whose text contains s, with exact case; an empty s matches every item. The
     * drop-down is marked showable only when something matched.
     */
    private void ContainswithCaseSensitiveList(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {

        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }

        for (int i = 0; i < textAdapter.getCount(); i++) {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.contains(s)) {
                tempString.add(textStr);
                tempPos.add(i);


                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }


            }
        }

        IsDropDownShowable = true;

        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);

        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        autoListView.setAdapter(autoCompleteSource);

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }


    }

    /**
     * Case-insensitive contains: both sides are lowercased, so "PP" matches "Apple".
     */
    private void ContainsList(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {
        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }


        for (int i = 0; i < textAdapter.getCount(); i++) {
            String textStr = textAdapter.getItem(i).toString();
            String ls = s.toLowerCase();
            if (textStr.toLowerCase().contains(ls)) {
                tempString.add(textStr);
                tempPos.add(i);


                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }
            }
        }

        IsDropDownShowable = true;

        autoCompleteSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview, tempString);

        autoCompleteImageSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview1, tempImage);

        autoListView.setAdapter(autoCompleteSource);

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }
    }


    /**
     * Keeps items that start with s, with exact case, skipping an empty s and any item equal to s;
     * "Ap" matches "Apple" but neither "apple" nor "Ap". The adapters are rebuilt after each
     * match, so with no match they are not rebuilt and the flag ends false.
     */
    private void StartsWithCaseSensitiveList(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {

        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }


        for (int i = 0; i < textAdapter.getCount(); i++) {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.startsWith(s) && s.length() > 0 && !(textStr.equals(s))) {
                tempString.add(textStr);

                tempPos.add(i);


                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }

                if (textStr.equalsIgnoreCase(s)) {
                    setText(textStr);
                }
                IsDropDownShowable = true;

                autoCompleteSource = new ArrayAdapter<String>(
                        getContext(),
                        R.layout.customizedview,
                        tempString);
                autoCompleteImageSource = new ArrayAdapter<String>(
                        getContext(), R.layout.customizedview1,
                        tempImage);

                autoListView.setAdapter(autoCompleteSource);


            }
        }

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }

    }

    private boolean isRecasing = false;

    /**
     * Case-insensitive prefix match that skips an empty s and any item exactly equal to s. For
     * "ap" it keeps "Apple" and "apricot" in source order, and onTextChanged takes the first as
     * the inline completion.
     */
    private void StartsWithList(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {

        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }

        int count = textAdapter.getCount();
        for (int i = 0; i < count; i++) {
            String textStr = textAdapter.getItem(i).toString();
            String ls = s.toLowerCase();
            if (textStr.toLowerCase().startsWith(ls) && s.length() > 0 && !(textStr.equals(s))) {
                tempString.add(textStr);

                tempPos.add(i);

                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }

                // An item that equals the input ignoring case but differs in case replaces the
                // text with the item's casing. This setText re-enters onTextChanged, where
                // isRecasing stops a second rewrite, so two items that differ only in case do not
                // rewrite each other forever. Example: typing "apple" against the item "Apple"
                // rewrites the box to "Apple".
                if (textStr.equalsIgnoreCase(ls) && !isRecasing) {
                    isRecasing = true;
                    setText(textStr);
                    isRecasing = false;
                }
            }

        }
        IsDropDownShowable = true;


        autoCompleteSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview, tempString);

        autoCompleteImageSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview1, tempImage);

        autoListView.setAdapter(autoCompleteSource);

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }

    }

    /**
     * Case-insensitive suffix match for a non-empty s; unlike the prefix filters it keeps an item
     * equal to s, so "LE" keeps both "apple" and "le".
     */
    private void EndsWithList(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {

        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }

        for (int i = 0; i < textAdapter.getCount(); i++) {
            String textStr = textAdapter.getItem(i).toString();
            String ls = s.toLowerCase();
            if (textStr.toLowerCase().endsWith(ls) && s.length() > 0) {
                tempString.add(textStr);


                tempPos.add(i);

                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }
            }

        }
        IsDropDownShowable = true;


        autoCompleteSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview, tempString);

        autoCompleteImageSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview1, tempImage);

        autoListView.setAdapter(autoCompleteSource);

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }

    }


    /**
     * Suffix match with exact case and a non-empty s.
     */
    private void EndsWithCaseSensitiveList(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {
        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }

        for (int i = 0; i < textAdapter.getCount(); i++) {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.endsWith(s) && s.length() > 0) {
                tempString.add(textStr);


                tempPos.add(i);

                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }
            }

        }
        IsDropDownShowable = true;

        autoCompleteSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview, tempString);

        autoCompleteImageSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview1, tempImage);

        autoListView.setAdapter(autoCompleteSource);

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }

    }

    /**
     * Keeps only items equal to s ignoring case, so the drop-down lists the exact entries, repeats
     * included.
     */
    private void EqualsList(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {
        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }

        for (int i = 0; i < textAdapter.getCount(); i++) {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.equalsIgnoreCase(s) && s.length() > 0) {
                tempString.add(textStr);

                tempPos.add(i);

                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }
            }

        }
        IsDropDownShowable = true;

        autoCompleteSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview, tempString);

        autoCompleteImageSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview1, tempImage);

        autoListView.setAdapter(autoCompleteSource);

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }
    }

    /**
     * Keeps only items exactly equal to s, case included.
     */
    private void EqualswithCaseSensitive(String s, ListAdapter textAdapter, ListAdapter imageAdapter) {

        if (tempString != null) {
            tempString.clear();
        }

        if (tempImage != null) {
            tempImage.clear();
        }

        if (tempPos != null) {
            tempPos.clear();
        }

        for (int i = 0; i < textAdapter.getCount(); i++) {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.equals(s) && s.length() > 0) {
                tempString.add(textStr);

                tempPos.add(i);

                if (imageAdapter != null) {
                    if (i < imageAdapter.getCount()) {
                        String imageName = imageAdapter.getItem(i).toString();
                        tempImage.add(imageName);
                    }
                }
            }

        }
        IsDropDownShowable = true;

        autoCompleteSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview, tempString);

        autoCompleteImageSource = new ArrayAdapter<String>(getContext(),
                R.layout.customizedview1, tempImage);

        autoListView.setAdapter(autoCompleteSource);

        if (tempString != null) {
            if (tempString.isEmpty()) {
                IsDropDownShowable = false;
            }
        }

    }

    /**
     * Written by the filters and the focus listener, read by showPopup: true shows the popup,
     * false closes it.
     */
    private boolean IsDropDownShowable;

    /**
     * @return Returns the input type set on the text box
     */
    public int getInputType() {
        // Returns only what setInputType stored: 0 until it is called, not the edit text's own
        // type.
        return inputType;
    }

    /**
     * @param InputType
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
        // Replaces the edit text's whole input type, including the auto-complete flag that
        // InitializeEditText added.
        autoEditText.setInputType(inputType);
    }


    /**
     * @param backgroundColor
     */
    public void setBackgroundColor(int backgroundColor) {

        // Only the edit text gets the color, as the fill of its shape, so the border stays.
        ((GradientDrawable) autoEditText.getBackground().mutate().getCurrent()).setColor(backgroundColor);
    }

    /**
     * Y of the last down and up touch; onTouch picks a row only when the two are equal, so any
     * vertical movement cancels the pick.
     */
    float blocY = 0, alocY = 0;
    private Rect rBounds;


    /**
     * Handles touches from the edit text and, through the touch interceptor, from the popup. A tap
     * in the edit text's clear area empties the box, and a still tap on the popup picks the row
     * under it.
     */
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position and a cleared scroll flag let the up event tell a tap from a
                // drag; the popup also stops needing the keyboard.
                blocY = event.getY();
                isListScrolled = false;
                autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                autoPopUpWindow.update();
                break;


            case MotionEvent.ACTION_UP:
                alocY = event.getY();

                // The clear button's hit area, on the edit text only, is a band 48 pixels wide
                // ending at its width minus the right padding, inside the vertical padding.
                rBounds = new Rect(0, 0, 48, 48);
                int x = (int) event.getX();
                int y = (int) event.getY();

                // For a 600 px wide control with no padding, x from 552 to 600 clears; the sizes
                // are the control's own, which onLayout keeps equal to the edit text's.
                if (v == autoEditText && x >= (getWidth() - rBounds.width()) && x <= (getWidth() - getPaddingRight()) && y >= getPaddingTop() &&
                        y <= ((getHeight() - getPaddingBottom()))) {

                    // Clearing raises the text events; then the selected value is refreshed
                    // against the empty text and the selection event fires.
                    autoEditText.setText("");
                    if (dataSource != null) {
                        selectedListData(dataSource);
                    }
                    SelectionChanged(this, String.valueOf(autoEditText.getText()));
                    // Turning the up event into a cancel keeps the edit text's own touch handling
                    // from treating it as a tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);

                } else {


                    // Only a tap on the popup counts as a pick: no scroll since the press, and the
                    // same y at up and down.
                    if (v != autoEditText && !isListScrolled && autoPopUpWindow.isShowing() && alocY == blocY) {
                        isListScrolled = false;
                        // Coordinates are relative to the intercepting view; a point off every row
                        // gives a negative position and id, which performCompletion handles by
                        // writing no text.
                        int position = autoListView.pointToPosition(
                                (int) event.getX(), (int) event.getY());
                        int id = (int) autoListView.getItemIdAtPosition(position);

                        try {
                            performCompletion(position, id);

                            autoPopUpWindow.dismiss();

                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
        }

        // The result is the layout's own handling of the event; when it is false, the touched view
        // handles the event as well.
        return super.onTouchEvent(event);
    }


    /**
     * @return returns current AutoCompleteMode
     */
    public AutoCompleteMode getAutoCompleteMode() {
        return autoCompleteMode;
    }

    /**
     * Suggest only lists matches; any other mode lets the StartsWith filters write the first match
     * inline.
     */
    private AutoCompleteMode autoCompleteMode;

    /**
     * @param autoCompleteMode is used to set text will add, pre-append, append, suggest and none.
     */
    public void setAutoCompleteMode(AutoCompleteMode autoCompleteMode) {
        this.autoCompleteMode = autoCompleteMode;
    }

    /**
     * Clear icon shown at the edit text's right end while it has text; onTouch tests taps against
     * a fixed 48 px band, not against this drawable's bounds.
     */
    private Drawable XButton;


    /**
     * @return returns current text of the text box
     */
    public CharSequence getText() {

        return autoEditText.getText();
    }

    /**
     * @param text is used to setText custom text to the text box
     */
    public void setText(CharSequence text) {
        // Null, or a value equal to "", clears the box; otherwise the cursor moves to the end.
        // Either way the text watcher runs, so filtering and the text event follow.
        this.text = text;
        if ((text != null) && (!text.equals(""))) {
            autoEditText.setText(text.toString());
            autoEditText.setSelection(text.toString().length());
        } else {
            autoEditText.setText("");

        }
    }

    /**
     * @return returns watermark of the text box
     */
    public String getWatermark() {
        return watermark;
    }

    /**
     * @param watermark is used to setText custom watermark for text box
     */
    public void setWatermark(String watermark) {
        this.watermark = watermark;
        // Replaces the "Enter Text" hint set in InitializeEditText.
        autoEditText.setHint(this.watermark);
    }


    /**
     * @return returns current source which is used to display the suggestions.
     */
    public ListAdapter getAutoCompleteSource() {
        return autoCompleteSource;
    }
    //endregion


    /**
     * @param autoCompleteSource is used to set custom source for displaying the suggestions.
     */
    public <T extends ListAdapter> void setAutoCompleteSource(T source) {

        // The shown list and mAdapter, the full list every filter reads, both become this source.
        this.autoCompleteSource = source;
        autoListView.setAdapter(autoCompleteSource);
        this.mAdapter = autoCompleteSource;

    }


    /**
     * With no path set, selectedListData skips the lookup and leaves selectedValue and
     * selectedIndex unchanged.
     */
    public void setSelectedValuePath(String selectedValuePath) {

        this.selectedValuePath = selectedValuePath;
    }

    /**
     * @return gets the selected value path
     */
    public String getSelectedValuePath() {
        return this.selectedValuePath;
    }

    /**
     * @param selectedIndex of the selected value
     */
    public void setSelectedIndex(int selectedIndex) {

        this.selectedIndex = selectedIndex;
    }

    /**
     * @return returns the selected index
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * @param selectedValue selected value is used to set the path of the actual selected value(need not be string)
     */
    public void setSelectedValue(String selectedValue) {

        this.selectedValue = selectedValue;
    }

    /**
     * @return returns the actual selected value(need not be string)
     */
    public String getSelectedValue() {
        return this.selectedValue;
    }

    ListAdapter getImageSource(){
        return this.autoCompleteImageSource;
    }

    <T extends ListAdapter>  void setImageSource(T source){
        this.autoCompleteImageSource=source;
        // Sets imageAdapter only the first time a source is given.
        if(imageAdapter==null){
        imageAdapter= autoCompleteImageSource;
        }
    }


    /**
     * Taken as dp until the first onLayout, which multiplies it by the density once, so 400 at
     * density 2 becomes 800 px; values set after that are used as pixels.
     */
    private int maximumDropDownHeight = 400;

    /**
     * @return it returns the current height of the drop down list.
     */
    public int getMaximumDropDownHeight() {
        return maximumDropDownHeight;
    }

    /**
     * @param maximumDropDownHeight is used to set the height of the drop down list.
     */
    public void setMaximumDropDownHeight(int maximumDropDownHeight) {
        this.maximumDropDownHeight = maximumDropDownHeight;
        // Applies the height to the popup at once; update refreshes a popup that is already
        // showing.
        autoPopUpWindow.setHeight(maximumDropDownHeight);
        autoPopUpWindow.update();

    }

    /**
     * Image names paired by index with the items of mAdapter; the filters copy the matching ones
     * into tempImage.
     */
    private ListAdapter imageAdapter;
    /**
     * Full suggestion list that every filter reads. Filters never replace it, only
     * autoCompleteSource, so each match starts again from all items.
     */
    private ListAdapter mAdapter;

    protected ListAdapter getm1Adapter() {
        return imageAdapter;
    }

    protected <T extends ListAdapter> void setm1Adapter(ListAdapter sources) {
        this.imageAdapter = sources;
    }

    protected ListAdapter getmAdapter() {
        return mAdapter;
    }

    protected <T extends ListAdapter> void setmAdapter(ListAdapter sources) {
        this.mAdapter = sources;
    }

    private Object dataSource;

    /**
     * @return returns current used of data source
     */
    public Object getDataSource() {
        return dataSource;
    }

    /**
     * @param DataSource is used to set custom data source for autoCompleteSuggestions
     */
    public void setDataSource(Object datasource) {
        // Rebuilds the suggestions only when a display path is set, and setDisplayMemberPath
        // rebuilds them when a data source is set, so the two can be given in either order.
        this.dataSource = datasource;
        if (getDisplayMemberPath() != null) {
            SetItemSource(datasource);
        }


    }

    /**
     * When true, focusing the box lists every item before anything is typed.
     */
    private boolean showSuggestionsOnFocus = false;

    /**
     * @return If true, suggestion box will display suggestions on focus.
     */
    public boolean isShowSuggestionsOnFocus() {
        return showSuggestionsOnFocus;
    }

    /**
     * @param showSuggestionsOnFocus suggestion box will display suggestions on focus.
     */
    public void setShowSuggestionsOnFocus(boolean showSuggestionsOnFocus) {
        this.showSuggestionsOnFocus = showSuggestionsOnFocus;
    }

    private boolean isTextboxFocussed;

    /**
     * Deduplicated display values from the data source, wrapped by the adapter that SetItemSource
     * installs.
     */
    List<String> dataSourceString = new ArrayList<String>();
    String selectedValue1;

    /**
     * Accepts a JSONArray or any Iterable; another type throws ClassCastException. Display values
     * are deduplicated with the first occurrence kept, and JSON entries that are not objects, or
     * that have no display value, are skipped.
     */
    private void SetItemSource(Object dataItems) {
        if (dataSourceString != null) {
            dataSourceString.clear();
        }

        // The class is compared exactly, so anything other than a plain JSONArray takes the
        // Iterable branch.
        if (dataItems.getClass() == JSONArray.class) {

            JSONArray jsonArray = (JSONArray) dataItems;

            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(index);
                    Object itemValue = Reflection(object, getDisplayMemberPath());
                    if (itemValue != null && !dataSourceString.contains(itemValue.toString())) {
                        dataSourceString.add(String.valueOf(itemValue));
                    }

                } catch (JSONException e) {
                }
            }
        } else {

            Iterator<?> ite = ((Iterable<?>) dataItems).iterator();
            while (ite.hasNext()) {
                Object obj = ite.next();
                Object itemValue = Reflection(obj, getDisplayMemberPath());
                if (itemValue != null && !dataSourceString.contains(itemValue.toString())) {
                    dataSourceString.add(String.valueOf(itemValue));
                }

            }

        }

        // The filter source and the shown list both become these display strings; imageAdapter is
        // left unchanged.
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.customizedview, dataSourceString);
        autoCompleteSource = mAdapter;
        autoListView.setAdapter(autoCompleteSource);

    }

    /**
     * Needs both paths. It compares the box text to each display value ignoring case. The last
     * match that has a selected value sets selectedValue and selectedIndex; with no match, both
     * keep their earlier values. In the JSON branch the index counts only entries read as objects.
     */
    private void selectedListData(Object dataItems) {
        if (getDisplayMemberPath() != null && getSelectedValuePath() != null) {
            if (dataItems.getClass() == JSONArray.class) {

                JSONArray jsonArray = (JSONArray) dataItems;

                for (int index = 0, OriginalIndex = 0; index < jsonArray.length(); index++) {
                    try {

                        JSONObject object = jsonArray.getJSONObject(index);
                        Object itemValue = Reflection(object, getDisplayMemberPath());
                        String autoTextValue = String.valueOf(autoEditText.getText());
                        // Matching ignores case, so box text "apple" matches the display value
                        // "Apple", and that item's selected-path value becomes selectedValue.
                        if (itemValue != null && Reflection(object, getSelectedValuePath()) != null
                                && (String.valueOf(itemValue).equalsIgnoreCase(autoTextValue))) {

                            selectedValue1 = Reflection(object, getSelectedValuePath()).toString();


                            setSelectedValue(selectedValue1);
                            setSelectedIndex(OriginalIndex);
                        }
                        OriginalIndex++;
                    } catch (JSONException e) {
                    }
                }
            } else {

                Iterator<?> ite = ((Iterable<?>) dataItems).iterator();

                int OriginalIndex = 0;

                while (ite.hasNext()) {
                    Object obj = ite.next();
                    Object itemValue = Reflection(obj, getDisplayMemberPath());
                    String autoTextValue = String.valueOf(autoEditText.getText());


                    if (itemValue != null && Reflection(obj, getSelectedValuePath()) != null
                            && (String.valueOf(itemValue).equalsIgnoreCase(autoTextValue))) {

                        selectedValue1 = Reflection(obj, getSelectedValuePath()).toString();

                        setSelectedValue(selectedValue1);
                        setSelectedIndex(OriginalIndex);
                    }
                    OriginalIndex++;
                }

            }

        }

    }

    /**
     * Size of the list most recently built by getObjectSource.
     */
    int newDataSourceSize = 0;
    ArrayList newDataSource = new ArrayList<Object>();

    /**
     * Entries come in dataSource order: the first object of each display value that a suggestion
     * equals ignoring case, added once, so entry k pairs with suggestion k as SetItemSource keeps
     * the first occurrence. Objects with no display value are skipped. The list is reused between
     * calls.
     */
    private ArrayList getObjectSource() {
        if (newDataSource != null) {
            newDataSource.clear();
        }
        List<String> taken = new ArrayList<String>();

        if (dataSource.getClass() == JSONArray.class) {

            JSONArray jsonArray = (JSONArray) dataSource;

            for (int index = 0; index < jsonArray.length(); index++) {
                try {

                    JSONObject object = jsonArray.getJSONObject(index);
                    Object itemValue = Reflection(object, getDisplayMemberPath());
                    for (int i = 0; itemValue != null && i < autoCompleteSource.getCount(); i++) {
                        if (itemValue.toString().equalsIgnoreCase(autoCompleteSource.getItem(i).toString()) && !taken.contains(itemValue.toString())) {
                            newDataSource.add(object);
                            taken.add(itemValue.toString());
                        }
                    }


                } catch (JSONException e) {
                }
            }
        } else {

            Iterator<?> ite = ((Iterable<?>) dataSource).iterator();


            while (ite.hasNext()) {
                Object obj = ite.next();
                Object itemValue = Reflection(obj, getDisplayMemberPath());

                for (int i = 0; itemValue != null && i < autoCompleteSource.getCount(); i++) {
                    if (itemValue.toString().equalsIgnoreCase(autoCompleteSource.getItem(i).toString()) && !taken.contains(itemValue.toString())) {
                        newDataSource.add(obj);
                        taken.add(itemValue.toString());
                    }
                }


            }

        }
        newDataSourceSize = newDataSource.size();
        return newDataSource;
    }

    /**
     * Reads the value named by path. A JSONObject gives getString(path), or null when the key is
     * missing. Any other object gives the public field with that exact name, inherited ones
     * included, or null when none exists or path is null. Getter methods are not consulted.
     */
    Object Reflection(Object item, String path) {
        if (item.getClass() == JSONObject.class) {
            try {
                JSONObject object = (JSONObject) item;
                return object.getString(path);
            } catch (JSONException e) {

            }
        } else if (path != null) {
            Field[] f = item.getClass().getFields();
            Object itemValue = null;
            for (Field field : f) {
                field.setAccessible(true);
                if (field.getName().equals(path)) {
                    try {
                        itemValue = field.get(item);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

            }

            return itemValue;
        }
        return null;
    }

    /**
     * @return returns the current delay between key press and showing pop up
     */
    public int getPopUpDelay() {
        return PopUpDelay;
    }

    /**
     * Milliseconds showPopup waits before showing; 100 after construction.
     */
    private int PopUpDelay;

    /**
     * @param PopUpDelay is used for setting the delay between key press and showing the pop up.
     */
    public void setPopUpDelay(int PopUpDelay) {
        this.PopUpDelay = PopUpDelay;
    }

    /**
     * Display member path: the JSON key or public field whose value is the suggestion text of each
     * data-source item.
     */
    private String SearchItemPath;

    /**
     * @return Returns the path used for showing the suggestion item.
     */
    public String getDisplayMemberPath() {
        return SearchItemPath;
    }

    /**
     * @param SearchItemPath is used to set the path of the suggestion item
     */
    public void setDisplayMemberPath(String searchItemPath) {
        this.SearchItemPath = searchItemPath;
        if (dataSource != null)
            SetItemSource(dataSource);
    }

    private SuggestionMode suggestionMode;

    /**
     * @return returns the current SuggestionMode of the text box
     */
    public SuggestionMode getSuggestionMode() {
        return suggestionMode;
    }

    /**
     * @param SuggestionMode, find a part of the suggestions from the source.
     */
    public void setSuggestionMode(SuggestionMode suggestionMode) {
        this.suggestionMode = suggestionMode;
    }

    private SuggestionBoxPlacement suggestionBoxPlacement;

    /**
     * @return returns the suggestion box position in comparison to the text box
     */
    public SuggestionBoxPlacement getSuggestionBoxPlacement() {
        return suggestionBoxPlacement;
    }

    /**
     * @param suggestionBoxPlacement, positions available are top and bottom
     */
    public void setSuggestionBoxPlacement(SuggestionBoxPlacement suggestionBoxPlacement) {
        this.suggestionBoxPlacement = suggestionBoxPlacement;
    }

    /**
     * Length the box must reach before filtering runs; 0 also makes focus list every item, as
     * showSuggestionsOnFocus does.
     */
    private int minimumPrefixCharacters;

    /**
     * @return returns the minimum prefix characters, minimum characters for the drop down box to appear
     */
    public int getMinimumPrefixCharacters() {
        return minimumPrefixCharacters;
    }

    /**
     * @param minimumPrefixCharacters , minimum characters for the drop down box to appear
     */
    public void setMinimumPrefixCharacters(int PrefixCharacters) {
        this.minimumPrefixCharacters = PrefixCharacters;
    }

    /**
     * Resolves a drawable resource by name in the app's package; getIdentifier returns 0 when no
     * such drawable exists.
     */
    public int getImageResId(String imageName) {

        int resID = getResources().getIdentifier(imageName, "drawable",
                getContext().getPackageName());

        return resID;

    }

    private float density;

    /**
     * Reads the current display density on each call and keeps it in the field.
     */
    public float getDensity() {
        density = getResources().getDisplayMetrics().density;
        return density;
    }

    /**
     * Drop-down item settings; this class only stores them and returns them from their getters.
     */
    private int dropDownTextSize = 8;
    private int dropDownTextColor = Color.BLACK;
    private double dropDownItemHeight = 100;

    //endregion

}
