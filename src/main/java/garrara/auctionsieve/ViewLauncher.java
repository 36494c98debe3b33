package garrara.auctionsieve;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import edu.stanford.ejalbert.BrowserLauncher;

/** Opens eBay items in the user's browser, directly or through a local view page. */
public class ViewLauncher {
    private static final String VIEW_FILE = "view.html";
    /** While windows are reused, view pages open the n-th item in the window of this name plus n. */
    private static final String WINDOW_NAME = "auctionsieve";

    public void showSingleEbayItem(EbayItem item) {
        if (AuctionSieveOptions.instance.useFileToURL) {
            ArrayList items = new ArrayList();
            items.add(item);
            showViewPage(items);
        } else {
            open(item.getURL());
        }
    }

    /** Fast View All opens every item from one view page; otherwise each is opened on its own. */
    public void showMultipleEbayItems(ArrayList items) {
        if (items.size() == 0)
            return;
        if (AuctionSieveOptions.instance.useFastViewAll) {
            showViewPage(items);
        } else {
            for (Iterator i = items.iterator(); i.hasNext();)
                showSingleEbayItem((EbayItem) i.next());
        }
    }

    /** Writes a page whose script opens each item, and opens the page's file URL. */
    private void showViewPage(ArrayList items) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(VIEW_FILE));
            writer.write("<html><body>");
            writer.newLine();
            writer.write("<script language=\"JavaScript\"><!--");
            writer.newLine();
            for (int i = 0; i < items.size(); i++) {
                String url = ((EbayItem) items.get(i)).getURL();
                // without reuse the last item replaces the view page itself, as a redirect page does
                if (AuctionSieveOptions.instance.reuseBrowserWindowOnView)
                    writer.write("window.open('" + url + "', '" + WINDOW_NAME + i + "');");
                else if (i < items.size() - 1)
                    writer.write("window.open('" + url + "');");
                else
                    writer.write("window.location.href='" + url + "';");
                writer.newLine();
            }
            writer.write("//--></script>");
            writer.newLine();
            writer.write("</body></html>");
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            AuctionSieve.showGenericExceptionMessage("writing the view page " + VIEW_FILE, e);
            return;
        }
        open(new File(VIEW_FILE).toURI().toString());
    }

    private void open(String url) {
        try {
            BrowserLauncher.openURL(url);
        } catch (IOException e) {
            AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
        }
    }
}
