/*
 * Wraps either a file path or an already-open stream as an InputSource. The constructor chosen
 * decides which getter returns a value; the other returns null.
 */
package com.ralritix.print.filter;

import java.io.InputStream;

public class DataInputSource implements InputSource
{
  InputStream mInData;
  String mFilename;

  ///////////////////////////////////////////////////////////////////////////////////


  public int init() {
    // Needs no setup, so it always reports success (0).
    return 0;
  }


  public void close() {
  }


  public int getPageCount()
  {
    // not implemented
    return -1;
  }


  public DataInputSource(String filename)
  {
    mFilename = filename;
    mInData = null;
  }


  public DataInputSource(InputStream inData)
  {
    mInData = inData;
    mFilename = null;
  }


  public String getPath() {
    return mFilename;
  }


  public InputStream getInputStream() {
    return mInData;
  }

}
