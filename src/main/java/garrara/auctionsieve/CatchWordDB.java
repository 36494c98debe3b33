package garrara.auctionsieve;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *   Stores the ordered list of catch words with their weights
 */

public class CatchWordDB {

  private String catchWordsFileName;
  /**
   * CatchWord objects in priority order: a title holding several catch words goes under the
   * first one (or, with weighting, the first of the highest weight).
   */
  public ArrayList catchWords = new ArrayList();

  public CatchWordDB(String catchWordsFileName) {
    this.catchWordsFileName = catchWordsFileName;
    initialise();
  }

  public void addNewCatchWord(String word) {
    catchWords.add(createCatchWord(word, Weight.NORMAL));
    writeOut();
  }

  public void addNewCatchWordAbove(CatchWord catchWord, String word) {
    catchWords.add(catchWords.indexOf(catchWord), createCatchWord(word, Weight.NORMAL));
    writeOut();
  }

  public void remove(CatchWord catchWord) {
    catchWords.remove(catchWord);
    writeOut();
  }

  /**
   * Not written out: the table writes once, when the drag ends.
   */
  public void moveWord(int fromIndex, int toIndex) {
    catchWords.add(toIndex, catchWords.remove(fromIndex));
  }

  /**
   * Rewrites the whole file, one word per line followed by a tab and its weight value. Errors are
   * reported, not thrown.
   */
  public void writeOut() {
    try
    {
      BufferedWriter bwFile = new BufferedWriter(new FileWriter(catchWordsFileName));
      for ( Iterator i = catchWords.iterator(); i.hasNext(); )
      {
        CatchWord catchWord = (CatchWord)i.next();
        bwFile.write(catchWord.word + '\t' + catchWord.weight.value);
        bwFile.newLine();
      }
      bwFile.flush();
      bwFile.close();
    } catch (IOException e) {
      AuctionSieve.showGenericExceptionMessage(
          "saving your Catch Word list", e,
          "Problem saving " + catchWordsFileName);
    }
  }

  private void initialise() {

    // A missing file is created empty. A line without a weight, or with an unknown one, is normal.
    catchWords = new ArrayList();

    File catchFile = new File(catchWordsFileName);
    try {
      // create the file if it doesn't exist
      if (!catchFile.exists())
        catchFile.createNewFile();
      String line;

      BufferedReader brCatchFile = new BufferedReader(new FileReader(catchWordsFileName));

      //read in the catch words, in order
      while ((line = brCatchFile.readLine()) != null)
      {
        int tab = line.indexOf('\t');
        if (tab == -1)
          catchWords.add(createCatchWord(line.toLowerCase(), Weight.NORMAL));
        else
          catchWords.add(createCatchWord(line.substring(0, tab).toLowerCase(), getWeight(line.substring(tab + 1))));
      }

      brCatchFile.close();
    } catch (IOException e) {
      AuctionSieve.showGenericExceptionMessage(
          "creating the Catch Word file", e,
          "Problem saving " + catchWordsFileName);
    }
  }

  private static Weight getWeight(String value) {
    for (int i = 0; i < Weight.allWeights.length; i++) {
      if (Integer.toString(Weight.allWeights[i].value).equals(value.trim()))
        return Weight.allWeights[i];
    }
    return Weight.NORMAL;
  }

  private static CatchWord createCatchWord(String word, Weight weight) {
    CatchWord catchWord = new CatchWord();
    catchWord.word = word;
    catchWord.weight = weight;
    return catchWord;
  }

  public void copyWords(CatchWordDB catchWordDB) {
    // New CatchWord objects, so later weight changes in either database leave the other alone.
    // Nothing is written to disk.
    catchWords = new ArrayList();
    for ( Iterator i = catchWordDB.catchWords.iterator(); i.hasNext(); )
    {
      CatchWord catchWord = (CatchWord)i.next();
      catchWords.add(createCatchWord(catchWord.word, catchWord.weight));
    }
  }

  /** The catch word with exactly this text, or null. */
  public CatchWord getKeywordFromValue(String word) {
    for ( Iterator i = catchWords.iterator(); i.hasNext(); )
    {
      CatchWord catchWord = (CatchWord)i.next();
      if (catchWord.word.equals(word))
        return catchWord;
    }
    return null;
  }

}
