package garrara.auctionsieve;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A Singleton which maintains the last-known list of sieves
 * this user has created, as filenames in the working directory.
 *
 */
public class SieveList {
    /**
     * Holds the result of the last getNames call. getNames must run before getSieve, because the
     * map is only built there.
     */
    private static SieveList instance;
    private ArrayList sieveNames;
    private HashMap sieveNameToSieveMap;
    // This suffix is used to indicate which files in the working dir begin with a sieve prefix
    private static String sieveInfoFilenameSuffix = "info.sieve";

    /**
     * Get the singleton instance of SieveList
     * @return The SieveList instance
     */
    public synchronized static SieveList getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new SieveList();
        }
        return instance;
    }
    /**
     * Empty private constructor
     */
    private SieveList() {}

    /**
     * Scans through the current directory looking for sieve files,
     * and returns the name of the sieves for selecting through
     * a menu.
     * @return A List of Strings, each containing a sieve name.
     * The list is sorted.
     */
    public ArrayList getNames() {
        File workingDirectory = new File(".");
        String[] sieveInfoFiles = workingDirectory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(sieveInfoFilenameSuffix);
            }
        });
        
        sieveNames = new ArrayList();
        sieveNameToSieveMap = new HashMap();

        // Add the list of sieves as readable text
        for (int i = 0; i < sieveInfoFiles.length; i++) {
            String filename = sieveInfoFiles[i];
            // Take off the suffix of the sieve info filename
            filename = filename.substring(0, filename.indexOf(sieveInfoFilenameSuffix) - 1);
            Sieve loopSieve = new Sieve(filename);
            // Only add this name to the sieve list if it could be loaded correctly
            if (loopSieve.name != null) {
                sieveNames.add(loopSieve.name);
                // If two files have the same sieve name, both appear in the list but the map keeps
                // only the later one.
                sieveNameToSieveMap.put(loopSieve.name, loopSieve);
            }
        }

        // This is String natural order, which is case-sensitive, so upper-case names sort before
        // lower-case ones.
        Collections.sort(sieveNames);
        return sieveNames;
    }

    /**
     * Retrieve a sieve from its given name.
     * A null value is returned if sieveName refers to a non-
     * existent sieve.
     */
    public Sieve getSieve(String sieveName) {
        Sieve returnSieve = (Sieve) sieveNameToSieveMap.get(sieveName);
        if (returnSieve != null) {
            returnSieve.refresh();
        }
        return returnSieve;
    }

    /**
     * Calculates the next filename prefix that will uniquely identify a new
     * sieve.
     * This won't be a filename excluding a suffix, but just by itself, eg "1"
     * 
     * @return The filename to use as a prefix for a sieve's set of files.
     * None of the files in the working directory will begin with this prefix.
     */
    public String getNextFilenamePrefix() {
        // Returns one more than the largest numeric prefix among the sieve files. Non-numeric
        // prefixes are ignored. For example, prefixes "1", "4" and "abc" give "5", and no sieve
        // files at all gives "1".
        File workingDirectory = new File(".");
        String[] sieveInfoFiles = workingDirectory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(sieveInfoFilenameSuffix);
            }
        });

        int maxSieveNumber = 0;
        // Check each filename for a component number
        for (int i = 0; i < sieveInfoFiles.length; i++) {
            String filename = sieveInfoFiles[i];
            filename = filename.substring(0, filename.indexOf(sieveInfoFilenameSuffix) - 1);
            try {
                // The filename contains a number as its prefix.
                // Ensure this incremented number will be unique in this directory
                int sieveNumber = Integer.parseInt(filename);
                if (sieveNumber > maxSieveNumber) {
                    maxSieveNumber = sieveNumber;
                }
            } catch (NumberFormatException nfe) {
                // Not a number file
            }
        }
        maxSieveNumber++;
        return Integer.toString(maxSieveNumber);
    }

        /**
     * Gets an alphabetically sorted list of sieve names.
     * 
     * @return A list of sieve names, sorted alphabetically.
     */
    public static ArrayList getNamesSorted() {
        ArrayList sieveNames = SieveList.getInstance().getNames();

        // This sorts in place the same list the singleton holds, so the instance's sieveNames
        // order changes too.
        Collections.sort(sieveNames, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return first.toString().toLowerCase().compareTo(second.toString().toLowerCase());
            }
        });
        return sieveNames;
    }
}
