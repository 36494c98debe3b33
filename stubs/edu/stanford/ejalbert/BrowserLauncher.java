package edu.stanford.ejalbert;

import java.io.IOException;

/**
 * Stand-in for the BrowserLauncher library, which is not served with the setJVM call the program
 * uses. openURL runs the command named by the system property "browser" (default xdg-open) with
 * the URL as its one argument.
 */
public class BrowserLauncher {
  private static int jvm;

  public static void setJVM(int newJvm) {
    jvm = newJvm;
  }

  public static void openURL(String url) throws IOException {
    new ProcessBuilder(new String[] {System.getProperty("browser", "xdg-open"), url}).inheritIO().start();
  }
}
