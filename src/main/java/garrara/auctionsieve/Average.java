package garrara.auctionsieve;

/**
 * A running average of whole numbers.
 */
public class Average {
  private long total;
  private int count;

  public void add(int value) {
    total += value;
    count++;
  }

  public double getAverage() {
    return (double) total / count;
  }
}
