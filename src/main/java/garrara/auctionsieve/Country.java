package garrara.auctionsieve;

/**
 * A country auctions can be located in, one per country of the eBay sites.
 */
public class Country {
  public static final Country[] allCountries = {
    new Country("United States", "us"), new Country("United Kingdom", "uk"),
    new Country("Australia", "au"), new Country("Austria", "at"), new Country("Belgium", "be"),
    new Country("Canada", "ca"), new Country("France", "fr"), new Country("Germany", "de"),
    new Country("Italy", "it"), new Country("Netherlands", "nl"), new Country("Spain", "es"),
    new Country("Switzerland", "ch")};

  private final String name;
  /** The value of the search URL's located-in parameter. */
  public final String code;

  private Country(String name, String code) {
    this.name = name;
    this.code = code;
  }

  /** An unknown code gives the first country, so the combo always has a selection. */
  public static Country getCountry(String code) {
    for (int i = 0; i < allCountries.length; i++) {
      if (allCountries[i].code.equals(code))
        return allCountries[i];
    }
    return allCountries[0];
  }

  public String toString() {
    return name;
  }
}
