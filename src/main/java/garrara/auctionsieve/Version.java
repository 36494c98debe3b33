/*
 * Parses, compares and prints four-part version numbers; parts are compared in order, and the
 * first pair that differs decides which is newer.
 */
package garrara.auctionsieve;

import java.util.StringTokenizer;

/**
 * A four-part version number, written and read as "1.6.0.0".
 */
public class Version {
  private int[] parts = new int[4];

  public Version(int major, int minor, int release, int build) {
    parts[0] = major;
    parts[1] = minor;
    parts[2] = release;
    parts[3] = build;
  }

  /** Missing parts read as 0, so "2" is 2.0.0.0. */
  public Version(String version) {
    StringTokenizer st = new StringTokenizer(version, ".");
    for (int i = 0; i < parts.length && st.hasMoreTokens(); i++)
      parts[i] = Integer.parseInt(st.nextToken().trim());
  }

  public boolean moreRecentThan(Version other) {
    for (int i = 0; i < parts.length; i++) {
      if (parts[i] != other.parts[i])
        return parts[i] > other.parts[i];
    }
    return false;
  }

  public String toString() {
    return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
  }
}
