package garrara.auctionsieve;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;

import javax.swing.JOptionPane;

/** Checks the maker's site for a newer AuctionSieve and offers to download it. */
public class UpdateHandler {
    /** Line 1 the latest version, line 2 its download URL, line 3 its size in bytes. */
    private static final String VERSION_URL = "http://www.bargainfinder.example/auctionsieve/version.txt";
    private SplashScreen splashScreen;
    private boolean userAsked;

    /** splashScreen is null when the check is asked for from the running program. */
    public UpdateHandler(SplashScreen splashScreen, boolean userAsked) {
        this.splashScreen = splashScreen;
        this.userAsked = userAsked;
    }

    /**
     * On a first run the splash screen is hidden beforehand, so the proxy offer ProxyManager makes
     * on a network error does not appear behind it.
     */
    public void checkForUpdates(boolean firstRun) {
        String loadingText = null;
        if (splashScreen != null) {
            if (firstRun)
                splashScreen.hide();
            loadingText = splashScreen.loadingLabel.getText();
            splashScreen.loadingLabel.setText("Checking for updates...");
        }
        check();
        if (splashScreen != null)
            splashScreen.loadingLabel.setText(loadingText);
    }

    private void check() {
        Version version;
        String downloadUrl;
        int size;
        try {
            StringTokenizer lines = new StringTokenizer(ProxyManager.instance().getRawHtml(VERSION_URL), "\n");
            version = new Version(lines.nextToken().trim());
            downloadUrl = lines.nextToken().trim();
            size = Integer.parseInt(lines.nextToken().trim());
        } catch (Exception e) {
            if (userAsked)
                AuctionSieve.showGenericExceptionMessage("checking for updates", e);
            return;
        }
        if (!version.moreRecentThan(AuctionSieve.VERSION)) {
            if (userAsked)
                JOptionPane.showMessageDialog(AuctionSieve.ui, "You have the latest version of AuctionSieve (" + AuctionSieve.VERSION + ").");
            return;
        }

        if (splashScreen != null)
            splashScreen.hide();
        if (JOptionPane.showConfirmDialog(AuctionSieve.ui, "AuctionSieve " + version + " is available (you have " + AuctionSieve.VERSION
                + ").\nDownload it now (" + size / 1024 + " KB)?", "Update available", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        Component parent = splashScreen != null ? splashScreen : AuctionSieve.ui;
        final ProgressWindow progressWindow = new ProgressWindow(parent, "AuctionSieve update", "Downloading AuctionSieve " + version + "...", size);
        progressWindow.show();
        try {
            File file = ProxyManager.instance().getRawFile(downloadUrl, fileName, new ProgressListener() {
                public void update(int bytesRead) {
                    // Cancel is polled here: the exception ends the download
                    if (progressWindow.cancelled)
                        throw new CancellationException();
                    progressWindow.update(bytesRead);
                }
            });
            progressWindow.hide();
            JOptionPane.showMessageDialog(AuctionSieve.ui, "AuctionSieve " + version + " has been saved as\n" + file.getAbsolutePath()
                    + "\nClose AuctionSieve and install it from there.");
        } catch (CancellationException e) {
            progressWindow.hide();
            new File(fileName).delete();
        } catch (IOException e) {
            progressWindow.hide();
            AuctionSieve.showGenericExceptionMessage("downloading AuctionSieve " + version, e);
        }
    }
}
