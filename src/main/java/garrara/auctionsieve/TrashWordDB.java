/*
 * Keeps the trash words in a sorted in-memory list and mirrors it to a text file, one word per
 * line. Construction creates the file if absent and loads it, lowercasing each line. Every add or
 * remove then rewrites the whole file from the list.
 */
package garrara.auctionsieve;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 *   Stores a list of trash words
 */

public class TrashWordDB {

  private String trashWordsFileName;
  ArrayList trashWords = new ArrayList();

  public TrashWordDB(String trashWordsFileName) {
    this.trashWordsFileName = trashWordsFileName;
    initialise();
  }

  public void addNewTrashWord(String text) {
    // The duplicate check is exact and case-sensitive, and added text is stored as given, not
    // lowercased as loaded lines are.
    if (trashWords.contains(text))
      return;

    trashWords.add(text);
    Collections.sort(trashWords);
    writeOut();
  }

  public void remove(String text) {
    trashWords.remove(text);
    writeOut();
  }

  public void writeOut() {
    // FileWriter truncates the file, so it ends up holding exactly the current list; on failure a
    // message is shown and the in-memory list keeps the change.
    try (BufferedWriter bwFile = new BufferedWriter(new FileWriter(trashWordsFileName)))
    {
      for ( Iterator i = trashWords.iterator(); i.hasNext(); )
      {
        String trashWord = (String)i.next();
        bwFile.write(trashWord);
        bwFile.newLine();
      }
      bwFile.flush();
    } catch (IOException e) {
      AuctionSieve.showGenericExceptionMessage(
          "saving your Trash Word list", e,
          "Problem saving " + trashWordsFileName);
    }
  }

  private void initialise() {

    trashWords = new ArrayList();

    //try to open the file
    File trashFile = new File(trashWordsFileName);
    try {
      // create the file if it doesn't exist
      if (!trashFile.exists())
        trashFile.createNewFile();
      String line;

      //try to open it for reading
      try (BufferedReader brTrashFile = new BufferedReader(new FileReader(trashWordsFileName)))
      {
        //read in the trash words
        while ((line = brTrashFile.readLine()) != null)
        {
          line = line.toLowerCase();
          trashWords.add(line);
        }
      }
      Collections.sort(trashWords);
    } catch (IOException e) {
      AuctionSieve.showGenericExceptionMessage(
          "creating the Trash Word file", e,
          "Problem saving " + trashWordsFileName);
    }
  }

  public void copyWords(TrashWordDB trashWordDB) {
    // Takes a new list of the other database's words, so later edits to either list leave the
    // other alone; nothing is written to this database's file.
    this.trashWords = new ArrayList<String>(trashWordDB.trashWords);
  }

}
