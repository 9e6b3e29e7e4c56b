package com.ralritix.print.filter;

/**
 * A null getPath marks a source without a file, which JniPrintFileFilter cannot use.
 */
public interface InputSource
{
  /**
   * init the input source
   * @return 0 : ok; != 0 : error
   */
  int init();

  /**
   * close the input source
   */
  void close();

  /** optional to provide a file name (for file sources only) */
  String getPath();
  
  /** optional feature
   * @return the page count
   */
  int getPageCount();
}
