/*
 * Pairs a suggestion's text with the name of a drawable resource. The rows look the image up by
 * that name, so the name must match an existing drawable.
 */
package com.evdevex.autocomplete;

/**
 * One item of setItemsSource: its text and the name of the drawable shown beside it.
 */
public class SfAutoCompleteItem {
    private final String textName;
    private final String imageName;

    public SfAutoCompleteItem(String textName, String imageName) {
        this.textName = textName;
        this.imageName = imageName;
    }

    public String getTextName() {
        return textName;
    }

    public String getImageName() {
        return imageName;
    }
}
