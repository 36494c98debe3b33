/*
 * Reads a tab-separated text file whose first line must begin with VERSION, then hands back one
 * data line at a time as an array of fields. The constructor opens the file, checks that header
 * and passes the rest of it to Version. If the header is missing, it closes the file, renames it
 * aside and leaves the object uninitialised. getNextLineFields then skips empty and '#' lines,
 * splits the next line on tabs and checks the field count against the minimum and maximum given at
 * construction. Callers loop until it returns null, which it does at once when initialisation
 * failed.
 */
package garrara.auctionsieve;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 *   Opens and reads a TSV file, skipping blank lines
 *   and lines that start with '#'
 */
public class TSVFile {
  // params passed at startup
  private String filename;
  /**
   * Bounds on the number of fields per data line; maxFieldCount also sets the length of every
   * returned array.
   */
  private int minFieldCount, maxFieldCount;

  private BufferedReader br;
  private int currentLine;
  private static final String VERSION_LABEL = "VERSION";
  public Version version;
  public String currentLineStr;
  /**
   * Set only at the very end of the constructor; while false, getNextLineFields returns null
   * without touching the reader.
   */
  boolean initialisedOk = false;

  public TSVFile(String filename, int fieldCount) {
    this(filename, fieldCount, fieldCount);
  }

  public TSVFile(String filename, int minFieldCount, int maxFieldCount) {
    try {
      this.filename = filename;
      br = new BufferedReader(new FileReader(filename));
      currentLine = 0;
      this.minFieldCount = minFieldCount;
      this.maxFieldCount = maxFieldCount;
      String firstLine = br.readLine();
      if (firstLine == null || !firstLine.startsWith(VERSION_LABEL)) {
        Throwable e = new Throwable(filename + " does not start with " + VERSION_LABEL + "XXX");
        AuctionSieve.showGenericExceptionMessage(
            "reading the ebay items from " + filename,
            e,
            "First line of <" + filename + "> is <" + firstLine + ">");
        br.close();
        File currentFile = new File(filename);
        // the predicted name of a backup file we could create
        File possibleBakFile = null;
        // Picks the first unused name from filename.bad1.txt upward; for example, if .bad1.txt and
        // .bad2.txt exist, the file becomes filename.bad3.txt.
        for (int i = 1; i < 1000; i++) {
          possibleBakFile = new File(filename + ".bad" + i + ".txt");
          if (!possibleBakFile.exists())
            break;
        }

        currentFile.renameTo(possibleBakFile);
        return;
      }

      // Everything after the label goes to Version, so 'VERSION1.2' passes '1.2'.
      version = new Version(firstLine.substring(VERSION_LABEL.length()));

    } catch (IOException e) {
      AuctionSieve.showGenericExceptionMessage("reading the ebay item file: " + filename, e, "Problem reading " + filename);
      return;
    }

    initialisedOk = true;
  }

  public String[] getNextLineFields() throws BadLineException {
    if (!initialisedOk)
      return null;

    do {
      currentLine++;
      try {
        currentLineStr = br.readLine();
        // the file is read to its end: release it
        if (currentLineStr == null)
          br.close();
      } catch (IOException e) {
        throw new RuntimeException(e.toString());
      }
      if (currentLineStr == null)
        return null;

    } while (isCommentLine(currentLineStr) || isBlankLine(currentLineStr));

    // Tabs come back as tokens: "a\t\tc" gives 5 tokens and 3 fields.
    StringTokenizer st = new StringTokenizer(currentLineStr, "\t", true);

    boolean lastReadWasTab = true;
    int fieldsParsed = 0;
    // Slots that are not reached stay null, so a line with fewer than maxFieldCount fields, but at
    // least minFieldCount, comes back with trailing nulls.
    String[] curArray = new String[maxFieldCount];

    while (st.hasMoreTokens()) {
      String curToken = st.nextToken();
      if (curToken.equals("\t"))
      {
        // two tabs in a row (or a leading tab) mean an empty field
        if (lastReadWasTab)
        {
          if (fieldsParsed < maxFieldCount)
          {
            curArray[fieldsParsed] = "";
            ++fieldsParsed;
          }
          else
          {
            throw new BadLineException("Line " + currentLine + " in " + filename + " is bad");
          }
        }
        // A trailing tab adds no field, so 'a\t' yields one field, while a leading tab yields an
        // empty first field.
        lastReadWasTab = true;
      } else
      {
        if (fieldsParsed < maxFieldCount)
        {
          curArray[fieldsParsed] = curToken;
          ++fieldsParsed;
        }
        else
        {
          throw new BadLineException("Line " + currentLine + " in " + filename + " is bad");
        }
        lastReadWasTab = false;
      }
    }
    // Too few fields can only be judged after the whole line is split, whereas too many are
    // rejected as soon as one more field would be stored.
    if (fieldsParsed < minFieldCount)
      throw new BadLineException("Line " + currentLine + " in " + filename + " is bad");
    return curArray;
  }

  private boolean isCommentLine(String line) {
    if (line.length() == 0)
      return false;
    return (line.charAt(0) == '#');
  }

  private boolean isBlankLine(String line) {
    // Only the zero-length string counts, so a line of spaces is parsed as data.
    return line.equals("");
  }
}
