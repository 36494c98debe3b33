/*
 * Answers plain-HTTP proxy requests on the loopback address in place of the auction sites and the
 * update site the program calls, building every page from tab-separated data loaded once at start.
 * handle takes the host from the absolute request URL, or from the Host header with any port
 * removed, and route picks a page builder by host prefix and path. The builders render the shared
 * listings and cats lists in the layouts the program's parsers read. Unlike the live sites, the
 * data never changes while the server runs and only the clock moves: each listing's end is fixed
 * relative to server start, so listings drop out of searches and category pages as they expire.
 * Requests run on a four-thread pool, and the only write after loading, to the feedback file, is
 * done under a lock on this object.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the web sites AuctionSieve talks to, for running the program here, where they
 * cannot be reached: eBay's search pages (search-desc.HOST), category listing pages (listings.HOST),
 * item pages (cgi.ebay.com ViewItem), category lists (cgi5.HOST GetCategories), thumbnail and
 * camera pictures (thumbs.ebaystatic.com, pics.ebay.com), and the program maker's update site
 * (www.bargainfinder.example/auctionsieve: version.txt, the download it names, feedback).
 *
 * It is an HTTP proxy on 127.0.0.1: point Tools > Options > Proxy at it and every http:// request
 * the program makes comes here with its absolute URL. Every answer is computed from the request and
 * the data folder (listings.tsv, categories.tsv, version.txt; see their header lines), in the page
 * layouts the program's parsers read. A listing's "minutes left" count from the moment this server
 * starts, so listings end while it runs. Feedback is appended to feedback.txt in the working folder.
 *
 * Run: java -cp CLASSES standin.EbayStandIn PORT DATA_FOLDER
 */
public class EbayStandIn {
    static final int PER_PAGE = 50;
    static final long MINUTE = 60 * 1000L;
    static final long DAY = 24 * 60 * MINUTE;
    static final String ITEM_URL = "http://cgi.ebay.com/ws/eBayISAPI.dll?ViewItem&amp;item=";
    static final String PICS = "http://pics.ebay.com/aw/pics/";

    /** One eBay site: code and host as EbaySite has them, its page words, currency and time units. */
    static class Site {
        final String code, host, pageText, ofText, itemTitle, currency, units;
        final boolean decimalComma;
        Site(String code, String host, String pageText, String ofText, String itemTitle, String currency, boolean decimalComma, String units) {
            this.code = code; this.host = host; this.pageText = pageText; this.ofText = ofText; this.itemTitle = itemTitle;
            this.currency = currency; this.decimalComma = decimalComma; this.units = units;
        }
        String unit(int i) { return units.split(" ")[i]; }
    }

    static final Site[] SITES = {
        new Site("", "ebay.com", "page", "of", "Item Title", "US $", false, "d h m"),
        new Site("uk", "ebay.co.uk", "page", "of", "Item Title", "GBP ", false, "d h m"),
        new Site("au", "ebay.com.au", "page", "of", "Item Title", "AU $", false, "d h m"),
        new Site("at", "ebay.at", "Seite", "von", "Artikelbezeichnung", "EUR ", true, "T Std. Min."),
        new Site("befr", "befr.ebay.be", "page", "/", "Titre de l'objet", "EUR ", true, "j h min"),
        new Site("benl", "benl.ebay.be", "pagina", "van", "Titel object", "EUR ", true, "d u m"),
        new Site("ca", "ebay.ca", "page", "of", "Item Title", "C $", false, "d h m"),
        new Site("fr", "ebay.fr", "page", "/", "Titre de l'objet", "EUR ", true, "j h min"),
        new Site("de", "ebay.de", "Seite", "von", "Artikelbezeichnung", "EUR ", true, "T Std. Min."),
        new Site("it", "ebay.it", "pagina", "di", "Titolo", "EUR ", true, "g h m"),
        new Site("nl", "ebay.nl", "pagina", "van", "Titel object", "EUR ", true, "d u m"),
        new Site("es", "es.ebay.com", "p\u00e1gina", "de", "Todos los art\u00edculos", "EUR ", true, "d h m"),
        new Site("ch", "ebay.ch", "Seite", "von", "Artikelbezeichnung", "CHF ", true, "T Std. Min."),
    };

    /** Other names a "located in" value may come as, per country (EbaySite code first). */
    static final String[][] COUNTRY_NAMES = {
        {"", "us", "usa", "united states"}, {"uk", "gb", "united kingdom", "great britain"},
        {"au", "australia"}, {"at", "austria"}, {"befr", "be", "benl", "belgium"}, {"ca", "canada"},
        {"fr", "france"}, {"de", "germany", "deutschland"}, {"it", "italy"}, {"nl", "netherlands"},
        {"es", "spain"}, {"ch", "switzerland"},
    };

    /** One row of listings.tsv. */
    static class Listing {
        String id, category, title, description, price, bin, picture, seller, highBidder, location;
        Site site;
        int bids, quantity;
        boolean isNew, payPal;
        long end, listed;
    }

    /** One row of categories.tsv. */
    static class Cat {
        String id, parent, name;
        Site site;
    }

    private final HttpServer server;
    private final File dataDir;
    private final File feedbackFile;
    private final long startMillis = System.currentTimeMillis();
    private final List<Listing> listings = new ArrayList<Listing>();
    private final List<Cat> cats = new ArrayList<Cat>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java standin.EbayStandIn PORT DATA_FOLDER");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        EbayStandIn s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in listening on 127.0.0.1:" + s.getPort() + " with data from " + new File(args[1]).getAbsolutePath());
    }

    /** Starts on 127.0.0.1:port (0 picks a free port, see getPort); feedback goes to ./feedback.txt. */
    public static EbayStandIn start(int port, File dataDir) throws IOException {
        return start(port, dataDir, new File("feedback.txt"));
    }

    public static EbayStandIn start(int port, File dataDir, File feedbackFile) throws IOException {
        return new EbayStandIn(port, dataDir, feedbackFile);
    }

    private EbayStandIn(int port, File dataDir, File feedbackFile) throws IOException {
        this.dataDir = dataDir;
        this.feedbackFile = feedbackFile;
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ data

    private List<String[]> readTsv(String name, int fields) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0 || line.startsWith("#"))
                continue;
            String[] f = line.split("\t", -1);
            if (f.length != fields)
                throw new IOException(name + ": " + fields + " fields expected in: " + line);
            for (int i = 0; i < f.length; i++)
                if (f[i].equals("-"))
                    f[i] = "";
            rows.add(f);
        }
        return rows;
    }

    private void load() throws IOException {
        for (String[] f : readTsv("categories.tsv", 4)) {
            Cat c = new Cat();
            c.site = siteByCode(f[0]); c.id = f[1]; c.parent = f[2]; c.name = f[3];
            cats.add(c);
        }
        for (String[] f : readTsv("listings.tsv", 16)) {
            Listing l = new Listing();
            l.id = f[0]; l.site = siteByCode(f[1]); l.category = f[2]; l.title = f[3]; l.description = f[4];
            l.price = f[5]; l.bin = f[6]; l.bids = Integer.parseInt(f[7]); l.picture = f[8];
            l.isNew = f[9].equals("y"); l.payPal = f[10].equals("y"); l.quantity = Integer.parseInt(f[11]);
            l.seller = f[12]; l.highBidder = f[13]; l.location = f[14];
            long minutesLeft = Long.parseLong(f[15]);
            l.end = startMillis + minutesLeft * MINUTE;
            // Unlike a live site, an end time here is the minutes-left column added to the moment
            // this object was built, so the same data gives the same time left at every start. The
            // listing date is the end minus the smallest of 3, 5, 7 or 10 days that covers the
            // minutes left, capped at 10. For example, 6000 minutes is more than 3 days (4320), so
            // the length becomes 5 days (7200) and listed is end minus 5 days.
            long days = 3;
            while (days < 10 && minutesLeft > days * 24 * 60)
                days += days == 3 ? 2 : days == 5 ? 2 : 3;
            l.listed = l.end - days * DAY;
            listings.add(l);
        }
    }

    static Site siteByCode(String code) throws IOException {
        if (code.equalsIgnoreCase("us"))
            code = "";
        for (Site s : SITES)
            if (s.code.equals(code))
                return s;
        throw new IOException("unknown eBay site code: " + code);
    }

    static Site siteByHost(String host) {
        for (Site s : SITES)
            if (s.host.equals(host))
                return s;
        return null;
    }

    Listing listing(String id) {
        for (Listing l : listings)
            if (l.id.equals(id))
                return l;
        return null;
    }

    /** True when category id is ancestor or the category itself of child, in site's tree. */
    boolean isUnder(Site site, String child, String ancestor) {
        String id = child;
        for (int depth = 0; id != null && depth < 20; depth++) {
            if (id.equals(ancestor))
                return true;
            String parent = null;
            for (Cat c : cats)
                if (c.site == site && c.id.equals(id))
                    parent = c.parent;
            id = parent;
        }
        return false;
    }

    boolean ended(Listing l) {
        return l.end <= System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            Map<String, List<String>> q = query(uri.getRawQuery());
            status = route(ex, host, path, q);
            System.out.println(ex.getRequestMethod() + " http://" + host + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException alreadyAnswering) {
            }
        } finally {
            ex.close();
        }
    }

    private int route(HttpExchange ex, String host, String path, Map<String, List<String>> q) throws IOException {
        Site site;
        if (host.startsWith("search-desc.") && (site = siteByHost(host.substring(12))) != null && path.equals("/ws/search/SaleSearch"))
            return html(ex, searchPage(site, q));
        if (host.startsWith("listings.") && (site = siteByHost(host.substring(9))) != null) {
            String page = listingPage(site, path);
            return page == null ? notFound(ex) : html(ex, page);
        }
        if (host.startsWith("cgi5.") && (site = siteByHost(host.substring(5))) != null && q.containsKey("categoryid"))
            return text(ex, categoryList(site, first(q, "categoryid")));
        if (host.startsWith("cgi.") && q.containsKey("ViewItem"))
            return html(ex, itemPage(first(q, "item")));
        if (host.equals("thumbs.ebaystatic.com") && path.matches("/pict/\\d+\\.jpg"))
            return thumbnail(ex, path.substring(6, path.length() - 4));
        if (host.equals("pics.ebay.com") && path.endsWith(".gif"))
            return icon(ex, path.substring(path.lastIndexOf('/') + 1));
        if (host.equals("www.qksrv.net") && q.containsKey("loc")) {
            ex.getResponseHeaders().set("Location", first(q, "loc"));
            send(ex, 302, "text/plain", new byte[0]);
            return 302;
        }
        if (host.equals("www.bargainfinder.example"))
            return makerSite(ex, path);
        return notFound(ex);
    }

    // ------------------------------------------------------------------ search and listing pages

    private String searchPage(Site site, Map<String, List<String>> q) {
        int option = parseInt(first(q, "search_option"), 1);
        boolean inDescription = "2".equals(first(q, "sotextsearched"));
        List<String> words = new ArrayList<String>(), excluded = new ArrayList<String>();
        String phrase = null;
        String term = first(q, "satitle");
        int q1 = term.indexOf('"'), q2 = term.lastIndexOf('"');
        if (option == 3 && q1 != q2) {
            phrase = String.join(" ", words(term.substring(q1 + 1, q2)));
            term = term.substring(0, q1) + " " + term.substring(q2 + 1);
        }
        for (String token : term.replace('(', ' ').replace(')', ' ').replace(',', ' ').trim().split("\\s+")) {
            if (token.startsWith("-") && token.length() > 1)
                excluded.addAll(words(token.substring(1)));
            else
                words.addAll(words(token));
        }
        double min = parsePrice(first(q, "minPrice"), -1), max = parsePrice(first(q, "maxPrice"), Double.MAX_VALUE);
        String locatedIn = first(q, "salocatedincountry");
        List<String> categories = q.containsKey("sacategory") ? q.get("sacategory") : new ArrayList<String>();

        List<Listing> found = new ArrayList<Listing>();
        for (Listing l : listings) {
            if (l.site != site || ended(l))
                continue;
            List<String> text = words(l.title + (inDescription ? " " + l.description : ""));
            String joined = " " + String.join(" ", text) + " ";
            if (phrase != null && phrase.length() > 0 && !joined.contains(" " + phrase + " "))
                continue;
            if (option == 2 ? !words.isEmpty() && !containsAny(text, words) : !text.containsAll(words))
                continue;
            if (containsAny(text, excluded))
                continue;
            if ("2".equals(first(q, "pt")) && !l.payPal)
                continue;
            if ("2".equals(first(q, "itf")) && l.bin.length() == 0)
                continue;
            if ("y".equals(first(q, "qty")) && l.quantity <= 1)
                continue;
            double price = Double.parseDouble(l.price.length() > 0 ? l.price : l.bin);
            if (price < min || price > max)
                continue;
            if (locatedIn.length() > 0 && !locatedIn(l, locatedIn))
                continue;
            if (!categories.isEmpty() && !inAny(l, categories))
                continue;
            found.add(l);
        }
        boolean newlyListed = "2".equals(first(q, "sosortproperty"));
        sort(found, newlyListed);
        int page = parseInt(first(q, "sorecordstoskip"), 0) / PER_PAGE + 1;
        return htmlListPage(site, "Search: " + first(q, "satitle"), found, page, newlyListed);
    }

    private boolean inAny(Listing l, List<String> categories) {
        for (String c : categories)
            if (isUnder(l.site, l.category, c))
                return true;
        return false;
    }

    private boolean locatedIn(Listing l, String country) {
        String want = country.trim().toLowerCase(Locale.ROOT), have = l.location.toLowerCase(Locale.ROOT);
        if (want.equals(have))
            return true;
        for (String[] names : COUNTRY_NAMES)
            if (Arrays.asList(names).contains(want) && Arrays.asList(names).contains(have))
                return true;
        return false;
    }

    /** Non-US listings as /pool3/plistings/FRAME/all/categoryID/pageN.html, US ones as /a_W0QQ..QQlopgZN. */
    private String listingPage(Site site, String path) {
        String frame, category;
        int page;
        Matcher m = Pattern.compile("/pool3/plistings/(\\w+)/all/category(\\d+)/page(\\d+)\\.html").matcher(path);
        boolean javascript = path.startsWith("/a_W0QQ");
        if (m.matches()) {
            frame = m.group(1); category = m.group(2); page = Integer.parseInt(m.group(3));
        } else if (javascript) {
            Map<String, String> p = new HashMap<String, String>();
            for (String pair : path.substring(1).split("QQ")) {
                int z = pair.indexOf('Z');
                if (z > 0)
                    p.put(pair.substring(0, z), pair.substring(z + 1));
            }
            frame = p.containsKey("timeframe") ? p.get("timeframe") : "list";
            category = p.get("sacategory");
            page = parseInt(p.get("lopg"), 1);
            if (category == null)
                return null;
        } else {
            return null;
        }
        if (!frame.equals("list") && !frame.equals("endtoday") && !frame.equals("newtoday"))
            return null;
        List<Listing> found = new ArrayList<Listing>();
        for (Listing l : listings) {
            if (l.site != site || ended(l) || !isUnder(site, l.category, category))
                continue;
            if (frame.equals("endtoday") && l.end - System.currentTimeMillis() >= DAY)
                continue;
            if (frame.equals("newtoday") && !l.isNew)
                continue;
            found.add(l);
        }
        boolean newest = frame.equals("newtoday");
        sort(found, newest);
        String heading = "Category " + category + " (" + frame + ")";
        for (Cat c : cats)
            if (c.site == site && c.id.equals(category))
                heading = c.name;
        return javascript ? jsListPage(site, heading, found, page) : htmlListPage(site, heading, found, page, false);
    }

    /** Ending soonest first, or (newlyListed) new listings first, latest listed first. */
    private static void sort(List<Listing> found, boolean newlyListed) {
        Comparator<Listing> byEnd = Comparator.comparingLong(l -> l.end);
        Comparator<Listing> byNew = Comparator.comparing((Listing l) -> !l.isNew).thenComparing(Comparator.comparingLong((Listing l) -> l.listed).reversed());
        found.sort((newlyListed ? byNew : byEnd).thenComparing(l -> l.id));
    }

    /**
     * Written once, below the listings: EbayPage cuts the page at the last count, and for the
     * sites whose "of" is "of" its first and last cut patterns are the same, so a second count
     * above the listings would cut them all away.
     */
    private static String pageCount(Site site, int page, int pages) {
        return "<table width=\"100%\"><tr><td align=\"right\">" + site.pageText + " <b>" + page + "</b> " + site.ofText + " " + pages + "</td></tr></table>\n";
    }

    private static String head(Site site, String heading, int count) {
        return "<html><head><title>eBay " + site.host + ": " + esc(heading) + "</title></head>\n<body>\n"
            + "<h2>" + esc(heading) + "</h2>\n<p><b>" + count + "</b> items found</p>\n";
    }

    /** The HTML layout EbayPage/EbayPageAd read: count, column heads, one row per listing, count again. */
    private String htmlListPage(Site site, String heading, List<Listing> found, int page, boolean listingDateColumn) {
        int pages = Math.max(1, (found.size() + PER_PAGE - 1) / PER_PAGE);
        StringBuilder sb = new StringBuilder(head(site, heading, found.size()));
        if (found.isEmpty())
            return sb.append("</body></html>\n").toString();
        sb.append("<table width=\"100%\"><tr><td>\n<table width=\"100%\"><tr><td>Picture</td><td><a href=\"#sort\">")
            .append(site.itemTitle).append("</a></td><td>Price</td><td>Bids</td><td>")
            .append(listingDateColumn ? "Listed" : "Time Left").append("</td></tr>\n")
            .append("<tr><td colspan=\"5\"><img src=\"").append(PICS).append("s.gif\" width=\"1\" height=\"1\" alt=\"\"></td></tr></table></td></tr></table>\n");
        sb.append("<table width=\"100%\" cellpadding=\"2\">\n");
        for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++) {
            Listing l = found.get(i);
            String link = ITEM_URL + l.id;
            sb.append("<tr><td valign=\"top\" align=\"middle\">");
            if (l.picture.equals("own"))
                sb.append("<a href=\"").append(link).append("\"><img src=\"http://thumbs.ebaystatic.com/pict/").append(l.id).append(".jpg\" border=\"0\"></a>");
            else if (l.picture.equals("camera"))
                sb.append("<a href=\"").append(link).append("\"><img src=\"").append(PICS).append("lst/_p__64x15.gif\" border=\"0\"></a>");
            else
                sb.append("<img src=\"").append(PICS).append("lst/____64x15.gif\" border=\"0\">");
            sb.append("</td><td valign=\"top\"><a href=\"").append(link).append("&amp;category=").append(l.category).append("\">")
                .append(esc(l.title)).append("</a>");
            if (l.isNew)
                sb.append(" <img src=\"").append(PICS).append("lst/iconNew_20x20.gif\" alt=\"New\">");
            if (l.payPal)
                sb.append(" <img src=\"").append(PICS).append("lst/iconPP_16x16.gif\" alt=\"PayPal\">");
            sb.append("<br><font size=\"-1\">").append(esc(l.description)).append("</font></td><td align=\"right\" nowrap>");
            if (l.price.length() > 0) {
                sb.append("<b>").append(money(l.site, l.price)).append("</b>");
                if (l.bin.length() > 0)
                    sb.append("<br>");
            }
            if (l.bin.length() > 0)
                sb.append("<img src=\"").append(PICS).append("bin_15x54.gif\" alt=\"Buy It Now\"><br><b>").append(money(l.site, l.bin)).append("</b>");
            sb.append("</td><td align=\"center\">").append(bids(l)).append("</td><td align=\"right\" nowrap>")
                .append(listingDateColumn ? listedDate(l) : timeLeft(l)).append("</td></tr>\n");
        }
        sb.append("</table>\n").append(pageCount(site, page, pages)).append("</body></html>\n");
        return sb.toString();
    }

    /** The javascript layout EbayPage.getJavascriptAd reads: one dSI(...) call per listing. */
    private String jsListPage(Site site, String heading, List<Listing> found, int page) {
        int pages = Math.max(1, (found.size() + PER_PAGE - 1) / PER_PAGE);
        StringBuilder sb = new StringBuilder(head(site, heading, found.size()));
        if (found.isEmpty())
            return sb.append("</body></html>\n").toString();
        sb.append("<script type=\"text/javascript\">\n");
        // index, id, category, quantity, own picture, PayPal, Buy It Now, featured, bold, highlight,
        // picture, new, gift, reserve, bids, "title", 'url', 'price', 'currency', 'buy it now',
        // "end", "time left", "seller"
        for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++) {
            Listing l = found.get(i);
            sb.append("dSI(").append(i + 1).append(',').append(l.id).append(',').append(l.category).append(',')
                .append(l.quantity).append(',').append(flag(l.picture.equals("own"))).append(',').append(flag(l.payPal)).append(',')
                .append(flag(l.bin.length() > 0)).append(",0,0,0,").append(flag(!l.picture.equals("none"))).append(',')
                .append(flag(l.isNew)).append(",0,0,").append(bids(l)).append(",\"").append(esc(l.title)).append("\",")
                .append("'http://cgi.ebay.com/ws/eBayISAPI.dll?ViewItem&category=").append(l.category).append("&item=").append(l.id)
                .append("&rd=1','").append(l.price.length() > 0 ? money(l.site, l.price) : "").append("','")
                .append(l.site.currency.trim()).append("','").append(l.bin.length() > 0 ? money(l.site, l.bin) : "").append("',\"")
                .append(format("MMM-dd HH:mm", l.end)).append("\",\"").append(timeLeft(l)).append("\",\"").append(esc(l.seller)).append("\");\n");
        }
        sb.append("</script>\n").append(pageCount(site, page, pages)).append("</body></html>\n");
        return sb.toString();
    }

    /** Bids on list pages; "-" for Buy It Now only listings, whose count is purchases. */
    private static String bids(Listing l) {
        return l.price.length() > 0 ? "" + l.bids : "-";
    }

    private static char flag(boolean b) {
        return b ? '1' : '0';
    }

    // ------------------------------------------------------------------ item page

    /** The page EbayItemScraper reads: title, bid, Buy It Now price, time left or end, bids, high bidder, seller. */
    private String itemPage(String id) {
        Listing l = listing(id);
        if (l == null)
            return "<html><head><title>eBay - item not found</title></head><body>\n<p>The item you requested ("
                + esc(id) + ") is invalid, still pending, or no longer in our database.</p>\n</body></html>\n";
        boolean ended = ended(l);
        String end = format("MMM-dd-yy HH:mm:ss zzz", l.end);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><title>eBay item ").append(l.id).append(" - ").append(esc(l.title)).append("</title></head><body>\n")
            .append("<h1>").append(esc(l.title)).append("</h1>\n<p>Item number: ").append(l.id).append("</p>\n");
        if (l.picture.equals("own"))
            sb.append("<img src=\"http://thumbs.ebaystatic.com/pict/").append(l.id).append(".jpg\" class=\"ebayphotohosting\">\n");
        sb.append("<p>").append(esc(l.description)).append("</p>\n<table>\n");
        if (l.price.length() > 0)
            sb.append(row(ended && l.bids > 0 ? "Winning bid:" : l.bids > 0 ? "Current bid:" : "Starting bid:", "<b>" + money(l.site, l.price) + "</b>"));
        if (l.bin.length() > 0)
            sb.append(row("Buy It Now Price:", "<b>" + money(l.site, l.bin) + "</b>"));
        if (ended)
            sb.append(row("Ended:", end));
        else
            sb.append(row("Time left:", "<b>" + timeLeft(l) + "</b> (" + end + ")"));
        sb.append(row("Quantity:", "" + l.quantity));
        String history = "http://cgi.ebay.com/ws/eBayISAPI.dll?ViewBids&amp;item=" + l.id;
        if (l.price.length() > 0) {
            sb.append(row("Bid History:", "<a href=\"" + history + "\">" + l.bids + (l.bids == 1 ? " bid" : " bids") + "</a>"));
            if (l.bids > 0 && l.highBidder.length() > 0)
                sb.append(row(ended ? "Winning bidder:" : "High bidder:", "<a href=\"http://cgi.ebay.com/ws/eBayISAPI.dll?ViewFeedback&amp;userid="
                    + l.highBidder + "\">" + esc(l.highBidder) + "</a>"));
        } else {
            sb.append(row("Purchase History:", "<a href=\"" + history + "\">Purchases: " + l.bids + "</a>"));
        }
        sb.append(row("Item location:", esc(l.location)))
            .append(row("Payment:", l.payPal ? "PayPal, money order" : "Money order"))
            .append(row("Seller info", "<a href=\"http://cgi.ebay.com/ws/eBayISAPI.dll?ViewFeedback&amp;userid=" + l.seller
                + "&amp;item=" + l.id + "\">" + esc(l.seller) + "</a>"))
            .append("</table>\n</body></html>\n");
        return sb.toString();
    }

    private static String row(String label, String value) {
        return "<tr><td>" + label + "</td><td>" + value + "</td></tr>\n";
    }

    // ------------------------------------------------------------------ categories

    /** Lines "id.name" for the children of parent, with "  -->" on those that have children. */
    private String categoryList(Site site, String parent) {
        StringBuilder sb = new StringBuilder();
        for (Cat c : cats) {
            if (c.site != site || !c.parent.equals(parent))
                continue;
            sb.append(c.id).append('.').append(c.name);
            for (Cat child : cats)
                if (child.site == site && child.parent.equals(c.id)) {
                    sb.append("  -->");
                    break;
                }
            sb.append('\n');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ pictures

    private static final String[] DIGITS = {
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A coloured square with the item number drawn on it, for listings that have their own picture. */
    private int thumbnail(HttpExchange ex, String id) throws IOException {
        Listing l = listing(id);
        if (l == null || !l.picture.equals("own"))
            return notFound(ex);
        // Unlike the real picture host, which serves the seller's own photo, this draws a 96×72
        // square. Its colour comes from the id's hash code, with each channel between 80 and 207,
        // and the id's digits are drawn over it in white, centred, 8 pixels apart.
        BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = id.hashCode();
        g.setColor(new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 96, 72);
        g.setColor(Color.WHITE);
        int x = (96 - (id.length() * 8 - 2)) / 2;
        for (int i = 0; i < id.length(); i++, x += 8) {
            String bits = DIGITS[id.charAt(i) - '0'];
            for (int b = 0; b < 15; b++)
                if (bits.charAt(b) == '1')
                    g.fillRect(x + (b % 3) * 2, 31 + (b / 3) * 2, 2, 2);
        }
        g.dispose();
        return image(ex, img, "jpg", "image/jpeg");
    }

    /** eBay's small gifs, sized from the WxH in the name; the camera ones show a camera. */
    private int icon(HttpExchange ex, String name) throws IOException {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
        int a = 20, b = 20;
        if (m.find()) {
            a = Integer.parseInt(m.group(1));
            b = Integer.parseInt(m.group(2));
        }
        int w = Math.max(a, b), hgt = Math.min(a, b);
        BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, hgt);
        if (name.contains("camera") || name.contains("_p__") || name.contains("iconPic")) {
            g.setColor(Color.DARK_GRAY);
            g.fillRect(1, 3, Math.min(w, 20) - 2, hgt - 4);
            g.fillRect(3, 1, 5, 2);
            g.setColor(Color.LIGHT_GRAY);
            g.fillOval(Math.min(w, 20) / 2 - 3, hgt / 2 - 2, 6, 6);
        } else if (!name.startsWith("s.") && !name.startsWith("____")) {
            g.setColor(name.startsWith("bin") ? Color.ORANGE : new Color(0x3366cc));
            g.fillRect(1, 1, w - 2, hgt - 2);
        }
        g.dispose();
        return image(ex, img, "gif", "image/gif");
    }

    private int image(HttpExchange ex, BufferedImage img, String format, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        send(ex, 200, type, out.toByteArray());
        return 200;
    }

    // ------------------------------------------------------------------ the maker's site

    private int makerSite(HttpExchange ex, String path) throws IOException {
        if (path.equals("/auctionsieve/feedback"))
            return feedback(ex);
        List<String> version = Files.readAllLines(new File(dataDir, "version.txt").toPath(), StandardCharsets.UTF_8);
        if (path.equals("/auctionsieve/version.txt"))
            return text(ex, String.join("\n", version) + "\n");
        // Unlike a real download, the file at the path on version.txt's second line is never read
        // from disk. Its length is taken from the third line, and each byte is computed from its
        // offset, so the same length always yields the same content, written in chunks of at most
        // 8192 bytes.
        if (version.size() >= 3 && path.equals(URI.create(version.get(1).trim()).getRawPath())) {
            long size = Long.parseLong(version.get(2).trim());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, size);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[8192];
            for (long done = 0; done < size; ) {
                int n = (int) Math.min(buf.length, size - done);
                for (int i = 0; i < n; i++)
                    buf[i] = (byte) ((done + i) * 7 + (done + i) / 251);
                out.write(buf, 0, n);
                done += n;
            }
            out.close();
            return 200;
        }
        return notFound(ex);
    }

    private int feedback(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        StringBuilder sb = new StringBuilder("---- ").append(format("yyyy-MM-dd HH:mm:ss zzz", System.currentTimeMillis())).append('\n');
        if (query != null)
            sb.append("query: ").append(decode(query)).append('\n');
        if (body.length() > 0)
            sb.append("body: ").append(decode(body)).append('\n');
        synchronized (this) {
            // Unlike a feedback form on a live site, each request is appended to the local file as
            // a block that starts with a GMT timestamp. The lock on this object keeps blocks from
            // concurrent requests on the pool's threads from interleaving.
            try (Writer w = new OutputStreamWriter(new FileOutputStream(feedbackFile, true), StandardCharsets.UTF_8)) {
                w.write(sb.toString());
            }
        }
        return text(ex, "Thank you for your feedback.\n");
    }

    // ------------------------------------------------------------------ helpers

    /** "2d 03h 15m" in the site's units; "&lt;1m" in the last minute. */
    private String timeLeft(Listing l) {
        long minutes = (l.end - System.currentTimeMillis()) / MINUTE;
        if (minutes < 1)
            return "&lt;1" + l.site.unit(2);
        long d = minutes / (24 * 60), h = minutes / 60 % 24, m = minutes % 60;
        String text = d > 0 ? d + l.site.unit(0) + " " + two(h) + l.site.unit(1) + " " : h > 0 ? h + l.site.unit(1) + " " : "";
        return text + (text.length() > 0 ? two(m) : "" + m) + l.site.unit(2);
    }

    private String listedDate(Listing l) {
        return format("MMM-dd HH:mm", l.listed);
    }

    private static String two(long n) {
        return n < 10 ? "0" + n : "" + n;
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** An amount as the site shows it: "US $12.50", "EUR 12,50". */
    private static String money(Site site, String amount) {
        return site.currency + (site.decimalComma ? amount.replace('.', ',') : amount);
    }

    private static double parsePrice(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Lower-case words of letters and digits. */
    private static List<String> words(String s) {
        List<String> w = new ArrayList<String>();
        for (String t : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (t.length() > 0)
                w.add(t);
        return w;
    }

    private static boolean containsAny(List<String> text, List<String> words) {
        for (String w : words)
            if (text.contains(w))
                return true;
        return false;
    }

    /** Parameters by name, each with all its values; splits on '&' and on a second '?'. */
    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
        if (raw != null)
            for (String pair : raw.split("[&?]")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq)), value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                q.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
            }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null ? "" : v.get(0);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (RuntimeException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /** HTML text: markup characters as entities, and anything past ASCII as a numeric entity. */
    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&#62;");
            else if (c == '"') sb.append("&quot;");
            else if (c > 126) sb.append("&#").append((int) c).append(';');
            else sb.append(c);
        }
        return sb.toString();
    }

    private static int html(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    private static int text(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/plain; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    private static int notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found on the stand-in\n".getBytes(StandardCharsets.UTF_8));
        return 404;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
