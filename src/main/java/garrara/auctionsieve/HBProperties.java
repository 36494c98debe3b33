package garrara.auctionsieve;

import java.util.Properties;

/**
 * Properties with int and boolean values; a missing or unreadable value gives the default.
 */
public class HBProperties extends Properties {

  public int getProperty(String key, int defaultValue) {
    try {
      return Integer.parseInt(getProperty(key));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public boolean getProperty(String key, boolean defaultValue) {
    String value = getProperty(key);
    if ("true".equals(value))
      return true;
    if ("false".equals(value))
      return false;
    return defaultValue;
  }

  public void setProperty(String key, int value) {
    setProperty(key, Integer.toString(value));
  }

  public void setProperty(String key, boolean value) {
    setProperty(key, String.valueOf(value));
  }

  /** A null value stores nothing, so the key reads back as its default. */
  public void setPropertyWithNullCheck(String key, String value) {
    if (value != null)
      setProperty(key, value);
  }
}
