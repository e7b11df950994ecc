/*
 * Builds a text box with a suggestion dropdown: an EditText inside this LinearLayout, plus a
 * ListView inside a framed layout that a PopupWindow shows. Each text change runs textChanged,
 * which filters the unfiltered source mAdapter by the current SuggestionMode into the shared lists
 * tempString, tempPos and tempImage. It then either posts delayRunnable after the pop-up delay
 * (showPopup) or shows the list at once (showBackPopup). A tapped row reaches performCompletion,
 * which writes the chosen text back, clears focus and hides the keyboard. On focus loss, the Done
 * action or the clear button, the text is matched exactly against the plain source
 * (autocompleteSourceValue) or the data source (selectedListData), updating selectedValue,
 * selectedIndex and the SelectionChangedListener.
 */
package com.evdevex.autocomplete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher of its own edit text and as the OnTouchListener of both the edit text
 * and the popup, where it is the touch interceptor. Typing and taps on either surface therefore
 * all arrive in this one object.
 */
public class SfAutoComplete extends LinearLayout implements TextWatcher, View.OnTouchListener
{
    private int textColor = Color.BLACK;
    /**
     * Default border color: it tints the edit text background and fills the 1.5 dp frame around
     * the dropdown list.
     */
    private int borderColor = Color.parseColor("#C8C8C8");
    private int watermarkColor = Color.GRAY;
    /**
     * Set by the first onLayout call with changed true, so the layout params are pinned to the
     * measured size just once.
     */
    private boolean isLayoutChanged = false;
    /**
     * True once the dropdown list has scrolled since the last ACTION_DOWN; while it is true, a
     * finger lift on the popup does not pick a row.
     */
    private boolean isListScrolled = false;
    /**
     * Passed to EditText.setTextSize(float), which reads the value in scaled pixels (sp).
     */
    private int textSize = 18;
    private int dropDownTextSize = 18;
    /**
     * Row height in dp that sizes the popup here: each row counts as this plus 2.5 dp, then times
     * the screen density. With 50, three rows at density 2 give (3 × 52.5) × 2 = 315 px.
     */
    private double dropDownItemHeight = 50.0;
    private int dropDownTextColor = Color.BLACK;
    /**
     * Bounds of XButton, read at each ACTION_UP for the clear-button hit test.
     */
    private Rect rBounds;
    private EditText autoEditText;
    private ListView autoListView;
    private PopupWindow autoPopUpWindow;
    private CharSequence text;
    private String watermark;
    /**
     * The adapter the filters write their matches into, which performCompletion and the append
     * step read by position. setAutoCompleteSource also puts the full source here, but the next
     * filter run replaces it with a new ArrayAdapter over tempString.
     */
    private ListAdapter autoCompleteSource;
    /**
     * Image names parallel to mAdapter: the filters read the name at the same index as a matching
     * text item, when this adapter has that many items.
     */
    private ListAdapter imageAdapter;
    /**
     * Image names of the latest filter result, rebuilt by each filter method alongside
     * autoCompleteSource.
     */
    private ListAdapter autoCompleteImageSource;
    /**
     * Height limit in dp; setMaximumDropDownHeight converts it to pixels with the screen density.
     */
    private int maximumDropDownHeight = 400;
    private int inputType;
    private AutoCompleteAdapter adapter;
    private boolean showSuggestionsOnFocus = false;
    private boolean isTextboxFocussed;
    /**
     * The unfiltered list every filter scans. It is either the plain source from
     * setAutoCompleteSource or, with a data source and display member path, an ArrayAdapter of
     * display strings built by SetItemSource.
     */
    private ListAdapter mAdapter;
    /**
     * Clear button drawn at the right end of the edit text while it holds text; onTouch treats a
     * lift over it as a request to empty the field.
     */
    private Drawable XButton;
    private GradientDrawable gradientDrawable;
    private SuggestionMode suggestionMode;
    private SuggestionBoxPlacement suggestionBoxPlacement;
    /**
     * Built once by popUpDelayMethod and posted by showPopup after PopUpDelay milliseconds to
     * attach customAdapter and show the popup.
     */
    private Runnable delayRunnable;
    /**
     * Lets delayRunnable show the popup. textChanged sets it true; the clear button and a row
     * tapped through onTouch set it false, so a runnable still queued from that text change does
     * not reopen the list.
     */
    private boolean isPerformCompletion = true;
    private int PopUpDelay;
    /**
     * Decides whether showPopup and showBackPopup show the list or dismiss it. The filters set it
     * from whether they found matches, and Append mode forces it false.
     */
    private boolean IsDropDownShowable;
    private int preLength = 0;
    /**
     * Text length from which textChanged starts filtering. Shorter text hides the list, or lists
     * every item when it is empty and showSuggestionsOnFocus is on.
     */
    private int minimumPrefixCharacters;
    /**
     * Name of the field or JSON key whose value is shown for each data-source item; read through
     * getDisplayMemberPath.
     */
    private String SearchItemPath;
    private Typeface fontTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    private Typeface textTypeFace;
    private Typeface dropDownItemFontTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    /**
     * Cleared when a popup row is tapped, so the text change made by performCompletion is not
     * append-completed. The next StartsWith pass that skips auto-fill sets it back to true.
     */
    private boolean performClicked = true;
    private AutoCompleteMode autoCompleteMode;
    private LinearLayout autoListLayout;
    /**
     * Either a JSONArray of JSONObjects or an Iterable of objects. While it is set, selection is
     * resolved against it by selectedListData instead of against mAdapter.
     */
    private Object dataSource;
    /**
     * When true, setText writes even text equal to what is already shown; setWatermark decides its
     * value.
     */
    private boolean dataSourceChanged = false;
    private float density;
    protected SelectionChangedListener selectionChangedListener;
    protected TextChangedListener textChangedListener;
    private Drawable borderDrawable;

    public void setSelectionChangedListener(SelectionChangedListener val)
    {
        selectionChangedListener = val;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int TextColor)
    {
        this.textColor = TextColor;
        autoEditText.setTextColor(this.textColor);
    }

    public int getBorderColor()
    {
        return borderColor;
    }

    /**
     * Runs only when the color actually changes. mutate() gives this edit text its own drawable
     * state, so the SRC_ATOP filter, which recolors the background's drawn pixels, does not spread
     * to other views sharing that drawable. The same color fills the list frame.
     */
    public void setBorderColor(int BorderColor)
    {
        if (BorderColor != borderColor)
        {
            borderColor = BorderColor;
            borderDrawable= autoEditText.getBackground().mutate();
            borderDrawable.setColorFilter(BorderColor, PorterDuff.Mode.SRC_ATOP);
            autoEditText.setBackground(borderDrawable);
            autoListLayout.setBackgroundColor(this.borderColor);
        }
    }

    public int getWatermarkColor()
    {
        return watermarkColor;
    }

    public void setWatermarkColor(int WatermarkColor)
    {
        this.watermarkColor = WatermarkColor;
        autoEditText.setHintTextColor(this.watermarkColor);
    }

    public AutoCompleteAdapter getAdapter()
    {
        return adapter;
    }

    public void setAdapter(AutoCompleteAdapter adapter)
    {
        this.adapter = adapter;
    }

    ArrayList<SfAutoCompleteItem> itemsSource;
    List<String> tempDataString = new ArrayList<String>();
    List<String> tempImageString = new ArrayList<String>();
    ArrayAdapter<String> tempAutoCompleteSource;
    ArrayAdapter<String> tempAutoImageSource;

    public ArrayList<SfAutoCompleteItem> getItemsSource()
    {
        return itemsSource;
    }

    /**
     * Splits each item into its text and image name, kept in two lists at the same index, wraps
     * both in ArrayAdapters and installs them. setAutoCompleteSource drops any data source and
     * makes the text list the filter source. A null list throws at size(); an empty list installs
     * empty adapters.
     */
    public void setItemsSource(ArrayList<SfAutoCompleteItem> itemsSource)
    {
        this.itemsSource = itemsSource;
        if (tempDataString != null) {
            tempDataString.clear();
        }
        if (tempImageString != null) {
            tempImageString.clear();
        }
        if (itemsSource.size() > 0)
        {
            for (int i = 0; i < itemsSource.size(); i++)
            {
                String s = itemsSource.get(i).getTextName();
                tempDataString.add(s);
                String s1 = itemsSource.get(i).getImageName();
                tempImageString.add(s1);
            }
        }
        tempAutoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempDataString);
        tempAutoImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImageString);
        setAutoCompleteSource(tempAutoCompleteSource);
        setImageSource(tempAutoImageSource);
    }

    public int getTextSize()
    {
        return textSize;
    }

    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
        autoEditText.setTextSize(this.textSize);
    }

    public Typeface getTextTypeFace()
    {
        return textTypeFace;

    }

    public void setTextTypeFace(Typeface textTypeFace)
    {
        this.textTypeFace = textTypeFace;
        autoEditText.setTypeface(textTypeFace);
    }
    /**
     * Forwards a selection result to the listener; with no listener set, the result is dropped.
     */
    private void SelectionChanged(Object sender, Object value)
    {
        if (selectionChangedListener != null)
            selectionChangedListener.ItemChanged(sender, value);
    }
    public void setTextChangedListener(TextChangedListener val)
    {
        textChangedListener = val;
    }
    /**
     * Forwards the full text to the listener after each change; with no listener set, nothing
     * happens.
     */
    private void TextChanged(Object sender, String value)
    {
        if (textChangedListener != null)
            textChangedListener.TextChanged(sender, value);
    }
    /**
     * Delegates with no attributes, so the edit text, list and popup get default styling.
     */
    public SfAutoComplete(Context context)
    {
        this(context, null);
    }
    /**
     * The attribute set is handed to the EditText, the ListView and the PopupWindow alike. The
     * order of the four steps matters: InitializePopUpWindow adds the list view made by
     * InitializeListView, and InitializeApiSettings calls setters that write straight to the edit
     * text and popup.
     */
    public SfAutoComplete(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        InitializeEditText(context, attrs);
        InitializeListView(context, attrs);
        InitializePopUpWindow(context, attrs);
        InitializeApiSettings();
    }

    /**
     * Sets the defaults: StartsWith matching, list below the box, Suggest mode, filtering from one
     * character and a 100 ms delay. No source exists yet, so mAdapter and imageAdapter start null
     * and textChanged skips filtering until a source is set. The two data-source calls with null
     * change nothing beyond the stored fields.
     */
    private void InitializeApiSettings()
    {
        setSuggestionMode(SuggestionMode.StartsWith);
        setSuggestionBoxPlacement(SuggestionBoxPlacement.Bottom);
        setAutoCompleteMode(AutoCompleteMode.Suggest);
        setMinimumPrefixCharacters(1);
        IsDropDownShowable = false;
        setmAdapter(getAutoCompleteSource());
        setm1Adapter(getImageSource());
        setPopUpDelay(100);
        // This replaces the whole input type of the edit text, including the auto-complete flag
        // that InitializeEditText added.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setDropDownItemHeight(dropDownItemHeight);
        setFontTypeface(fontTypeface);
        setDataSource(null);
        setDisplayMemberPath(null);
    }

    private void InitializeEditText(Context context, AttributeSet attrs)
    {
        autoEditText = new EditText(getContext(), attrs);
        // The starting height is 60 dp in pixels, for example 150 px at density 2.5; onLayout
        // later sizes the edit text to fill this view.
        autoEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(60 * getResources().getDisplayMetrics().density)));
        autoEditText.setSingleLine(true);
        autoEditText.setGravity(Gravity.CENTER_VERTICAL);
        autoEditText.setFocusable(true);
        autoEditText.setTextSize(getTextSize());
        autoEditText.addTextChangedListener(this);
        autoEditText.setOnTouchListener(this);
        autoEditText.setTextColor(getTextColor());
        autoEditText.setHintTextColor(getWatermarkColor());

        // Every action returns false, so the keyboard's default handling, such as moving focus for
        // Next, still runs. Only Done resolves the selection; Next, Go and Previous only close the
        // list and request layout.
        autoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (autoPopUpWindow != null)
                        autoPopUpWindow.dismiss();
                    autoEditText.dispatchWindowFocusChanged(false);
                    // A data source is matched through its display member path; otherwise the text
                    // is matched against the plain source.
                    if (dataSource != null)
                        selectedListData(dataSource);
                    else
                        autocompleteSourceValue();
                }
                else if(actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    if (autoPopUpWindow != null)
                        autoPopUpWindow.dismiss();
                    autoEditText.dispatchWindowFocusChanged(false);
                    autoEditText.requestLayout();
                }
                else if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    if (autoPopUpWindow != null)
                        autoPopUpWindow.dismiss();
                    autoEditText.dispatchWindowFocusChanged(false);
                    autoEditText.requestLayout();
                }
                else if(actionId==EditorInfo.IME_ACTION_PREVIOUS)
                {
                    if (autoPopUpWindow != null)
                        autoPopUpWindow.dismiss();
                    autoEditText.dispatchWindowFocusChanged(false);
                    autoEditText.requestLayout();
                }
                return false;
            }
        });

        // On gaining focus with showSuggestionsOnFocus, a source and a mode other than Append, the
        // matching items are listed at once. On losing focus the list closes and the text is
        // resolved into selectedValue and selectedIndex.
        autoEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (isShowSuggestionsOnFocus() && b && mAdapter != null && getAutoCompleteMode() != AutoCompleteMode.Append)
                {
                    isPerformCompletion = true;
                    suggestionOnFocus();
                }
                if (autoEditText.isFocused() == false)
                {
                    if (autoPopUpWindow != null)
                        autoPopUpWindow.dismiss();
                    if (dataSource != null)
                        selectedListData(dataSource);
                    else
                        autocompleteSourceValue();
                }
            }
        });
        // Marks plain-text input with TYPE_TEXT_FLAG_AUTO_COMPLETE, telling the keyboard the field
        // offers its own completions. setRawInputType changes only the type reported to the input
        // method, not the key listener.
        int inputType = autoEditText.getInputType();
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
        {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
            autoEditText.setRawInputType(inputType);
        }
        // With showSuggestionsOnFocus and a mode other than Append, a tap on empty text lists
        // every item immediately. Otherwise the last filter result is shown again through
        // showPopup's delayed runnable.
        autoEditText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //the below code will helps to open keyboard from popup window
                autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                autoPopUpWindow.update();
                if (isShowSuggestionsOnFocus() && getAutoCompleteMode() != AutoCompleteMode.Append)
                {
                    IsDropDownShowable = true;
                    isPerformCompletion = true;
                    if (getText().length() == 0)
                        suggestionOnFocus();
                    else
                        showPopup();
                }
            }
        });

        // Alpha 147 of 255 makes the clear button partly transparent. setCompoundDrawables draws
        // with the bounds already set on the drawable, so they are fixed here at 22 dp square, for
        // example 66 px at density 3.
        XButton = getResources().getDrawable(R.drawable.sfclosebutton);
        XButton.setAlpha(147);
        XButton.setBounds(0, 0, (int)(22 * getResources().getDisplayMetrics().density), (int)(22 * getResources().getDisplayMetrics().density));
        addView(autoEditText);
    }

    /**
     * Rebuilds the shared filter lists from mAdapter: every item for empty text, otherwise items
     * that start with the text ignoring case but are not exactly equal to it. For source Apple,
     * Apricot, Banana and text "ap", tempString becomes Apple, Apricot with tempPos 0, 1. When
     * anything matches outside Append mode, showBackPopup shows the list at once, skipping the
     * delay.
     */
    private void suggestionOnFocus()
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();

        if (mAdapter != null)
        {
            for (int i = 0; i < mAdapter.getCount(); i++)
            {
                if (getText().length() == 0)
                {
                    showSuggestionValues = mAdapter.getItem(i).toString();
                    tempString.add(showSuggestionValues);
                    tempPos.add(i);
                }
                else
                {
                    showSuggestionValues = mAdapter.getItem(i).toString();
                    String txt = String.valueOf(autoEditText.getText());
                    String ls = txt.toLowerCase();
                    if (showSuggestionValues.toLowerCase().startsWith(ls) &&txt.length() > 0 && !showSuggestionValues.equals(txt))
                    {
                        tempString.add(showSuggestionValues);
                        tempPos.add(i);
                    }
                }
                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }
        if (tempString.size() > 0 && getAutoCompleteMode() != AutoCompleteMode.Append)
        {
            IsDropDownShowable = true;
            autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
            autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);
                    autoListView.setAdapter(autoCompleteSource);
                    showBackPopup();
        }
    }

    private void autocompleteSourceValue()
    {
        // This is an exact, case-insensitive match of the full text against the plain source. The
        // index is the position in mAdapter.
        String text = String.valueOf(getText()).toLowerCase();
        int count = 0;
        boolean selected = false;
        // The first match wins. On a match, selectedValue is the typed text, not the item: "apple"
        // against the item "Apple" stores "apple" while the listener receives "Apple". With no
        // match, or no source, the selection resets to null and -1 and the listener receives an
        // empty string.
        if (mAdapter != null)
        {
            for (count = 0; count < mAdapter.getCount(); count++)
            {
                if ((String.valueOf(mAdapter.getItem(count))).toLowerCase().equals(text))
                {
                    setSelectedIndex(count);
                    setSelectedValue(String.valueOf(getText()));
                    SelectionChanged(this, mAdapter.getItem(count));
                    selected = true;
                    break;
                }
            }
        }
        if (selected == false)
        {
            setSelectedValue(null);
            setSelectedIndex(-1);
            SelectionChanged(this, "");
        }
    }

    public int getDropDownTextSize()
    {
        return dropDownTextSize;
    }

    public void setDropDownTextSize(int dropDownTextSize)
    {
        this.dropDownTextSize = dropDownTextSize;
    }

    public double getDropDownItemHeight()
    {
        return dropDownItemHeight;
    }

    public void setDropDownItemHeight(double dropDownItemHeight)
    {
        this.dropDownItemHeight = dropDownItemHeight;
    }

    public int getDropDownTextColor()
    {
        return dropDownTextColor;
    }

    public void setDropDownTextColor(int dropDownTextColor)
    {
        this.dropDownTextColor = dropDownTextColor;
    }

    public EditText getAutoEditText()
    {
        return autoEditText;
    }

    public ListView getAutoListView()
    {
        return autoListView;
    }

    public PopupWindow getAutoPopUpWindow()
    {
        return autoPopUpWindow;
    }

    /**
     * On every changed layout, the edit text is resized to fill this view, and when customAdapter
     * has rows the popup is refitted to the new width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        if (changed)
        {
            if (!isLayoutChanged)
            {
                isLayoutChanged = true;
                // The control keeps the size of its first changed layout, in the layout params of
                // whatever parent holds it. isLayoutChanged limits this to that first layout.
                ViewGroup.LayoutParams params = this.getLayoutParams();
                params.width = this.getWidth();
                params.height = this.getHeight();
                this.setLayoutParams(params);
                autoPopUpWindow.update();
            }
            // A fixed pixel size taken from this view, so the edit text follows any later resize
            // of the control.
            autoEditText.setLayoutParams(new LinearLayout.LayoutParams(this.getWidth(), this.getHeight()));
            if (customAdapter != null && customAdapter.getCount() > 0) {
                // Above the limit the popup is capped: with maximumDropDownHeight 400 at density 2
                // it becomes (400 + 2.5) × 2 = 805 px. Otherwise the height follows the row count,
                // for example 3 rows of 50 dp at density 3 give 3 × 52.5 × 3 = 472 px.
                if (customAdapter.getCount() * getDropDownItemHeight() > getMaximumDropDownHeight()) {
                    autoPopUpWindow.setHeight((int) ((getMaximumDropDownHeight() + 2.5) * getResources().getDisplayMetrics().density));
                    autoPopUpWindow.update(autoEditText, getWidth(), (int) ((getMaximumDropDownHeight() + 2.5) * getResources().getDisplayMetrics().density));
                } else {
                    autoPopUpWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    autoPopUpWindow.update(autoEditText, getWidth(), (int) (tempString.size() * (getDropDownItemHeight() + 2.5) * getResources().getDisplayMetrics().density));
                }
            }
        }
    }

    /**
     * True while the list's scroll state is not idle; onScroll copies it into isListScrolled.
     */
    boolean isScrolled = false;
    /**
     * Field or JSON key whose value selectedListData stores as selectedValue.
     */
    String selectedValuePath;
    /**
     * The list sits inside autoListLayout, whose 1.5 dp padding in the border color shows as a
     * frame around it. After the int cast, 1.5 dp is 3 px at density 2 and 2 px at density 1.5.
     * Row clicks go to DropDownItemClickListener.
     */
    private void InitializeListView(Context context, AttributeSet attrs)
    {
        autoListLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        autoListLayout.setLayoutParams(layout);

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, this.getContext().getResources().getDisplayMetrics());
        autoListLayout.setPadding((int)px, (int)px, (int)px, (int)px);
        autoListLayout.setBackgroundColor(borderColor);

        autoListView = new ListView(getContext(), attrs);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        autoListView.setLayoutParams(listParams);
        // autoCompleteSource is still null during construction, so the list starts with no
        // adapter.
        autoListView.setAdapter(autoCompleteSource);
        autoListView.setBackgroundColor(Color.WHITE);
        autoListView.setDivider(null);
        autoListView.setDividerHeight(0);
        autoListView.setOnItemClickListener(new DropDownItemClickListener());
        autoListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

                if (scrollState !=  SCROLL_STATE_IDLE)
                    isScrolled = true;
                else
                    isScrolled = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

                // Stays true after scrolling stops; only the next ACTION_DOWN clears it, so the
                // lift that ends a fling is not taken as a row tap.
                if (isScrolled)
                    isListScrolled = true;
            }
        });
    }
    /**
     * The popup shows autoListLayout and routes its touches to onTouch through the touch
     * interceptor. It spans the full width until showPopup sets it to this view's width, and its
     * height starts at 400 dp in pixels.
     */
    private void InitializePopUpWindow(Context context, AttributeSet attrs)
    {
        autoListLayout.addView(autoListView);
        autoPopUpWindow = new PopupWindow(getContext(), attrs);
        autoPopUpWindow.setContentView(autoListLayout);
        setMaximumDropDownHeight(400);
        autoPopUpWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        autoPopUpWindow.setTouchInterceptor(this);
        autoPopUpWindow.setOutsideTouchable(true);
        autoPopUpWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        autoPopUpWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The Handler binds to the Looper of the thread running the constructor, so delayRunnable
        // runs on the thread the views belong to.
        popUpDelayMethod();
        delayHandler = new Handler();
    }

    public int getInputType()
    {
        return inputType;
    }

    public void setInputType(int inputType)
    {
        this.inputType = inputType;
        autoEditText.setInputType(this.inputType);
    }

    public AutoCompleteMode getAutoCompleteMode() {
        return autoCompleteMode;
    }

    public void setAutoCompleteMode(AutoCompleteMode autoCompleteMode) {
        this.autoCompleteMode = autoCompleteMode;
    }

    public CharSequence getText()
    {
        return autoEditText.getText();
    }
    /**
     * Writes only when the text differs from what is shown, unless dataSourceChanged forces a
     * write. Non-empty text leaves the caret at its end; null or empty text clears the box. Each
     * write goes through the watcher, so textChanged filters and updates the popup as for typed
     * text.
     */
    public void setText(CharSequence text)
    {
        if (dataSourceChanged)
        {
            this.text = text;
            if (text != null && !text.equals("")) {
                autoEditText.setText(text.toString());
                autoEditText.setSelection(text.toString().length());
            }
            else
                autoEditText.setText("");
        }
        else if (!(String.valueOf(text).equals(String.valueOf(autoEditText.getText()))))
        {
            this.text = text;
            if (text != null && !text.equals("")) {
                autoEditText.setText(text.toString());
                autoEditText.setSelection(text.toString().length());
            }
            else
                autoEditText.setText("");
        }
    }

    public String getWatermark() {
        return watermark;
    }

    /**
     * A null watermark throws at equals. The value ",.:" is never shown as a hint: it only sets
     * dataSourceChanged, so setText writes even unchanged text. Any other value becomes the hint
     * and clears that flag.
     */
    public void setWatermark(String watermark)
    {
        if (watermark.equals(",.:"))
            dataSourceChanged = true;
        else
        {
            this.watermark = watermark;
            autoEditText.setHint(this.watermark);
            dataSourceChanged = false;
        }
    }

    public ListAdapter getAutoCompleteSource()
    {
        return autoCompleteSource;
    }

    /**
     * The source becomes both the filter input (mAdapter) and the shown adapter, and any data
     * source is dropped, so selection is then resolved by autocompleteSourceValue. If the box is
     * focused and holds text, the last text change is replayed with its saved arguments, so the
     * list reflects the new source right away.
     */
    public <T extends ListAdapter> void setAutoCompleteSource(T mAdapter)
    {
        autoCompleteSource = mAdapter;
        this.mAdapter = autoCompleteSource;
        dataSource = null;
        if (autoEditText.isFocused() && autoEditText.getText().length() > 0)
        {
            textChanged(lastText, lastStart, lastBefore, lastCount);
            afterChanged();
        }
    }

    /**
     * selectedIndex is -1 while nothing is selected; autocompleteSourceValue and selectedListData
     * write both fields.
     */
    Object selectedValue = null;
    int selectedIndex = -1;

    public void setSelectedValuePath(String selectedValuePath)
    {
        this.selectedValuePath = selectedValuePath;
    }

    public String getSelectedValuePath()
    {
        return selectedValuePath;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedValue(Object selectedValue)
    {
        this.selectedValue = selectedValue;
    }

    public Object getSelectedValue()
    {
        return selectedValue;
    }

    ListAdapter getImageSource()
    {
        return autoCompleteImageSource;
    }

    <T extends ListAdapter> void setImageSource(T mAdapter)
    {
        autoCompleteImageSource = mAdapter;
        // imageAdapter is taken only while it is null, so the filters keep reading the first image
        // source given here.
        if (imageAdapter == null)
            imageAdapter = autoCompleteImageSource;
    }

    public int getMaximumDropDownHeight()
    {
        return maximumDropDownHeight;
    }

    /**
     * Converts dp to pixels, for example 400 at density 2.625 gives 1050 px, and pushes the new
     * height to the popup.
     */
    public void setMaximumDropDownHeight(int DropDownHeight)
    {
        maximumDropDownHeight = DropDownHeight;
        autoPopUpWindow.setHeight((int)(maximumDropDownHeight * getResources().getDisplayMetrics().density));
        autoPopUpWindow.update();
    }

    protected ListAdapter getm1Adapter()
    {
        return imageAdapter;
    }
    protected <T extends ListAdapter> void setm1Adapter(ListAdapter el)
    {
        imageAdapter = el;
    }
    protected ListAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Swaps the filter source directly; unlike setAutoCompleteSource, it neither refilters nor
     * touches autoCompleteSource or dataSource.
     */
    protected <T extends ListAdapter> void setmAdapter(ListAdapter el)
    {
        mAdapter = el;
    }
    public Object getDataSource() {
        return dataSource;
    }

    /**
     * Builds mAdapter from the data source only when a display member path is known.
     * setDisplayMemberPath makes the same check the other way round, so the two can be set in
     * either order.
     */
    public void setDataSource(Object datasource) {
        dataSource = datasource;
        if (getDisplayMemberPath() != null)
            SetItemSource(datasource);
    }

    public boolean isShowSuggestionsOnFocus() {
        return showSuggestionsOnFocus;
    }

    public void setShowSuggestionsOnFocus(boolean showSuggestionsOnFocus) {
        this.showSuggestionsOnFocus = showSuggestionsOnFocus;
    }

    List<String> dataSourceString = new ArrayList<String>();
    String selectedValue1;
    /**
     * Collects the display-path value of each item into dataSourceString and makes it the filter
     * source mAdapter; autoCompleteSource is left alone. JSONArray elements that are not
     * JSONObjects, lack the key or give a null value are skipped. Any other source must be an
     * Iterable or the cast throws, and a null source throws at getClass.
     */
    private void SetItemSource(Object dataItems)
    {
        if (dataSourceString != null)
            dataSourceString.clear();
        if (dataItems.getClass() == JSONArray.class)   //Support for JsonObject
        {
            JSONArray jsonArray = (JSONArray)dataItems;
            for (int index = 0; index < jsonArray.length(); index++)
            {
                JSONObject object;
                try
                {
                    object = jsonArray.getJSONObject(index);
                    if (Reflection(object, getDisplayMemberPath()) != null)
                    {
                        String itemValue = Reflection(object, getDisplayMemberPath()).toString();
                        dataSourceString.add(String.valueOf(itemValue));
                    }
                } catch (JSONException e)
                {
                }

            }
        } else
        {
            for (Object obj : (Iterable<?>)dataItems)
            {
                if (Reflection(obj, getDisplayMemberPath()) != null)
                {
                    String itemValue = Reflection(obj, getDisplayMemberPath()).toString();
                    dataSourceString.add(String.valueOf(itemValue));
                }
            }
        }
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.customizedview, dataSourceString);
        // A focused box replays the last text change, so an open list follows the new source.
        if (autoEditText.isFocused())
        {
            textChanged(lastText, lastStart, lastBefore, lastCount);
            afterChanged();
        }
    }

    /**
     * Does nothing unless both the display and selected-value paths are set. The first item whose
     * display value equals the text ignoring case, and whose selected value is non-null, wins.
     * selectedValue gets that value as a string and the listener gets the whole item.
     * selectedIndex counts only items with a non-null display value, so for items [no name, "Bob",
     * "Cat"] and text "cat" it is 1, not 2. No match resets to null and -1.
     */
    private void selectedListData(Object dataItems)
    {
        boolean selected = false;
        if (getDisplayMemberPath() != null && getSelectedValuePath() != null)
        {
            if (dataItems.getClass() == JSONArray.class)  //Support for JsonObject
            {
                JSONArray jsonArray = (JSONArray)dataItems;
                int count = 0;
                for (int index = 0; index < jsonArray.length(); index++)
                {
                    JSONObject object;
                    try
                    {
                        object = jsonArray.getJSONObject(index);
                        if (Reflection(object, getDisplayMemberPath()) != null)
                        {
                            String itemValue = Reflection(object, getDisplayMemberPath()).toString();
                            String autoTextValue = String.valueOf(autoEditText.getText());
                            if (String.valueOf(itemValue).equalsIgnoreCase(autoTextValue))
                            {
                                if (Reflection(object, getSelectedValuePath()) != null) {
                                    selectedValue1 = Reflection(object, getSelectedValuePath()).toString();
                                    setSelectedValue(selectedValue1);
                                    setSelectedIndex(count);
                                    SelectionChanged(this, jsonArray.getJSONObject(index));
                                    selected = true;
                                    break;
                                }
                            }
                            count++;
                        }
                    } catch (JSONException e)
                    {
                    }
                }
                if (selected == false)
                {
                    setSelectedValue(null);
                    setSelectedIndex(-1);
                    SelectionChanged(this, "");
                }
            }
            else
            {
                int count = 0;
                for (Object obj : (Iterable<?>)dataItems)
                {
                    if (Reflection(obj, getDisplayMemberPath()) != null)
                    {
                        String itemValue = Reflection(obj, getDisplayMemberPath()).toString();
                        String autoTextValue = String.valueOf(autoEditText.getText());
                        if (String.valueOf(itemValue).equalsIgnoreCase(autoTextValue))
                        {
                            if (Reflection(obj, getSelectedValuePath()) != null)
                            {
                                selectedValue1 = Reflection(obj, getSelectedValuePath()).toString();
                                setSelectedValue(selectedValue1);
                                setSelectedIndex(count);
                                SelectionChanged(this, obj);
                                selected = true;
                                break;
                            }
                        }
                        count++;
                    }
                }
                if (selected == false)
                {
                    setSelectedValue(null);
                    setSelectedIndex(-1);
                    SelectionChanged(this, "");
                }
            }
        }
    }
    int newDataSourceSize = 0;
    ArrayList newDataSource=new ArrayList();
    /**
     * Maps the id of a tapped row back to data-source items: id indexes autoCompleteSource, and
     * items whose display value equals that entry ignoring case go into the shared newDataSource,
     * which is cleared on each call. For an Iterable the scan stops at the first match; for a
     * JSONArray every match is kept, without repeats.
     */
    private ArrayList getObjectSource(long id)
    {
        if (newDataSource != null) {
            newDataSource.clear();
        }
        if (this.dataSource.getClass() != JSONArray.class) {
            for (Object obj : (Iterable<?>) this.dataSource) {
                if (Reflection(obj, getDisplayMemberPath()) != null) {
                    String itemValue = Reflection(obj, getDisplayMemberPath()).toString();
                    if (autoCompleteSource != null) {
                        if (itemValue.equalsIgnoreCase(autoCompleteSource.getItem((int)id).toString())) {
                            if (!newDataSource.contains(obj)) {
                                newDataSource.add(obj);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            JSONArray jsonArray = (JSONArray) dataSource;
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject object;
                try {
                    object = jsonArray.getJSONObject(index);
                    if (Reflection(object, getDisplayMemberPath()) != null) {
                        String itemValue = Reflection(object, getDisplayMemberPath()).toString();
                        if (itemValue.equalsIgnoreCase(autoCompleteSource.getItem((int)id).toString())) {
                            if (!newDataSource.contains(object)) {
                                newDataSource.add(object);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        newDataSourceSize = newDataSource.size();
        return newDataSource;
    }

    /**
     * Reads one named value from an item. A JSONObject gives the key's value through getString, or
     * null when that throws, for example on a missing key. Any other item is searched among its
     * public fields only, inherited ones included, so private fields and getter methods are never
     * read. For those items, a null path or a missing field gives null.
     */
    Object Reflection(Object item, String path)
    {
        Object itemValue=null;
        if(item.getClass() == JSONObject.class)
        {
            try {

                itemValue =  ((JSONObject) item).getString(path);
                return itemValue;
            } catch (Exception e) {

            }
        }
        else
        {
            if (path != null)
            {
                Field[] f = item.getClass().getFields();
                for (Field field : f)
                {
                    field.setAccessible(true);
                    if (field.getName().equals(path))
                    {
                        try
                        {
                            itemValue = field.get(item);
                        } catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
                return itemValue;
            }
        }

        return null;
    }

    /**
     * Milliseconds that showPopup waits before delayRunnable shows the list.
     */
    public int getPopUpDelay() {
        return PopUpDelay;
    }

    public void setPopUpDelay(int popUpDelay) {
        this.PopUpDelay = popUpDelay;
    }

    public String getDisplayMemberPath() {
        return SearchItemPath;
    }

    public void setDisplayMemberPath(String searchItemPath)
    {
        SearchItemPath = searchItemPath;
        if (dataSource != null)
            SetItemSource(dataSource);
    }

    public SuggestionMode getSuggestionMode() {
        return suggestionMode;
    }

    public void setSuggestionMode(SuggestionMode suggestionMode) {
        this.suggestionMode = suggestionMode;
    }

    public SuggestionBoxPlacement getSuggestionBoxPlacement() {
        return suggestionBoxPlacement;
    }

    public void setSuggestionBoxPlacement(SuggestionBoxPlacement suggestionBoxPlacement)
    {
        this.suggestionBoxPlacement = suggestionBoxPlacement;
    }

    public int getMinimumPrefixCharacters() {
        return minimumPrefixCharacters;
    }

    public void setMinimumPrefixCharacters(int PrefixCharacters) {
        this.minimumPrefixCharacters = PrefixCharacters;
    }

    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(Typeface fontTypeface) {
        this.fontTypeface = fontTypeface;
        autoEditText.setTypeface(fontTypeface);
    }

    public Typeface getDropDownItemFontTypeface() {
        return dropDownItemFontTypeface;
    }

    public void setDropDownItemFontTypeface(Typeface dropDownItemFontTypeface) {
        this.dropDownItemFontTypeface = dropDownItemFontTypeface;
    }
    /**
     * Looks up a drawable by name in the app's own package; getIdentifier returns 0 when there is
     * none.
     */
    public int getImageResId(String imageName)
    {
        int resID = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        return resID;
    }

    /**
     * Reads the density afresh on every call and caches it in the field.
     */
    public float getDensity()
    {
        density = this.getResources().getDisplayMetrics().density;
        return density;
    }

    /**
     * Completes with the clicked row, then closes the popup; the NoSuchFieldException that
     * performCompletion declares is only printed.
     */
    private class DropDownItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
            try
            {
                performCompletion(position, id);
            } catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            autoPopUpWindow.dismiss();
        }
    }

    /**
     * Receives the full text after each change, from afterTextChanged.
     */
    public interface TextChangedListener { void TextChanged(Object sender, String value); }

    /**
     * Receives the matched item or JSONObject on a selection, or an empty string when the text
     * matches nothing.
     */
    public interface SelectionChangedListener
    {
        void ItemChanged(Object sender, Object selectedtData);
    }


    /**
     * A negative position, which pointToPosition gives when no row is under the finger, writes no
     * text, but the remaining steps still run. Otherwise the chosen text comes from the matched
     * data-source item's display path, or from autoCompleteSource at id. The setText runs
     * textChanged again; afterwards the caret moves to the end, focus is cleared and the keyboard
     * is hidden.
     */
    private void performCompletion(int position, long id) throws NoSuchFieldException
    {
        if (position < 0)
        {
            autoListView.getSelectedItem();
        }
        else
        {
            if (dataSource != null && getDisplayMemberPath() != null)
            {
                // This expects getObjectSource to return at least one item for id.
                String s = Reflection(getObjectSource(id).get(0), getDisplayMemberPath()).toString();
                autoEditText.setText(s);
            }
            else
            {
                Object selectedItem = autoCompleteSource.getItem((int)id);
                autoEditText.setText(String.valueOf(selectedItem));
            }
        }
        // Append highlighting in the StartsWith modes leaves a selected tail; removing it leaves
        // the whole picked text unselected.
        if (getAutoCompleteMode() != AutoCompleteMode.Suggest && (getSuggestionMode() == SuggestionMode.StartsWith || getSuggestionMode() == SuggestionMode.StartsWithCaseSensitive))
            Selection.removeSelection(autoEditText.getText());
        autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        autoPopUpWindow.update();
        autoEditText.setSelection(autoEditText.length());
        // ViewGroup.clearFocus clears the focused child's focus. If the edit text held focus, this
        // runs its focus listener and so resolves the selection.
        clearFocus();
        autoEditText.requestLayout();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(autoEditText.getWindowToken(),0);
    }

    /**
     * Text the StartsWith branch last auto-filled; textChanged compares it with the new text to
     * recognise the change caused by its own setText.
     */
    CharSequence completedText = "";
    /**
     * Length of the typed text before auto-fill; afterChanged selects from here to the end to
     * highlight the appended part.
     */
    int lengthBeforeChange;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    /**
     * Set when a StartsWith change inserted no characters, as on deletion; afterChanged then keeps
     * the list instead of dismissing it.
     */
    boolean backKey = false;
    /**
     * False until delayRunnable first runs, and reset whenever the text becomes empty. While it is
     * true, textChanged shows the list at once with showBackPopup. The first keystroke therefore
     * waits PopUpDelay (100 ms by default), and later ones show at once until the box is cleared.
     */
    boolean delayed = false;
    /**
     * Arguments of the last textChanged call, replayed by setAutoCompleteSource and SetItemSource
     * when the source changes under a focused box.
     */
    CharSequence lastText;
    int lastStart;
    int lastBefore;
    int lastCount;
    /**
     * Adapter over tempString and tempPos, built by showPopup and showBackPopup. It is what the
     * list actually shows, and its row count sizes the popup.
     */
    CustomAdapter customAdapter;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        textChanged(s, start, before, count);
    }

    /**
     * Runs on every edit and on replays. It toggles the clear button and, once the text reaches
     * the minimum length, filters mAdapter by suggestionMode into tempString, tempPos and
     * tempImage. It then shows or hides the list. completedText holds a String here, since only ""
     * and toString results are assigned to it.
     */
    private void textChanged(CharSequence s, int start, int before, int count)
    {
        String previousText = (String)completedText;
        isPerformCompletion = true;
        if (autoEditText.length() == 0)
            delayed = false;
        if (autoEditText.length() > 0)
        {
            autoEditText.setCompoundDrawables(null, null, XButton, null);
        }
        else
        {
            autoEditText.setCompoundDrawables(null, null, null, null);
        }

        // Needs both enough characters and a source; with minimumPrefixCharacters 0, even empty
        // text is filtered here.
        if ((autoEditText.length() >= getMinimumPrefixCharacters()) && (mAdapter != null))
        {
            if (suggestionMode == SuggestionMode.Contains)
            {
                ContainsList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            }
            else if (suggestionMode == SuggestionMode.ContainsWithCaseSensitive)
            {
                ContainswithCaseSensitiveList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            }
            else if (suggestionMode == SuggestionMode.StartsWith)
            {
                // In the StartsWith modes, changed text is refiltered and, when characters were
                // inserted outside Suggest mode, filled with the first match. In Append mode with
                // source "Apple", typing "ap" sets lengthBeforeChange to 2 and writes "Apple".
                // That setText re-enters here with text equal to completedText, so it is not
                // refiltered, and afterChanged then selects "ple".
                if (previousText.contentEquals(s) == false)
                {
                    lengthBeforeChange = autoEditText.length();
                    StartsWithList(autoEditText.getText().toString(), mAdapter, imageAdapter);
                    if (count != 0)
                    {
                        // performClicked is false right after a row tap; this branch then skips
                        // the fill and sets it true again.
                        if (autoCompleteSource.getCount() > 0	&& getAutoCompleteMode() != AutoCompleteMode.Suggest 	&& performClicked)
                        {
                            if (dataSource == null)
                            {
                                completedText = autoCompleteSource.getItem(0).toString();
                            }
                            else
                            {
                                completedText = autoCompleteSource.getItem(0).toString();
                            }
                            autoEditText.setText(completedText, TextView.BufferType.EDITABLE);
                        }
                        else
                        {
                            performClicked = true;
                        }
                    }
                    else
                    {
                        backKey = true;
                    }
                }
                else if (start == autoEditText.length() - 1)
                {
                    // For unchanged text whose edit started at the last character, backKey is
                    // cleared and the highlight start moves to the current length.
                    backKey = false;
                    lengthBeforeChange = autoEditText.length();
                }
            }
            else if (suggestionMode == SuggestionMode.StartsWithCaseSensitive)
            {
                if (previousText.contentEquals(s) == false)
                {
                    lengthBeforeChange = autoEditText.length();
                    StartsWithCaseSensitiveList(autoEditText.getText().toString(), mAdapter, imageAdapter);
                    if (count != 0)
                    {
                        if (autoCompleteSource.getCount() > 0  && getAutoCompleteMode() != AutoCompleteMode.Suggest && performClicked)
                        {
                            if (dataSource != null && getDisplayMemberPath() != null)
                                completedText = autoCompleteSource.getItem(0).toString();
                            else
                                completedText = autoCompleteSource.getItem(0).toString();
                            autoEditText.setText(completedText, TextView.BufferType.EDITABLE);
                        }
                        else
                        {
                            performClicked = true;
                        }
                    }
                    else
                    {
                        backKey = true;
                    }
                }
                else if (start == autoEditText.length() - 1)
                {
                    backKey = false;
                    lengthBeforeChange = autoEditText.length();
                }
            }
            else if (suggestionMode == SuggestionMode.EndsWith)
            {
                EndsWithList(autoEditText.getText().toString(), mAdapter,imageAdapter);
            }
            else if (suggestionMode == SuggestionMode.EndsWithCaseSensitive)
            {
                EndsWithCaseSensitiveList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            }
            else if (suggestionMode == SuggestionMode.Equals)
            {
                EqualsList(autoEditText.getText().toString(), mAdapter, imageAdapter);
            }
            else if (suggestionMode == SuggestionMode.EqualsWithCaseSensitive)
            {
                EqualswithCaseSensitive(autoEditText.getText().toString(),mAdapter, imageAdapter);
            }
        }
        else if (getText().length() == 0 && isShowSuggestionsOnFocus())
        {
            // Empty text with showSuggestionsOnFocus lists every item instead of hiding the list.
            suggestionOnFocus();
        }
        else
        {
            IsDropDownShowable = false;
        }

        // Append mode only fills and highlights text; it never shows the list.
        if (getAutoCompleteMode() == AutoCompleteMode.Append)
            IsDropDownShowable = false;
        if (delayed)
        {
            showBackPopup();
        }
        else
            showPopup();
        lastText = s; lastStart = start; lastBefore = before; lastCount = count;
    }

    /**
     * Builds customAdapter from the current matches, sizes the popup and posts delayRunnable,
     * which attaches the adapter and shows the list after PopUpDelay. Each call posts one more
     * runnable and none are removed, so quick typing queues several, each using the customAdapter
     * current when it runs. When nothing should show, the popup is dismissed at once.
     */
    private void showPopup()
    {
        if (autoPopUpWindow != null)
        {
            if (IsDropDownShowable)
            {
                autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                customAdapter = new CustomAdapter(getContext(), tempString, this, tempPos);
                // This 400 is raw pixels; it stays only when customAdapter is empty, since any
                // rows trigger the sizing below.
                autoPopUpWindow.setHeight(400);
                autoPopUpWindow.setWidth(getWidth());

                if (customAdapter.getCount() > 0)
                {
                    // With 10 rows of 50 dp and a 400 dp limit, 500 exceeds 400, so the height is
                    // capped at (400 + 2.5) × density. With 4 rows it is 4 × 52.5 = 210 dp,
                    // converted to pixels.
                    if (customAdapter.getCount() * getDropDownItemHeight() > getMaximumDropDownHeight())
                    {
                        autoPopUpWindow.setHeight((int)((getMaximumDropDownHeight() + 2.5) * getResources().getDisplayMetrics().density));
                        autoPopUpWindow.update(autoEditText, getWidth(), (int)((getMaximumDropDownHeight() + 2.5) * getResources().getDisplayMetrics().density));
                    }
                    else
                    {
                        autoPopUpWindow.setHeight((int)((tempString.size() * (getDropDownItemHeight() + 2.5)) * getResources().getDisplayMetrics().density));
                        autoPopUpWindow.update(autoEditText, getWidth(), (int)((tempString.size() * (getDropDownItemHeight() + 2.5)) * getResources().getDisplayMetrics().density));
                    }
                }
                autoPopUpWindow.update();
                delayHandler.postDelayed(delayRunnable, getPopUpDelay());
            }
            else
                autoPopUpWindow.dismiss();
        }
    }

    Handler delayHandler;
    /**
     * The runnable shows the list only if no tap or clear has stopped completion since the text
     * changed, and customAdapter has rows, and there is text or showSuggestionsOnFocus is on. It
     * sets delayed to true in every case, which switches later changes to immediate display.
     */
    private void popUpDelayMethod()
    {
        delayRunnable=new Runnable()
        {
            @Override
            public void run()
            {
                if (isPerformCompletion == true)
                {
                    if (customAdapter.getCount() > 0)
                    {
                        autoListView.setAdapter(customAdapter);
                        autoPopUpWindow.update();
                        if (getText().length()>0 || isShowSuggestionsOnFocus())
                        {
                            // Bottom places the list under the box. For Top, the y offset
                            // subtracts the popup and box heights plus 1: a 315 px popup under a
                            // 120 px box at Y 0 gets -436, so the list's bottom edge ends 1 px
                            // above the box.
                            if (getSuggestionBoxPlacement() == SuggestionBoxPlacement.Bottom)
                                autoPopUpWindow.showAsDropDown(autoEditText, autoEditText.getLeft(), (int) autoEditText.getY());
                            else
                                autoPopUpWindow.showAsDropDown(autoEditText, autoEditText.getLeft(), (int) autoEditText.getY() - autoPopUpWindow.getHeight() - autoEditText.getHeight() - 1);
                        }
                        autoPopUpWindow.update();
                    }
                }
                delayed = true;
            }
        };
    }

    CharSequence checkSequence;
    int charLength;

    /**
     * Sizes the popup as showPopup does, but attaches customAdapter and shows the list
     * immediately, ignoring isPerformCompletion and PopUpDelay. suggestionOnFocus uses it, and so
     * does textChanged once delayed is true. Here the cap applies only when rows × item height
     * exceeds maximumDropDownHeight + 2.5.
     */
    private void showBackPopup()
    {
        if (autoPopUpWindow != null)
        {
            if (IsDropDownShowable == true)
            {
                autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                customAdapter = new CustomAdapter(getContext(), tempString, this, tempPos);
                autoListView.setAdapter(customAdapter);
                autoPopUpWindow.setHeight(400);
                autoPopUpWindow.setWidth(getWidth());
                autoPopUpWindow.update();
                if (customAdapter.getCount() > 0) {
                    if (customAdapter.getCount() * getDropDownItemHeight() > getMaximumDropDownHeight() + 2.5) {
                        autoPopUpWindow.setHeight((int) ((getMaximumDropDownHeight() + 2.5) * getResources().getDisplayMetrics().density));
                        autoPopUpWindow.update(autoEditText, getWidth(), (int) ((getMaximumDropDownHeight() + 2.5) * getResources().getDisplayMetrics().density));
                    } else {
                        autoPopUpWindow.setHeight((int) ((tempString.size() * (getDropDownItemHeight() + 2.5)) * getResources().getDisplayMetrics().density));
                        autoPopUpWindow.update(autoEditText, getWidth(), (int) ((tempString.size() * (getDropDownItemHeight() + 2.5)) * getResources().getDisplayMetrics().density));
                    }
                }
                autoPopUpWindow.update();
                if (customAdapter.getCount() > 0) {
                    if (getSuggestionBoxPlacement() == SuggestionBoxPlacement.Bottom)
                        autoPopUpWindow.showAsDropDown(autoEditText, autoEditText.getLeft(), (int) autoEditText.getY());
                    else
                        autoPopUpWindow.showAsDropDown(autoEditText, autoEditText.getLeft(), (int) autoEditText.getY() - autoPopUpWindow.getHeight() - autoEditText.getHeight() - 1);
                }
                autoPopUpWindow.update();
            }
            else
                autoPopUpWindow.dismiss();
        }
    }

    /**
     * The text listener is told first; afterChanged then applies the append highlight or closes
     * the list.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        TextChanged(this, s.toString());
        afterChanged();
    }

    /**
     * Acts only in modes other than Suggest, and only with StartsWith matching. If the text is
     * longer than lengthBeforeChange, it selects the tail from there, for example 2 to 5 in
     * "Apple" after typing "ap". Otherwise, unless the last change was a deletion, the clear
     * button is removed and the list dismissed.
     */
    private void afterChanged()
    {
        if (getAutoCompleteMode() != AutoCompleteMode.Suggest)
        {
            if (getSuggestionMode() == SuggestionMode.StartsWith || getSuggestionMode() == SuggestionMode.StartsWithCaseSensitive)
            {
                if (lengthBeforeChange <= autoEditText.length() - 1)
                    Selection.setSelection(autoEditText.getText(), lengthBeforeChange, autoEditText.length());

                else if (backKey == false)
                {
                    backKey = false;
                    autoEditText.setCompoundDrawables(null, null, null, null);
                    autoPopUpWindow.dismiss();
                }
            }
        }
    }

    private String showSuggestionValues;
    /**
     * Shared results of the latest filter: the matching display strings, their indexes in
     * mAdapter, and image names from imageAdapter at those indexes when it has them. The filters
     * clear all three before scanning.
     */
    List<String> tempString = new ArrayList<String>();
    List<Integer> tempPos = new ArrayList<Integer>();
    List<String> tempImage = new ArrayList<String>();

    private void NoneList(String text, ListAdapter textAdapter)
    {
        IsDropDownShowable = true;
    }

    /**
     * Case-sensitive substring match: "an" keeps "Banana" but not "ANT". The matches go into a new
     * autoCompleteSource, and the list is showable only if there is at least one. Empty text is
     * contained in every item, so it keeps them all.
     */
    private void ContainswithCaseSensitiveList(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();

        for (int i = 0; i < textAdapter.getCount(); i++)
        {
            String str = textAdapter.getItem(i).toString();
            if (str.contains(text))
            {
                tempString.add(str);
                tempPos.add(i);
                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }
        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);
        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }
    }

    /**
     * Works like the case-sensitive version after lower-casing both sides in the default locale,
     * so "an" keeps both "Banana" and "ANT".
     */
    private void ContainsList(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();

        for (int i = 0; i < textAdapter.getCount(); i++)
        {
            String str = textAdapter.getItem(i).toString();
            String ls = text.toLowerCase();
            if (str.toLowerCase().contains(ls))
            {
                tempString.add(str);
                tempPos.add(i);

                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }
        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }
    }

    /**
     * Case-sensitive prefix match that leaves out empty text and items equal to the text, so
     * typing "Ap" keeps "Apple" but not "apple" or "Ap".
     */
    private void StartsWithCaseSensitiveList(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();
        for (int i = 0; i < textAdapter.getCount(); i++)
        {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.startsWith(text) && text.length() > 0 && !textStr.equals(text))
            {
                tempString.add(textStr);
                tempPos.add(i);
                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }
        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(),R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }

        if (tempString.size() == 1)
        {
            String textStr = tempString.get(0);
            if (textStr.equals(text))
            {
                autoEditText.setText(textStr);
                autoEditText.setSelection(textStr.length());
            }
        }
    }

    private boolean isRecasing = false;

    /**
     * Prefix match ignoring case in the default locale; empty text matches nothing. An item
     * exactly equal to the text, casing included, is left out, but one differing only in case
     * stays: typing "apple" keeps "Apple" and drops "apple".
     */
    private void StartsWithList(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();
        int count = textAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            String textStr = textAdapter.getItem(i).toString();
            String ls = text.toLowerCase();
            if (textStr.toLowerCase().startsWith(ls) && text.length() > 0 && !textStr.equals(text))
            {
                tempString.add(textStr);
                tempPos.add(i);
                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }
        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }
        // A single prefix match that equals the input ignoring case replaces the text with the
        // item's own casing. For example, typing "APPLE" with "Apple" in the source sets the text
        // to "Apple", caret at end. This setText re-enters textChanged, where isRecasing stops a
        // second rewrite, so two items that differ only in case do not rewrite each other forever.
        if (tempString.size() == 1)
        {
            String textStr = tempString.get(0);
            if (textStr.equalsIgnoreCase(text.toLowerCase()) && !isRecasing)
            {
                isRecasing = true;
                autoEditText.setText(textStr);
                isRecasing = false;
                autoEditText.setSelection(textStr.length());
            }
        }
    }

    /**
     * Suffix match ignoring case. Unlike the prefix modes, an item equal to the text is kept, so
     * "le" keeps "Apple", "Table" and "le".
     */
    private void EndsWithList(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();

        for (int i = 0; i < textAdapter.getCount(); i++)
        {
            String textStr = textAdapter.getItem(i).toString();
            String ls = text.toLowerCase();
            if (textStr.toLowerCase().endsWith(ls) && text.length() > 0)
            {
                tempString.add(textStr);
                tempPos.add(i);
                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }
        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }
    }

    /**
     * Case-sensitive suffix match: "le" keeps "Apple" but not "APPLE".
     */
    private void EndsWithCaseSensitiveList(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();
        for (int i = 0; i < textAdapter.getCount(); i++)
        {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.endsWith(text) && text.length() > 0)
            {
                tempString.add(textStr);
                tempPos.add(i);

                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }
        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }
    }

    /**
     * Whole-text match ignoring case; duplicates are all kept, so "apple" keeps both "Apple" and
     * "APPLE".
     */
    private void EqualsList(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();

        for (int i = 0; i < textAdapter.getCount(); i++)
        {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.equalsIgnoreCase(text) && text.length() > 0)
            {
                tempString.add(textStr);
                tempPos.add(i);
                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }

        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }
    }
    /**
     * Whole-text match with case, so "apple" keeps only items spelled exactly "apple".
     */
    private void EqualswithCaseSensitive(String text, ListAdapter textAdapter, ListAdapter imageAdapter)
    {
        if (tempString != null)
            tempString.clear();
        if (tempImage != null)
            tempImage.clear();
        if (tempPos != null)
            tempPos.clear();

        for (int i = 0; i < textAdapter.getCount(); i++)
        {
            String textStr = textAdapter.getItem(i).toString();
            if (textStr.equals(text) && text.length() > 0)
            {
                tempString.add(textStr);
                tempPos.add(i);
                if (imageAdapter != null && i < imageAdapter.getCount())
                {
                    String imageName = imageAdapter.getItem(i).toString();
                    tempImage.add(imageName);
                }
            }
        }

        IsDropDownShowable = true;
        autoCompleteSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview, tempString);
        autoCompleteImageSource = new ArrayAdapter<String>(getContext(), R.layout.customizedview1, tempImage);

        if (tempString != null && tempString.isEmpty())
        {
            IsDropDownShowable = false;
        }
    }

    /**
     * Y of the last ACTION_DOWN and ACTION_UP, in the coordinates of the view that received them.
     */
    float blocY = 0;
    float alocY = 0;
    /**
     * Serves both the edit text and the popup, told apart by v. ACTION_DOWN resets the scroll flag
     * and stops the popup from requesting the keyboard. ACTION_UP either clears the box through
     * the clear button or picks a popup row.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                blocY = event.getY();
                isListScrolled = false;
                autoPopUpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                autoPopUpWindow.update();
                break;

            case MotionEvent.ACTION_UP:
                alocY = event.getY();
                rBounds = XButton.getBounds();
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                // For a 22 dp button at density 2 (44 px) and 16 px of edit text right padding,
                // rBoundsWidth is 60. On a 1000 px wide control with no padding, x from 940 to
                // 1000 hits. Apart from rBoundsWidth, the widths and paddings here are this
                // layout's.
                final int rBoundsWidth = rBounds.width() + autoEditText.getPaddingRight();
                // On the edit text only, this hit-tests the 22 dp clear button plus the edit text's
                // right padding at the right edge, over the full inner height.
                if (v == autoEditText && ((x >= getWidth() - rBoundsWidth) && (x <= getWidth() - getPaddingRight())) &&
                        (y >= getPaddingTop()) && (y <= getHeight() - getPaddingBottom()))
                {
                    // Emptying the text runs textChanged, which hides the clear button.
                    // isPerformCompletion is then cleared so any queued delayRunnable does not
                    // reopen the list, and the selection is resolved against the now empty text.
                    autoEditText.setText("");
                    isPerformCompletion = false;
                    if (dataSource != null)
                        selectedListData(dataSource);
                    else
                        autocompleteSourceValue();

                    // The same event object then reaches the edit text's own handling as a cancel,
                    // so the lift does not also act as a click there.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    break;
                }
                // A row counts as tapped only on the popup, if the list did not scroll and the
                // finger ended at the same Y it went down on. Any drag is ignored.
                if (v != autoEditText && !isListScrolled && autoPopUpWindow.isShowing() && (alocY == blocY))
                {
                    isListScrolled = false;
                    performClicked = false;
                    // pointToPosition gives -1 when the point is on no row, and performCompletion
                    // then writes no text.
                    int lListViewPosition = autoListView.pointToPosition((int) event.getX(), (int) event.getY());
                    int lItemId = (int) autoListView.getItemIdAtPosition(lListViewPosition);

                    try {
                        performCompletion(lListViewPosition, lItemId);
                        isPerformCompletion = false;
                        autoPopUpWindow.dismiss();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets v run its own touch handling afterwards; the value is whatever this
        // layout's onTouchEvent returns for the event.
        return super.onTouchEvent(event);
    }
}
