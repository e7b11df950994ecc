/*
 * Chooses between listing matches in the popup and completing the first match inline.
 */
package com.evdevex.autocomplete;

/**
 * Suggest lists the matches in the popup; Append completes the first match inline.
 */
public enum AutoCompleteMode {
    Suggest,
    Append
}
