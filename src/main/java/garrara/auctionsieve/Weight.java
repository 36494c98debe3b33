package garrara.auctionsieve;

/**
 * How strongly a Catch Word claims an auction, from ++++ down through normal to ----.
 */
public class Weight {
  public static final Weight NORMAL = new Weight(5, "normal");
  /** Highest first, as the weight combo lists them. */
  public static final Weight[] allWeights = {
    new Weight(9, "++++"), new Weight(8, "+++"), new Weight(7, "++"), new Weight(6, "+"),
    NORMAL,
    new Weight(4, "-"), new Weight(3, "--"), new Weight(2, "---"), new Weight(1, "----")};

  public final int value;
  private final String name;

  private Weight(int value, String name) {
    this.value = value;
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
