/*
 * Fetches URLs either as a file written to disk with progress reports or as page text. Subclasses
 * supply the proxy system properties and any per-connection settings through setProxyProperties
 * and setConnectionStuff. Both fetch paths call setProxyProperties before opening a connection.
 * Page fetches also pass the URL through rewriteUrl and getHtmlWithRetries, which makes a single
 * attempt in this class. The static doPost flag makes page fetches write a request body before
 * reading.
 */
package garrara.auctionsieve;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public abstract class Proxy {
    /**
     * Shared by every Proxy instance; when true, getHtml writes output to the connection before
     * reading it.
     */
    public static boolean doPost = false;

    public File getRawFile(String urlString, String fileName, ProgressListener progressListener) throws IOException {
        setProxyProperties();

        URL url = new URL(urlString);
        URLConnection urlc = url.openConnection();

        setConnectionStuff(urlc);

        // Opened before the file, so a failed connection leaves no file open or emptied.
        BufferedInputStream bis = new BufferedInputStream(urlc.getInputStream());

        File file = new File(fileName);

        // FileOutputStream creates the named file or truncates an existing one.
        BufferedOutputStream bos = new BufferedOutputStream(new DataOutputStream(new FileOutputStream(file)));

        try {
            int i, bytesRead = 0;
            byte[] buff = new byte[8192];
            while ((i = bis.read(buff)) != -1) {
                bos.write(buff, 0, i);
                bytesRead += i;
                // The listener gets the running total rather than each chunk size, e.g. 8192 and
                // then 16384 after two full reads.
                progressListener.update(bytesRead);
            }
            bos.flush();
        } finally {
            bos.close();
            bis.close();
        }

        return file;
    }

    public String getRawHtml(String url) throws IOException {
        setProxyProperties();

        return getHtmlWithRetries(rewriteUrl(url));
    }

    public abstract void setProxyProperties();

    /**
     * Returns the URL unchanged by default; subclasses may return a different address.
     */
    public String rewriteUrl(String url) {
        return url;
    }

    protected String getHtmlWithRetries(String url) throws IOException {
        // Makes one fetch here; subclasses may override this to retry.
        StringBuffer stringBuffer = new StringBuffer();
        getHtml(url, stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Hook for subclasses to adjust each connection before use; empty here.
     */
    protected void setConnectionStuff(URLConnection urlc) throws IOException {
    }

    private void getHtml(String url, StringBuffer stringBuffer) throws IOException {
        URL pageUrl = new URL(url);
        URLConnection urlc = pageUrl.openConnection();

        setConnectionStuff(urlc);
        // When useJavascript is set, a fixed Cookie header is added to the request.
        if (ProxyManager.instance().useJavascript) {
            urlc.setRequestProperty("Cookie", "ebay=%5Ejs%3D1%5Ecompare-items%3D%7Edomain%3D.ebay.com%7E%5Ed%3Djs%2F1%5E");
        }

        if (doPost) {
            urlc.setDoInput(true);
            urlc.setDoOutput(true);
            urlc.setUseCaches(false);
            // The body is the text "POST " followed by the URL, and its character length is sent
            // as a CONTENT_LENGTH request property.
            String postData = "POST " + url;
            urlc.setRequestProperty("CONTENT_LENGTH", "" + postData.length());
            OutputStream out = urlc.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(out);
            writer.write(postData);
            writer.flush();
            writer.close();
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));

        try {
            String inputLine;
            // readLine drops line terminators, so each line gets "\n" appended; the text therefore
            // always ends in "\n" unless the page is empty.
            while ((inputLine = in.readLine()) != null) {
                stringBuffer.append(inputLine);
                stringBuffer.append("\n");
            }
        } finally {
            in.close();
        }
    }
}
