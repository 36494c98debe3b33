package garrara.auctionsieve;

/**
 * Ebay sites available for searching.
 */
public class EbaySite {
    /**
     * The last three arguments are matched literally against page HTML, so they must equal the
     * site's text exactly, case included.
     */
    public static final EbaySite US = new EbaySite("US", "ebay.com", "", "page", "of", "Item Title");
    public static final EbaySite UK = new EbaySite("UK", "ebay.co.uk", "uk", "page", "of", "Item Title");
    public static final EbaySite AUSTRALIA = new EbaySite("Australia", "ebay.com.au", "au", "page", "of", "Item Title");
    public static final EbaySite AUSTRIA = new EbaySite("Austria", "ebay.at", "at", "Seite", "von", "Artikelbezeichnung");
    /**
     * The Belgian French and French sites separate page numbers with "/". For example, "page 1 /
     * 20".
     */
    public static final EbaySite BELGIUMFRANCE = new EbaySite("Belgium (fr)", "befr.ebay.be", "befr", "page", "/", "Titre de l'objet");
    public static final EbaySite BELGIUMNETHERLANDS = new EbaySite("Belgium (nl)", "benl.ebay.be", "benl", "pagina", "van", "Titel object");
    public static final EbaySite CANADA = new EbaySite("Canada", "ebay.ca", "ca", "page", "of", "Item Title");
    public static final EbaySite FRANCE = new EbaySite("France", "ebay.fr", "fr", "page", "/", "Titre de l'objet");
    public static final EbaySite GERMANY = new EbaySite("Germany", "ebay.de", "de", "Seite", "von", "Artikelbezeichnung");
    public static final EbaySite ITALY = new EbaySite("Italy", "ebay.it", "it", "pagina", "di", "Titolo");
    public static final EbaySite NETHERLANDS = new EbaySite("Netherlands", "ebay.nl", "nl", "pagina", "van", "Titel object");
    /**
     * Unicode escapes keep these accented strings independent of the source file encoding.
     */
    public static final EbaySite SPAIN = new EbaySite("Spain", "es.ebay.com", "es", "p\u00e1gina", "de", "Todos los art\u00edculos");
    public static final EbaySite SWITZERLAND = new EbaySite("Switzerland", "ebay.ch", "ch", "Seite", "von", "Artikelbezeichnung");    
    
    /**
     * get searches in this order and returns the first match, so country codes must stay unique.
     */
    public static final EbaySite[] VALUES = {
    	US, UK, AUSTRALIA, AUSTRIA, BELGIUMFRANCE, BELGIUMNETHERLANDS, CANADA, FRANCE, 
    	GERMANY, ITALY, NETHERLANDS, SPAIN, SWITZERLAND,
	};
    
    public static EbaySite defaultEbaySite = US;
    
    private final String name;
    private final String hostName;
    private final String countryCode;
    // used to parse html
    /** Text right before the number of pages, e.g. 'pagina' for dutch which has "pagina 1 van 20". */
    private final String pageText;
    /** Text right after the number of pages, e.g. 'van' for dutch which has "pagina 1 van 20". */
    private final String ofText;
    /** Text found in the title of the 1st tag, e.g. 'Artikelbezeichnung' which is german for 'Item Title'. */
    private final String itemTitle;
    
    private final String displayName;
    
    
    private EbaySite(String name, String hostName, String countryCode, String pageText, String ofText, String itemTitle) {
        this.name = name;
        this.hostName = hostName;
        this.countryCode = countryCode;
        this.pageText = pageText;
        this.ofText = ofText;
        this.itemTitle = itemTitle;
        // toString returns this text, so lists show entries like "UK - ebay.co.uk".
        this.displayName = name + " - " + hostName;
    }
    
    /** Returns the ebay country code, or empty string if it's just ebay.com. */
    public String getCountryCode() {
        return countryCode;
    }
    
    public String getHostName() {
        return hostName;
    }
    
    public String toString() {
        return displayName;
    }
    
    /** Get the EbaySite based on its country code (not hostname), returns US if no match is found. */
    public static EbaySite get(String countryCode) {
    	// A null or unknown code matches nothing and returns US. An empty code matches US itself.
    	for (int i = 0; i < VALUES.length; i++) {
			EbaySite s = VALUES[i];
			if (s.countryCode.equals(countryCode)) {
				return s;
			}
		}
    	// not found
    	return US;
    }

	/** Text right before the number of pages, e.g. 'pagina' for dutch which has "pagina 1 van 20". */
	public String getPageText() {
		return pageText;
	}

	/** Text right after the number of pages, e.g. 'van' for dutch which has "pagina 1 van 20". */
	public String getOfText() {
		return ofText;
	}

	/** Text found in the title of the 1st tag, e.g. 'Artikelbezeichnung' which is german for 'Item Title'. */
	public String getItemTitle() {
		return itemTitle;
	}
}
