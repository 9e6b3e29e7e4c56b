/*
 * Parses a server configuration file into five maps, one per recognized section header, and
 * exposes one getter per section. The constructor runs the parse once. A header that is not one of
 * the five leaves the current target unchanged, so its lines go to the previously selected
 * section. Lines before any known header are dropped.
 */
package com.ralritix.print.cfg;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerInfo {

  private static final String DocSection = "[DocConvert]";
  private static final String ImgSection = "[ImageRender]";
  private static final String PdfSection = "[PdfRender]";
  private static final String ResSection = "[ResProvider]";
  private static final String UrlSection = "[UrlConvert]";
  private static final String TAG = ServerInfo.class.getSimpleName();


  // data member
  private Map<String, String> mDocConvConfig = new HashMap<String, String>();
  private Map<String, String> mUrlConvConfig = new HashMap<String, String>();
  private Map<String, String> mResProvConfig = new HashMap<String, String>();
  private Map<String, String> mPdfRenderConfig = new HashMap<String, String>();
  private Map<String, String> mImgRenderConfig = new HashMap<String, String>();


  //////////////////////////////////////////////////////////////////////////////////


  private void load(String cfgFile) throws IOException
  {
    Scanner scanner = new Scanner(new FileInputStream(cfgFile));

    String l;
    // Values must be double-quoted and the quotes are stripped: name="abc" stores abc under name.
    // An unquoted value does not match and is ignored.
    Pattern patValue = Pattern.compile("(.+)=\"(.+)\"\\s*");
    // Stays null until a known header is seen; afterwards it points at the map that receives
    // pairs.
    Map<String, String> curr = null;

    try
    {
      while (true)
      {
        l = scanner.nextLine();
        // Blank lines and '#' comments are skipped before any header test.
        if ((l.length() == 0) || ('#' == l.charAt(0))) {
          continue;
        }

        // is it a section header?
        if (l.equals("[DocConvert]")) {
          curr = mDocConvConfig;
          continue;
        }

        // Header tests use exact string equality, so surrounding whitespace prevents a match.
        if (l.equals("[UrlConvert]")) {
          curr = mUrlConvConfig;
          continue;
        }

        if (l.equals("[PdfRender]")) {
          curr = mPdfRenderConfig;
          continue;
        }

        if (l.equals("[ImageRender]")) {
          curr = mImgRenderConfig;
          continue;
        }

        if (l.equals("[ResProvider]")) {
          curr = mResProvConfig;
          continue;
        }

        // try parsing the line; values before any known section are ignored
        Matcher m = patValue.matcher(l);
        if (curr != null && m.matches()) {
          // A repeated name in the same section replaces the earlier value.
          curr.put(m.group(1), m.group(2));
        }

      }
    } catch (NoSuchElementException nsee) {
      // end of file reached..
    }

    scanner.close();
  }


  /**
   * @param name
   * @return the parameter value, if it is found, else <def>.
   */
  public String getDocConvParameter(String name, String def)
  {
    String res;

    // The default is returned only for names absent from the section. A present name always yields
    // its stored value.
    if (mDocConvConfig.containsKey(name)) {
      res = mDocConvConfig.get(name);
    } else {
      res = def;
    }

    return res;
  }


  /**
   * @param name
   * @return the parameter value or null if it was not found
   */
  public String getUrlConvParameter(String name)
  {
    // Returns null when the name is absent, as the other section getters do.
    return mUrlConvConfig.get(name);
  }


  public String getPdfRenderParameter(String name)
  {
    return mPdfRenderConfig.get(name);
  }


  public String getImgRenderParameter(String name)
  {
    return mImgRenderConfig.get(name);
  }


  public String getResProvParameter(String name)
  {
    return mResProvConfig.get(name);
  }


  ///////////////////////////////////////////////////////////////////////////////


  public ServerInfo(String cfgFile)
  {
    // A failed open prints the stack trace and leaves all maps empty, so the getters return null
    // or the default.
    try {
      load(cfgFile);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

}
