package com.ralritix.print.cfg;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps printer model names to option sets. Each [header] is a regex. mPatterns and mValues are
 * parallel lists, with one index per section.
 */
public class ModelLookup
{
  // members
  private List<Pattern> mPatterns = new ArrayList<Pattern>();
  private List<Map<String, String>> mValues = new ArrayList<Map<String, String>>();
  // static data
  private static final String TAG = ModelLookup.class.getSimpleName();


  ////////////////////////////////////////////////////////////////////////////////


  /**
   * load the model lookup configuration file
   * @param cfgFile - path and filename of the configuration file
   * @throws IOException
   */
  private void load(String cfgFile)
      throws IOException
  {
    Scanner scanner = new Scanner(new FileInputStream(cfgFile));
    String l;
    Pattern patTitle = Pattern.compile("\\[(.+)\\]\\s*");
    Pattern patValue = Pattern.compile("(.+)=(.+)\\s*");
    int idx = -1;
    try {
      while (true) {
        l = scanner.nextLine();
        if ( (l.length() == 0) || ('#' == l.charAt(0)) ) {
          continue;
        }
        // is it a section header?
        Matcher m = patTitle.matcher(l);
        if (m.matches()) {
          idx++;
          // The header text is compiled as a regex. One that is not valid throws
          // PatternSyntaxException out of the constructor.
          Pattern p = Pattern.compile(m.group(1).trim());
          mPatterns.add(p);
          mValues.add(new HashMap<String, String>());
          continue;
        }
        // must be 'name=value' pair...
        if ( idx >= 0 ) {
          Matcher valueMatcher = patValue.matcher(l);
          if (valueMatcher.matches()) {
            Map<String, String> values = mValues.get(idx);
            values.put(valueMatcher.group(1), valueMatcher.group(2));
          }
        }
      }
    } catch (NoSuchElementException nsee) {
      // end of file reached..
    }
    scanner.close();
  }


  /**
   * look up an option to a printer type/name (passed printer is matched against patterns)
   * @param model - printer make and model name
   * @param optionName - option we're looking for, e.g. DataType
   * @return option value of the matching pattern, or null if no match.
   */
  private String getOption(String model, String optionName)
  {
    int n = 0;
    // Sections are tried in file order, and the first match wins.
    for (Pattern p : mPatterns) {
      // The plain text is compared first, so a model name containing regex characters such as "("
      // still finds a header written literally.
      if (p.pattern().equals(model)) {
        return mValues.get(n).get(optionName);
      }
      // matches() needs the whole model string to match, not just a part of it.
      Matcher m = p.matcher(model);
      if (m.matches()) {
        Log.d(TAG, "check: matching pattern " + p.pattern());
        return mValues.get(n).get(optionName);
      }
      n++;
    }
    return null;
  }


  /**
   * count the options of the first pattern matching the printer
   * @param model - printer make and model name to lookup
   * @return the number of options of the matching pattern, or 0 if no pattern matches
   */
  public int getOptionCount(String model)
  {
    int n = 0;
    for (Pattern p : mPatterns) {
      if (p.pattern().equals(model)) {
        return     mValues.get(n).size();
      }
      Matcher m = p.matcher(model);
      if (m.matches()) {
        return mValues.get(n).size();
      }
      n++;
    }
    Log.d(TAG, "modelLookup - getOptionCount : Didn't find printer " + model);
    return 0;
  }


  /**
   * for collecting and passing the model options, max item count is a precaution
   * @param model - printer make and model name to lookup
   * @param outArray - will contain key/value pair sequentially
   * @param size - the size of the outArray
   * @return the number of strings (keys and values) put into the outArray
   */
  public int copyOptions(String model, String[] outArray, int size)
  {
    // Each option takes two slots, key then value, in map iteration order. Room is checked only
    // before each pair, so size should be even: 3 options with size 4 return 4.
    int ret = 0;
    int n = 0;
    for (Pattern p : mPatterns) {
      if (p.pattern().equals(model)) {
        Map<String, String> values = mValues.get(n);
        for (Map.Entry<String, String> entry : values.entrySet()) {
          if ( ret < size ) {
            outArray[ret++] = entry.getKey();
            outArray[ret++] = entry.getValue();
          } else {
            // no more room in output array
            return ret;
          }
        }
        return ret;
      }
      Matcher m = p.matcher(model);
      if ( m.matches() ) {
        Log.d(TAG, "check: matching pattern " + p.pattern());
        Map<String, String> values = mValues.get(n);
        for (Map.Entry<String, String> entry : values.entrySet()) {
          if ( ret < size ) {
            outArray[ret++] = entry.getKey();
            outArray[ret++] = entry.getValue();
          } else {
            // no more room in output array
            return ret;
          }
        }
        return ret;
      }
      n++;
    }
    // Returns 0 when no pattern matches.
    return ret;
  }


  ////////////////////////////////////////////////////////////////////////////////


  public ModelLookup(String cfgFile) {
    try {
      // An unreadable file leaves both lists empty, so every lookup gives null or 0.
      load(cfgFile);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }


  /**
   * look up the DataType
   * @param MakeAndModel - printer make and model to lookup
   * @return matched datatype string, or null if nothing matches.
   */
  public String getDataType(String MakeAndModel)
  {
    return getOption(MakeAndModel, "DataType");
  }

}
