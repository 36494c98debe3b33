/*
 * Holds an eBay category id together with the site it belongs to, and converts between a
 * comma-separated id string and a list of categories. getCategories splits each entry into its
 * leading letters, taken as a site code, and the rest, taken as the id; categoryListToIdList joins
 * each category's site code and id back together with commas.
 */
package garrara.auctionsieve;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Category {
  public String id;
  public String name;
  public EbaySite ebaySite = EbaySite.US;

  public boolean hasSubCategories;

  public Category(String id) {
    this.id = id;
  }

  public String toString() {
    return this.name;
  }

  public String getFullId() {
    return ebaySite.getCountryCode() + id;
  }

  /**
   * Example: " UK123, 456 ,US" gives two categories, "123" with the site from EbaySite.get("UK")
   * and "456" with the site from EbaySite.get(null), while "US" is dropped because nothing follows
   * its letters; characters after the letters are not checked to be digits, so "UK12a" gives the
   * id "12a".
   */
  public static ArrayList getCategories(String string) {
    ArrayList result = new ArrayList();

    StringTokenizer commas = new StringTokenizer(string, ",");

    while (commas.hasMoreTokens()) {
      String id = commas.nextToken().trim();

      if(id.length() > 0) {
        // OK, now we have an id, be it a simple number or "UKxxxx".

        String countryCode = null;
        int characterCounter = 0;

        while(characterCounter < id.length() && Character.isLetter(id.charAt(characterCounter))) {
          characterCounter++;
        }

        if(characterCounter > 0) {
          countryCode = id.substring(0, characterCounter);
        }

        if(characterCounter == id.length()) {
          // No digits follow the letters: skip this entry and go on with the rest.
          continue;
        }

        String justNumber = id.substring(characterCounter);

        Category category = new Category(justNumber);

        category.ebaySite = EbaySite.get(countryCode);

        result.add(category);
      }
    }
    return result;
  }

  public static String categoryListToIdList(ArrayList categories) {
    StringBuffer sb = new StringBuffer();

    Iterator iterator = categories.iterator();

    while(iterator.hasNext()) {
      Category category = (Category) iterator.next();

      sb.append(category.getFullId());

      if(iterator.hasNext()) sb.append(',');
    }

    return sb.toString();
  }
}
