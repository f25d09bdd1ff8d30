/*
 * A plain mutable holder that WebClient fills field by field; after fetchWithHeaders, content is
 * never null, only empty when no body was read.
 */
package app.ui;

/**
 * What WebClient got back for one request: status, the id the caller passed, the body as text,
 * the status message of a non-2xx answer, and the parts of the Content-Type header.
 */
public class WebResponse
{
  public int responseCode;
  public int requestId;
  public StringBuilder content;
  public String errorMessage;
  public String mimeType;
  public String encoding;
}
