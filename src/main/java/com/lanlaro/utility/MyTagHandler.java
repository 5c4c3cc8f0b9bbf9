package com.lanlaro.utility;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the list tags Html.fromHtml leaves out: each li starts on its own line with a bullet,
 * and the end of a ul closes the last line.
 */
public class MyTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Html.fromHtml calls this only for tags it does not handle. An opening ul adds nothing,
        // since each li starts its own line.
        if (tag.equalsIgnoreCase("ul")) {
            if (!opening) {
                newLine(output);
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                newLine(output);
                // U+2022 is the bullet character.
                output.append("\u2022 ");
            }
        }
    }

    /** Appends a line break unless the text is empty or already ends with one. */
    private void newLine(Editable output) {
        int length = output.length();
        if (length > 0 && output.charAt(length - 1) != '\n') {
            output.append("\n");
        }
    }
}
