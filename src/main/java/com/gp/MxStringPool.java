/*
 * Holds a fixed table of messages read from pool.txt into one Properties object when the class is
 * initialized. A missing or unreadable file turns into a RuntimeException from the constructor, so
 * the class cannot initialize. The lookups log a missing key to standard output and return null;
 * one form also substitutes "$n" placeholders.
 */
package com.gp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MxStringPool {
  private static final String name = "pool.txt";
  /**
   * Eager singleton, so pool.txt is read during class initialization.
   */
  private static final MxStringPool anInst = new MxStringPool();
  private final Properties pool = new Properties();

  private MxStringPool(){
    try {
      init();
    } catch (IOException e) {
      throw new RuntimeException("Cannot load string pool: " + e.toString());
    }
  }

  private void init() throws IOException {
    InputStream appProp = MxStringPool.class.getResourceAsStream(name);
    if(appProp == null)
      throw new RuntimeException("Cannot load string pool");
    pool.load(appProp);
    appProp.close();
  }

  public static String getString(String key){
    String val = anInst.pool.getProperty(key);
    if(val == null)
      System.out.println("Cannot locate " + key);
    return val;
  }

  /* "$n" (a single digit, "$" alone meaning 0) is replaced by insert[n] */
  public static String getString(String key, String[] insert){
    String val = anInst.pool.getProperty(key);
    if(val == null){
      System.out.println("Cannot locate " + key);
      return val;
    }
    StringBuffer resBuf = new StringBuffer();
    for(int i = 0; i < val.length(); i++){
      int insertNum = 0;
      if(val.charAt(i) == '$'){
        // The character after '$' is always consumed, even when it is not a digit. For example,
        // "$x" yields insert[0] with the x dropped.
        i++;
        if(i != val.length() && Character.isDigit(val.charAt(i)))
          insertNum = val.charAt(i) - '0';
        // Example: "Hi $1!" with {"a","b"} gives "Hi b!". An index past the end of insert yields
        // an empty string.
        resBuf.append(insertNum < insert.length ? insert[insertNum] : "");
      }else
        resBuf.append(val.charAt(i));
    }
    return resBuf.toString();
  }

  public  static String getString(String key, String insert0){
    return getString(key, new String[]{insert0});
  }
}
