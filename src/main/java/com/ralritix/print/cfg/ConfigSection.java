/*
 * Reads one named section of an INI-style file into a name-to-value map, which the two getters
 * then query. The constructor parses once. If the file cannot be opened, the error is logged and
 * the map stays empty, so lookups return null and the count is zero.
 */
package com.ralritix.print.cfg;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigSection
{
  // data members
  private Map<String,String> mSettings = new HashMap<String,String>();
  // static data
  private static final String TAG = ConfigSection.class.getSimpleName();


  ////////////////////////////////////////////////////////////////////////////////


  private void load(String cfgFile, String sectionName)
      throws IOException
  {
    Scanner scanner = new Scanner(new FileInputStream(cfgFile));    
    String l;
    String fullSectName = "[" + sectionName + "]";
    boolean foundIt = false;
    // The greedy first group splits at the last '=', so "a=b=c" gives name "a=b" and value "c";
    // spaces around '=' are kept in both parts.
    Pattern patValue = Pattern.compile("(.+)=(.+)\\s*");
    try {
      while (true) {
        l = scanner.nextLine();
        // Blank lines and lines starting with '#' are skipped before header detection.
        if ( (l.length() == 0) || ('#' == l.charAt(0)) ) {
          continue;
        }
        if ( l.charAt(0) == '[' ) {
          // next section reached after ours, so we are done
          if ( foundIt ) break;
          // Headers compare exactly, so a trailing space or different case means the section is
          // not found.
          foundIt = l.equals(fullSectName);
          if ( foundIt ) Log.d(TAG, "load : found section " + fullSectName);
          continue;
        }
        if ( ! foundIt ) {
          continue;
        }
        Matcher m = patValue.matcher(l);
        if ( m.matches() ) {
          mSettings.put(m.group(1), m.group(2) );
        }
      }
    } catch ( NoSuchElementException nsee ) {
    }
    scanner.close();
  }


  public String getParameter(String name) {
    return mSettings.get(name);
  }

  
  public int getParCount() {
    return mSettings.size();
  }
  
  
  public ConfigSection(String cfgFile, String section) {
    try {
      load(cfgFile, section);
    } catch (IOException ioe) {
      Log.d(TAG, "load : ERROR with file " + cfgFile);
      return;
    }
  }

}
