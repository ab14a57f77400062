/*
 * Builds and sends a multipart/form-data POST over a URLConnection, writing each part straight to
 * the connection's output stream as it is added. The constructors set the Content-Type with a
 * random boundary. The add methods write the boundary, the part headers and the body, and finish
 * writes the closing boundary, closes the output and returns the response stream. Cookies must be
 * added before the first part is written, because openOutput sends the Cookie header once, just
 * before it opens the output stream. The post methods chain adds and finish for one request, and
 * the static postUrl methods do the same on a fresh instance each time.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MultipartRequest {
  /**
   * One generator is shared by every instance to build boundary tokens.
   */
  private static Random random = new Random();
  OutputStream output = null;
  /**
   * A raw map whose keys and values are turned into text by toString and string concatenation when
   * the header is built.
   */
  Map cookies = new HashMap();
  /**
   * Dashes plus three base-36 tokens. A negative nextLong gives a token with a leading '-', for
   * example -35 becomes "-z".
   */
  String boundary = "---------------------------"+randomToken() +randomToken()+ randomToken();
  URLConnection connection;

  public MultipartRequest(URL url) throws IOException {

    this(url.openConnection());
  }

  public MultipartRequest(String url) throws IOException {

    this(new URL(url));
  }

  public MultipartRequest(URLConnection connection) throws IOException {

    this.connection = connection;

    // Output must be enabled before the stream is requested in openOutput, or no body can be
    // written.
    connection.setDoOutput(true);


     connection.setRequestProperty("Content-Type",
                         "multipart/form-data; boundary=" + boundary);
  }

  protected void openOutput() throws IOException {

    // Output is opened lazily on the first write. Cookies are set just before it opens, because
    // getOutputStream connects and request properties can no longer be changed after that.
    if (output == null) {
      writeCookies();
      output = connection.getOutputStream();
    }
  }

  protected void writeChar(char value) throws IOException {

    openOutput();
    // OutputStream.write(int) sends only the low eight bits, which is enough for the ASCII quote
    // characters passed here.
    output.write(value);
  }

  protected void writeString(String value) throws IOException {

    openOutput();
    // getBytes() uses the platform default charset, so non-ASCII field names, file names and
    // values are encoded with it.
    output.write(value.getBytes());
  }

  protected void writeNewline() throws IOException {

    openOutput();
    // Multipart framing uses CRLF line ends.
    writeString("\r\n");
  }

  protected void writeLine(String value) throws IOException {

    openOutput();
    writeString(value);
    writeNewline();
  }

  protected static String randomToken() {

    // Radix 36 uses the digits 0-9 and the letters a-z.
    return Long.toString(random.nextLong(), 36);
  }

  /**
   * A delimiter line is "--" followed by the boundary, while the Content-Type header carries the
   * boundary without the two leading dashes.
   */
  private void writeBoundary() throws IOException {
    writeString("--");
    writeString(boundary);
  }

  private void writeCookies() {

    StringBuffer buffer = new StringBuffer();

    for (Iterator i = cookies.entrySet().iterator(); i.hasNext();) {

      Map.Entry entry = (Map.Entry)i.next();

      // For example, a map with a=1 and b=2 gives "a=1; b=2", in the map's iteration order.
      buffer.append(entry.getKey().toString() +
                    "=" +
                    entry.getValue());
      if (i.hasNext()) {
        buffer.append("; ");
      }
    }

    // No Cookie header is set when no cookies were added.
    if (buffer.length() > 0) {
      connection.setRequestProperty("Cookie", buffer.toString());
    }
  }

  public void addCookie(String name, String value) throws IOException {
    cookies.put(name, value);
  }

  public void addCookies(Map map) throws IOException {

    if (map != null) {
      cookies.putAll(map);
    }
  }

  public void addCookiePairs(String[] pairs) throws IOException {

    if (pairs != null) {
      // Reads name and value two at a time. In an odd-length array the last name has no value and
      // is ignored, so {"a","1","b"} adds only a=1.
      for (int i = 0; i < pairs.length - 1; i += 2) {
        addCookie(pairs[i], pairs[i + 1]);
      }
    }
  }

  private void writeFieldHeader(String field) throws IOException {

    // The newline ends the boundary line before the part header starts.
    writeNewline();
    writeString("Content-Disposition: form-data; name=\"");
    writeString(field);
    writeChar('"');
  }

  /**
   * For field x and value 1 this writes "--B", CRLF, Content-Disposition with name="x", a blank
   * line, then "1" and CRLF, where B is the boundary.
   */
  public void addField(String field, String value) throws IOException {

    writeBoundary();

    writeFieldHeader(field);
    writeNewline();
    writeNewline();

    writeLine(value);
  }

  private static void copyStream(InputStream input,
                                OutputStream output) throws IOException {

    // Copies in 500000-byte chunks until read returns -1, holding the input stream's monitor for
    // the whole copy.
    byte[] buffer = new byte[500000];
    int total = 0;
    int bytes;
    synchronized(input) {
      while ((bytes = input.read(buffer, 0, buffer.length)) >= 0) {
        output.write(buffer, 0, bytes);
        total += bytes;
      }
    }
    output.flush();
  }

  /**
   * Writes the boundary, a Content-Disposition header with the file name, a Content-Type line and
   * a blank line, then the raw bytes and a trailing CRLF. The input stream is not closed here.
   */
  public void addFileField(String field, String name,
                           InputStream input) throws IOException {

    writeBoundary();

    writeFieldHeader(field);

    writeString("; filename=\"");
    writeString(name);
    writeChar('"');
    writeNewline();

    writeString("Content-Type: ");

    // The type is guessed from the name's extension, with application/octet-stream when no guess
    // is found.
    String type =
      URLConnection.guessContentTypeFromName(name);

    if (type == null) {
      type = "application/octet-stream";
    }

    writeLine(type);
    writeNewline();

    // Writes directly to output, which is already open because the header writes above called
    // openOutput.
    copyStream(input, output);

    writeNewline();
  }

  public void addFile(String field, File file) throws IOException {
    // The full path from getPath is sent as the filename, exactly as the File was built.
    addFileField(field, file.getPath(), new FileInputStream(file));
  }

  public void addValue(String field, Object value) throws IOException {
    // File values become file parts and anything else becomes a text field through toString, so a
    // null value throws NullPointerException.
    if (value instanceof File) {
      addFile(field, (File)value);
    }
    else {
      addField(field, value.toString());
    }
  }

  public void addFields(Map map) throws IOException {
    if (map != null) {
      Set entrySet = map.entrySet();

      for (Iterator i = entrySet.iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        addValue(entry.getKey().toString(), entry.getValue());
      }
    }
  }

  public void addValuePairs(Object[] values) throws IOException {

    if (values != null) {
      // Same pairing as addCookiePairs: a trailing unpaired name is ignored, and each name is
      // turned into text with toString.
      for (int i = 0; i < values.length - 1; i += 2) {
        addValue(values[i].toString(), values[i + 1]);
      }
    }
  }

  /**
   * At least one part must be written first, because output stays null until the first write opens
   * it.
   */
  public InputStream finish() throws IOException {

    writeBoundary();
    // Together with writeBoundary this produces the closing delimiter "--" + boundary + "--" and a
    // CRLF.
    writeLine("--");

    output.close();

    // The request completes here, and the caller reads the server's reply from the returned
    // stream.
    return connection.getInputStream();
  }

  public InputStream postMap(Map fields) throws IOException {
    addFields(fields);
    return finish();
  }

  public InputStream postPairs(Object[] values) throws IOException {
    addValuePairs(values);
    return finish();
  }

  public InputStream postMaps(Map cookies, Map fields) throws IOException {
    addCookies(cookies);
    addFields(fields);
    return finish();
  }

  public InputStream postArrays(String[] cookies,
                               Object[] fields) throws IOException {
    addCookiePairs(cookies);
    addValuePairs(fields);
    return finish();
  }

  public InputStream postField(String name1, Object value1) throws IOException {

    addValue(name1, value1);
    return finish();
  }

  public InputStream postTwo(String name1, Object value1,
                             String name2, Object value2) throws IOException {
    addValue(name1, value1);
    // Each longer post method adds its first pair and passes the rest down, so the parts go out in
    // argument order and postField writes the last one and finishes.
    return postField(name2, value2);
  }

  public InputStream postThree(String name1, Object value1,
                               String name2, Object value2,
                               String name3, Object value3) throws IOException {
    addValue(name1, value1);
    return postTwo(name2, value2, name3, value3);
  }

  public InputStream postFour(String name1, Object value1,
                              String name2, Object value2,
                              String name3, Object value3,
                              String name4, Object value4) throws IOException {
    addValue(name1, value1);
    return postThree(name2, value2, name3, value3, name4, value4);
  }

  public static InputStream postUrlMap(URL url, Map fields) throws IOException {
    // Each static helper uses a new instance, so one call sends exactly one request.
    return new MultipartRequest(url).postMap(fields);
  }

  public static InputStream postUrlPairs(URL url,
                                         Object[] values) throws IOException {
    return new MultipartRequest(url).postPairs(values);
  }

  public static InputStream postUrlMaps(URL url,
                                        Map cookies,
                                        Map fields) throws IOException {
    return new MultipartRequest(url).postMaps(cookies, fields);
  }

  public static InputStream postUrlArrays(URL url,
                                         String[] cookies,
                                         Object[] fields) throws IOException {
    return new MultipartRequest(url).postArrays(cookies, fields);
  }

  public static InputStream
    postUrlField(URL url, String name, Object value) throws IOException {

    return new MultipartRequest(url).postField(name, value);
  }

  public static InputStream
    postUrlTwo(URL url,
               String name1, Object value1,
               String name2, Object value2) throws IOException {
    return new MultipartRequest(url).postTwo(name1, value1,
                                             name2, value2);
  }

  public static InputStream
    postUrlThree(URL url,
                 String name1, Object value1,
                 String name2, Object value2,
                 String name3, Object value3) throws IOException {
    return new MultipartRequest(url).postThree(name1, value1,
                                               name2, value2,
                                               name3, value3);
  }

  public static InputStream
    postUrlFour(URL url,
                String name1, Object value1,
                String name2, Object value2,
                String name3, Object value3,
                String name4, Object value4)  throws IOException {
    return new MultipartRequest(url).postFour(name1, value1,
                                              name2, value2,
                                              name3, value3,
                                              name4, value4);
  }
}
