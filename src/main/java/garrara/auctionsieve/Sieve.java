package garrara.auctionsieve;

import garrara.auctionsieve.filter.Filter;
import garrara.auctionsieve.filter.FilterFactory;
import garrara.auctionsieve.filter.IgnoreAlreadySeenFilter;
import garrara.auctionsieve.filter.TrashWordFilter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class Sieve
{
    String name;
    /**
     * Stays ALL until a loaded info file or setEndingTime changes it.
     */
    AuctionEndingTime lastEndingTime = AuctionEndingTime.ALL;
    ArrayList categories = new ArrayList();
    ArrayList searchGetters = new ArrayList();
    /**
     * Filters in evaluation order. Both constructors seed a trash-word filter and an already-seen
     * filter; the properties reader replaces this list with the stored one.
     */
    ArrayList filters = new ArrayList();

    /**
     * Base path for all four files. Each suffix is appended to it, for example filenamePrefix +
     * ".info.sieve" for the settings file.
     */
    String filenamePrefix;
    private CatchWordDB catchWordDB;
    private TrashWordDB trashWordDB;
    private String catchSuffix = ".catch.sieve";
    private String trashSuffix = ".trash.sieve";
    private String infoSuffix = ".info.sieve";
    private String seenSuffix = ".seen.sieve";
    private ItemsAlreadySeen itemsAlreadySeen;
    private static final String VERSION_LABEL = "VERSION";

    /**
     * Writes the info file straight away and creates both word databases eagerly. That lets
     * copyWordLists, which uses the fields directly, run right after construction.
     */
    public Sieve(String name, ArrayList categories)
    {
        this.name = name;
        this.categories = categories;
        filenamePrefix = SieveList.getInstance().getNextFilenamePrefix();

        // defaults
        filters.add(new TrashWordFilter());
        filters.add(new IgnoreAlreadySeenFilter());

        writeInfo();
        getCatchWordDB();
        getTrashWordDB();
    }

    /**
     * Loads an existing sieve. Name, categories and the other settings come only from readInfo,
     * and the word databases stay null until their getters are called.
     */
    public Sieve(String filenamePrefix)
    {
        this.filenamePrefix = filenamePrefix;

        // defaults
        filters.add(new TrashWordFilter());
        filters.add(new IgnoreAlreadySeenFilter());

        readInfo();
    }

    /**
     * Re-reads the info file over the current fields. Filters and search getters are replaced only
     * when the file is in the properties layout.
     */
    public void refresh()
    {
        readInfo();
    }

    public CatchWordDB getCatchWordDB()
    {
        if (catchWordDB == null) {
            catchWordDB = new CatchWordDB(filenamePrefix + catchSuffix);
        }
        return catchWordDB;
    }

    public TrashWordDB getTrashWordDB()
    {
        if (trashWordDB == null) {
            trashWordDB = new TrashWordDB(filenamePrefix + trashSuffix);
        }
        return trashWordDB;
    }

    public ItemsAlreadySeen getItemsAlreadySeen()
    {
        if (itemsAlreadySeen == null)
            itemsAlreadySeen = new ItemsAlreadySeen(filenamePrefix + seenSuffix);
        return itemsAlreadySeen;
    }

    /**
     * Reads the catchWordDB and trashWordDB fields rather than the getters, so on a sieve loaded
     * by prefix both must already exist. Each list is written to disk right after it is copied
     * from the other sieve.
     */
    public void copyWordLists(Sieve other)
    {
        catchWordDB.copyWords(other.getCatchWordDB());
        catchWordDB.writeOut();
        trashWordDB.copyWords(other.getTrashWordDB());
        trashWordDB.writeOut();
    }

    public void setEndingTime(AuctionEndingTime timeSelected)
    {
        // The comparison is by identity. Only a different value causes a save, so picking the same
        // time again does not rewrite the file.
        if (lastEndingTime != timeSelected)
        {
            lastEndingTime = timeSelected;
            save();
        }
    }

    public boolean isSearchSieve()
    {
        // One or more search getters make this a search sieve; with none it is driven by
        // categories alone.
        return searchGetters.size() > 0;
    }

    public void save()
    {
        writeInfo();
    }

    private void readInfo()
    {
        String filename = filenamePrefix + infoSuffix;
        try (BufferedReader input = new BufferedReader(new FileReader(filename))) {
            String line = input.readLine();
            // In an empty file line is null, so the exception raised here is handled by the outer
            // catch, which shows the error message.
            if ( line.startsWith(VERSION_LABEL) )
            {
                String versionText = line.substring(VERSION_LABEL.length());
                Version version = new Version(versionText);
                if ( version.moreRecentThan(new Version(1, 1, 4, 0)) )
                {
                    // The line reader is closed before the same file is reopened as a byte stream,
                    // so the properties loader parses it from the start.
                    input.close();
                    try (FileInputStream fin = new FileInputStream(filename)) {
                        readInfoAsProperties(fin);
                    }
                    return;
                }
                line = input.readLine();
            }

            categories = Category.getCategories(line);
            name = input.readLine();
            // This inner catch covers only an IOException while reading the ending-time line. Any
            // other exception, such as an unknown value, reaches the outer catch.
            try {
                line = input.readLine();
                lastEndingTime = AuctionEndingTime.get(line);
            } catch (IOException ioe) {
                // keep the last set value
            }
        }
        catch (Exception e) {
            // A sieve that failed before its name was read still needs a label, both for the error
            // message and for the name field.
            if (name == null || name.length() == 0) {
                name = "Unknown sieve";
            }
            AuctionSieve.showGenericExceptionMessage("loading the sieve <" + name + ">", e);
        }
    }

    private void readInfoAsProperties(InputStream in)
        throws IOException
    {
        HBProperties props = new HBProperties();
        props.load(in);

        name = props.getProperty("sieveName", "Unknown");
        categories = Category.getCategories(props.getProperty("categoryList", ""));
        String previousEndingTime =
            props.getProperty("lastEndingTime");
        if (previousEndingTime != null) {
            lastEndingTime = AuctionEndingTime.get(previousEndingTime);
        }
        // Getters are stored as searchGetter.N.field with N from 0 to count minus 1. A missing
        // count means no getters.
        int searchGetterCount = props.getProperty("searchGetter.count", 0);
        searchGetters = new ArrayList();
        for (int i=0;i < searchGetterCount;i++) {
            SearchGetter getter = new SearchGetter();
            String getterPrefix = "searchGetter." + i + '.';
            getter.searchTerm = props.getProperty(getterPrefix + "searchTerm", "");
            getter.searchTermType = props.getProperty(getterPrefix + "searchTermType",
                SearchGetter.searchTermTypes[0]);
            getter.includeDescription = props.getProperty(getterPrefix + "includeDescription",
                false);
            getter.onlyPayPal = props.getProperty(getterPrefix + "onlyPayPal",
                false);
            getter.onlyBIN = props.getProperty(getterPrefix + "onlyBIN",
                false);
            getter.quantityGreaterThanOne = props.getProperty(getterPrefix + "quantityGreaterThanOne",
                false);
            getter.minPrice = props.getProperty(getterPrefix + "minPrice", "");
            getter.maxPrice = props.getProperty(getterPrefix + "maxPrice", "");
            getter.categories = Category.getCategories(props.getProperty(getterPrefix + "categoryList", ""));
            getter.setExcludeWords(props.getProperty(getterPrefix + "excludeWords", ""));
            getter.ebaySite = EbaySite.get(props.getProperty(getterPrefix + "ebaySite", ""));
            getter.locatedIn = props.getProperty(getterPrefix + "locatedIn", "");
            // Getters with a blank search term are dropped. For example, a stored count of 3 with
            // getter 1 blank loads 2 getters, and the next writeInfo saves them as 0 and 1.
            if ( !getter.searchTerm.trim().equals("") )
                searchGetters.add(getter);
        }

        int filterCount = props.getProperty("filter.count", 0);
        filters = new ArrayList(); // replaces the default filters set earlier
        boolean sawTrashFilter = false;
        boolean sawIgnoreFilter = false;
        for (int i=0;i < filterCount;i++) {
            String prefix = "filter." + i + '.';
            Filter filter = FilterFactory.createFilter(props, prefix);
            // Entries the factory could not turn into a filter come back as NULL_FILTER and are
            // left out.
            if (filter != Filter.NULL_FILTER)
                filters.add(filter);
            if ( filter instanceof TrashWordFilter )
                sawTrashFilter = true;
            if ( filter instanceof IgnoreAlreadySeenFilter )
                sawIgnoreFilter = true;
        }

        // append default filters that were not stored
        if ( !sawTrashFilter )
            filters.add(new TrashWordFilter());
        if ( !sawIgnoreFilter )
            filters.add(new IgnoreAlreadySeenFilter());
    }

    /**
     * Synchronized so two saves on the same sieve cannot interleave their writes to the one info
     * file. The file is the VERSION label joined to the running version on one line, followed by
     * the stored properties.
     */
    private synchronized void writeInfo()
    {
        String filename = filenamePrefix + infoSuffix;
        try {
            HBProperties props = new HBProperties();

            props.setPropertyWithNullCheck("sieveName", name);
            props.setPropertyWithNullCheck("categoryList", Category.categoryListToIdList(categories));
            props.setPropertyWithNullCheck("lastEndingTime", lastEndingTime.toString());

            // The counts written here let readInfoAsProperties know how many indexed entries to
            // read back.
            props.setProperty("searchGetter.count", searchGetters.size());
            for (int i=0;i < searchGetters.size();i++) {
                SearchGetter getter = (SearchGetter) searchGetters.get(i);
                String getterPrefix = "searchGetter." + i + '.';
                props.setPropertyWithNullCheck(getterPrefix + "searchTerm", getter.searchTerm);
                props.setPropertyWithNullCheck(getterPrefix + "searchTermType", getter.searchTermType);
                props.setProperty(getterPrefix + "includeDescription", getter.includeDescription);
                props.setProperty(getterPrefix + "onlyPayPal", getter.onlyPayPal);
                props.setProperty(getterPrefix + "onlyBIN", getter.onlyBIN);
                props.setProperty(getterPrefix + "quantityGreaterThanOne", getter.quantityGreaterThanOne);
                props.setPropertyWithNullCheck(getterPrefix + "minPrice", getter.minPrice);
                props.setPropertyWithNullCheck(getterPrefix + "maxPrice", getter.maxPrice);
                props.setPropertyWithNullCheck(getterPrefix + "categoryList", Category.categoryListToIdList(getter.categories));
                props.setPropertyWithNullCheck(getterPrefix + "excludeWords", getter.getExcludeWords());
                props.setPropertyWithNullCheck(getterPrefix + "ebaySite", getter.ebaySite.getCountryCode());
                props.setProperty(getterPrefix + "locatedIn", getter.locatedIn);
            }

            props.setProperty("filter.count", filters.size());
            for (int i=0;i < filters.size();i++) {
                Filter filter = (Filter) filters.get(i);
                String prefix = "filter." + i + '.';
                props.setProperty(prefix + "isOn", filter.isOn());
                // Besides isOn and the class name, each filter writes its own keys under the same
                // filter.N. prefix.
                props.setProperty(prefix + "type", filter.getClass().getName());
                filter.save(props, prefix);
            }

            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename))) {
                // The PrintStream writes into the same buffered stream, so the VERSION line lands
                // before the properties text that store appends.
                PrintStream out = new PrintStream(bos);
                out.println(VERSION_LABEL + AuctionSieve.VERSION);
                props.store(bos, "Sieve details for " + name);
                bos.flush();
            }
        }
        catch (IOException ioe) {
            AuctionSieve.showGenericExceptionMessage("saving your sieve", ioe,
                "Problem saving <" + name + "> to <" + filename + ">");
        }
    }

    /**
     * Removes each of the four files in turn. The boolean from File.delete is ignored, so a file
     * that is already missing does not stop the others from being removed.
     */
    public void delete()
    {
        String filename = filenamePrefix + trashSuffix;
        File file = new File(filename);
        file.delete();
        filename = filenamePrefix + catchSuffix;
        file = new File(filename);
        file.delete();
        filename = filenamePrefix + seenSuffix;
        file = new File(filename);
        file.delete();
        filename = filenamePrefix + infoSuffix;
        file = new File(filename);
        file.delete();
    }

    /**
     * Keeps the caller's list object itself and saves immediately, so later changes to that list
     * are persisted only by a later save.
     */
    public void setFilters(ArrayList filters)
    {
        this.filters = filters;
        save();
    }
}
