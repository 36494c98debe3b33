package garrara.auctionsieve;

import java.util.Arrays;

/**
 * A cursor over a text that hands out the fields found between marker strings. A marker that is
 * not found leaves the cursor where it was.
 */
public class FieldStringTokenizer {

    private String text;
    private int position;
    private int mark;
    /** When true, a missing marker is reported on System.err. */
    public boolean complain;

    public FieldStringTokenizer(String text) {
        this.text = text;
    }

    /** Moves the cursor just past the next s. */
    public boolean seek(String s) {
        int index = text.indexOf(s, position);
        if (index == -1)
            return false;
        position = index + s.length();
        return true;
    }

    public void seekNext(String s, int count) {
        for (int i = 0; i < count; i++)
            seek(s);
    }

    /**
     * The text between the next start and the end after it. The cursor stops at the start of end,
     * so getField(",", ",") called again returns the following field.
     */
    public String getField(String start, String end) {
        int index = text.indexOf(start, position);
        if (index == -1)
            return missing(start);
        return fieldUpTo(index + start.length(), end);
    }

    /** Like getField, using whichever of starts comes first. */
    public String getClosestField(String[] starts, String end) {
        int closest = -1;
        String closestStart = null;
        for (int i = 0; i < starts.length; i++) {
            int index = text.indexOf(starts[i], position);
            if (index != -1 && (closest == -1 || index < closest)) {
                closest = index;
                closestStart = starts[i];
            }
        }
        if (closest == -1)
            return missing(Arrays.asList(starts).toString());
        return fieldUpTo(closest + closestStart.length(), end);
    }

    /** The text after the next start up to the end; the cursor goes to the end. */
    public String getRest(String start) {
        int index = text.indexOf(start, position);
        if (index == -1)
            return missing(start);
        position = text.length();
        return text.substring(index + start.length());
    }

    /** Drops the text from the last s onwards. */
    public void cutFromEnd(String s) {
        int index = text.lastIndexOf(s);
        if (index != -1)
            text = text.substring(0, index);
    }

    public void rewind() {
        position = 0;
    }

    public void setMark() {
        mark = position;
    }

    public void goToMark() {
        position = mark;
    }

    private String fieldUpTo(int fieldStart, String end) {
        int index = text.indexOf(end, fieldStart);
        if (index == -1)
            return missing(end);
        position = index;
        return text.substring(fieldStart, index);
    }

    private String missing(String marker) {
        if (complain)
            System.err.println("FieldStringTokenizer: could not find <" + marker + ">");
        return null;
    }
}
