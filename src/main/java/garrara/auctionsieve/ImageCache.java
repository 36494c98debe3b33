/*
 * Maps each EbayItem, through the static shared instance, to its downloaded ImageIcon so a picture
 * is fetched once, and getImage returns null for an item never put.
 */
package garrara.auctionsieve;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * ImageCache is just a repository for the image icons, so we only perform the download once
 */
public class ImageCache {
    public static ImageCache instance = new ImageCache();

    private ImageIcon defaultImage;
    private HashMap ebayItemToImageIconMap = new HashMap();

    public ImageIcon getDefaultImage()
    {
        // Built on first use from a fixed URL. If the URL is malformed the field stays null, null
        // is returned, and the next call tries again.
        if (defaultImage == null)
        {
            try {
                defaultImage = new ImageIcon(new URL("http://pics.ebay.com/aw/pics/listings/camera_64x15.gif"));
            }
            catch (MalformedURLException e) { }
        }
        return defaultImage;
    }
    public ImageIcon getImage(EbayItem ebayItem)
    {
        return (ImageIcon)ebayItemToImageIconMap.get(ebayItem);
    }

    public void putImage(EbayItem ebayItem, ImageIcon imageIcon)
    {
        ebayItemToImageIconMap.put(ebayItem, imageIcon);
    }
}
