/*
 * Sets whether matching uses a prefix, substring, suffix or the whole text, and whether case
 * counts.
 */
package com.evdevex.autocomplete;

/**
 * How the typed text is matched against each item of the source.
 */
public enum SuggestionMode {
    StartsWith,
    StartsWithCaseSensitive,
    Contains,
    ContainsWithCaseSensitive,
    EndsWith,
    EndsWithCaseSensitive,
    Equals,
    EqualsWithCaseSensitive
}
