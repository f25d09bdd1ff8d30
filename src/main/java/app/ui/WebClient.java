/*
 * Every request goes through open, which applies the server override and refuses to start on an
 * interrupted thread. fetch and fetchWithHeaders then read the whole body into a WebResponse,
 * while send writes a form body and only checks the status. Each call opens its own connection and
 * disconnects it in finally, so calls share no state.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client: GET of the dictionary web service and its config, POST of crash and bug
 * reports. When the system property "wellefen.server" is set (e.g. "http://127.0.0.1:8080"), URLs
 * of the app's own hosts are sent there instead, path and query kept.
 */
public class WebClient
{
  /**
   * The only prefixes open redirects to the override server.
   */
  private static final String[] HOSTS = {"https://thesaurus.example", "https://crash-reports.example"};

  private static HttpURLConnection open (String url) throws IOException
  {
    String server = System.getProperty ("wellefen.server");
    // A host matches only when it is followed by '/', '?' or nothing, so a longer host name
    // sharing the prefix is left alone; the host is replaced and the rest kept, so host + "/x?y"
    // becomes server + "/x?y".
    if (server != null)
      for (String host : HOSTS)
        if (url.startsWith (host + "/") || url.startsWith (host + "?") || url.equals (host))
          url = server + url.substring (host.length ());
    // Checked before any connection object exists, so a cancelled lookup fails with
    // InterruptedIOException and opens nothing.
    if (Thread.currentThread ().isInterrupted ())
      throw new InterruptedIOException ("interrupted");
    return (HttpURLConnection) new URL (url).openConnection ();
  }

  public WebResponse fetch (String url, int requestId) throws IOException
  {
    return fetchWithHeaders (url, requestId, null);
  }

  /** GET; header is a {name, value} pair or null. The body of error answers is read as well. */
  public WebResponse fetchWithHeaders (String url, int requestId, String[] header) throws IOException
  {
    HttpURLConnection conn = open (url);
    try
    {
      if (header != null)
        conn.setRequestProperty (header[0], header[1]);
      WebResponse resp = new WebResponse ();
      resp.requestId = requestId;
      // getResponseCode sends the request; 404 gives 404/100 = 4, so errorMessage is set for every
      // status outside 200..299.
      resp.responseCode = conn.getResponseCode ();
      if (resp.responseCode / 100 != 2)
        resp.errorMessage = conn.getResponseMessage ();
      // "text/html; charset=utf-8" gives mimeType "text/html" and encoding "utf-8"
      String type = conn.getContentType ();
      String[] parts = (type != null ? type : "application/octet-stream").split (";");
      resp.mimeType = parts[0].trim ().toLowerCase ();
      // substring(8) skips the 8 characters of "charset=" and quotes are removed, so
      // charset="UTF-8" gives UTF-8; if several charset parts appear, the last one wins.
      for (int i = 1; i < parts.length; i++)
        if (parts[i].trim ().toLowerCase ().startsWith ("charset="))
          resp.encoding = parts[i].trim ().substring (8).replace ("\"", "");
      Charset charset = resp.encoding != null ? Charset.forName (resp.encoding) : StandardCharsets.UTF_8;
      // 3xx answers are read from the normal stream; for 4xx and 5xx the error stream can be null,
      // and content then stays empty.
      InputStream in = resp.responseCode >= 400 ? conn.getErrorStream () : conn.getInputStream ();
      resp.content = new StringBuilder ();
      if (in != null)
        try (Reader reader = new InputStreamReader (in, charset))
        {
          char[] buf = new char[8192];
          int n;
          while ((n = reader.read (buf)) != -1)
          {
            // a newer lookup interrupts this thread: stop reading at once
            if (Thread.currentThread ().isInterrupted ())
              throw new InterruptedIOException ("interrupted");
            resp.content.append (buf, 0, n);
          }
        }
      return resp;
    }
    finally
    {
      conn.disconnect ();
    }
  }

  /** POST of the params as application/x-www-form-urlencoded (UTF-8); fails on a non-2xx answer. */
  public void send (String url, HashMap<String, String> params) throws IOException
  {
    StringBuilder form = new StringBuilder ();
    // Pairs follow HashMap iteration order, which is unspecified; each key and value is
    // percent-encoded as UTF-8.
    for (Map.Entry<String, String> e : params.entrySet ())
    {
      if (form.length () > 0)
        form.append ('&');
      form.append (URLEncoder.encode (e.getKey (), "UTF-8")).append ('=').append (URLEncoder.encode (e.getValue (), "UTF-8"));
    }
    byte[] body = form.toString ().getBytes (StandardCharsets.UTF_8);
    HttpURLConnection conn = open (url);
    try
    {
      conn.setRequestMethod ("POST");
      conn.setDoOutput (true);
      conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      // The body is built before connecting so its length is known; fixed-length mode sends it
      // with a Content-Length header instead of buffering it.
      conn.setFixedLengthStreamingMode (body.length);
      try (OutputStream out = conn.getOutputStream ())
      {
        out.write (body);
      }
      int code = conn.getResponseCode ();
      if (code / 100 != 2)
        throw new IOException ("HTTP " + code + " " + conn.getResponseMessage ());
    }
    finally
    {
      conn.disconnect ();
    }
  }
}
