/*
 * Picks whether the suggestion popup opens above or below the field.
 */
package com.evdevex.autocomplete;

/**
 * Where the suggestion popup opens: above or below the text box.
 */
public enum SuggestionBoxPlacement {
    Top,
    Bottom
}
