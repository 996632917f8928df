/*
 * Adds line breaks, indents, bullets and numbers to a Spanned built by Html.fromHtml. It keeps a
 * stack with one entry per open list, with the innermost list on top, and each list item reads and
 * updates the top entry.
 */
package in.ac.mimetia.utilities;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Draws the HTML lists that Html.fromHtml leaves out: ul items with a bullet, ol items numbered.
 */
public class ListTagHandler implements Html.TagHandler {

    /** One entry per open list: -1 for ul, else the last number given in an ol. */
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase()) {
            case "ul":
            case "ol":
                // ArrayDeque.push adds at the head, so the innermost open list is always the one
                // that pop and the li case see.
                if (opening)
                    lists.push(tag.equalsIgnoreCase("ul") ? -1 : 0);
                else if (!lists.isEmpty())
                    lists.pop();
                newLine(output);
                break;
            case "li":
                if (opening) {
                    newLine(output);
                    // The top entry is taken off to read and advance it, and pushed back below. An
                    // li outside any list gets -1 and so a bullet, and nothing is pushed back for
                    // it.
                    int number = lists.isEmpty() ? -1 : lists.pop();
                    // The entry was just popped, so size() counts only the enclosing lists: one
                    // indent of four spaces for each outer level.
                    for (int i = 1; i < lists.size() + 1; i++)
                        output.append("    ");
                    if (number < 0) {
                        output.append("\u2022 ");
                    } else {
                        // For "<ol><li>a</li><li>b</li></ol>" the entry goes 0, then 1 ("1. a"),
                        // then 2 ("2. b").
                        number++;
                        output.append(String.valueOf(number)).append(". ");
                    }
                    lists.push(number);
                } else
                    newLine(output);
                break;
        }
    }

    /**
     * Adds a break only after text that does not already end in one, so nested tags never stack
     * blank lines and nothing is added at the very start.
     */
    private void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
            output.append("\n");
    }
}
