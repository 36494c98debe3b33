/*
 * Builds one configured filter from settings saved under a key prefix: it reads the prefix's
 * "type" entry, matches it against fully qualified filter class names, creates that filter, then
 * applies the saved on/off flag and lets the filter read its own settings. createFilter also
 * recognises TrashWordFilter and IgnoreAlreadySeenFilter, which filterClasses does not list.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.HBProperties;

public class FilterFactory {
    public static Class[] filterClasses = new Class[] {BidFilter.class,
                                                       PriceFilter.class,
                                                       HasBINFilter.class,
                                                       BINFilter.class,
                                                       NotCategorisedFilter.class,
                                                       CategoryFilter.class};

    public static Filter createFilter(HBProperties properties, String filterPrefix) {

        // With a prefix such as "filter0." this reads "filter0.type"; if getProperty returns null,
        // the first equals call throws a NullPointerException.
        String type = properties.getProperty(filterPrefix + "type");

        // An unrecognised type name keeps the shared NULL_FILTER, which still receives the on/off
        // flag and the populate call below.
        Filter filter = Filter.NULL_FILTER;

        if (type.equals(TrashWordFilter.class.getName())) {
            filter = new TrashWordFilter();
        } else if (type.equals(IgnoreAlreadySeenFilter.class.getName())) {
            filter = new IgnoreAlreadySeenFilter();
        } else if (type.equals(HasBINFilter.class.getName())) {
            filter = new HasBINFilter();
        } else if (type.equals(BINFilter.class.getName())) {
            filter = new BINFilter();
        } else if (type.equals(PriceFilter.class.getName())) {
            filter = new PriceFilter();
        } else if (type.equals(BidFilter.class.getName())) {
            filter = new BidFilter();
        } else if (type.equals(CategoryFilter.class.getName())) {
            filter = new CategoryFilter();
        } else if (type.equals(NotCategorisedFilter.class.getName())) {
            filter = new NotCategorisedFilter();
        }


        // A missing isOn entry defaults to true, so a filter saved without it comes back switched
        // on.
        filter.setOn(properties.getProperty(filterPrefix+"isOn", true));
        filter.populate(properties, filterPrefix);

        return filter;
    }
}
