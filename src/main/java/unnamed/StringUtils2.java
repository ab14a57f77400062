/*
 * trimOrEmpty maps null, blank text, "null" and "NULL" to "" and trims anything else. Its "null"
 * checks use the untrimmed text, so " null " comes back as "null".
 */
package unnamed;

public class StringUtils2
{
  public static boolean isBlank(String value)
  {
    return "".equals(trimOrEmpty(value));
  }

  public static String trimOrEmpty(String str)
  {
    if (str == null)
      return "";
    if ("".equals(str.trim()))
      return "";
    if ("null".equals(str))
      return "";
    if ("NULL".equals(str))
      return "";
    return str.trim();
  }
}
