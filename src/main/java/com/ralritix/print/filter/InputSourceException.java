package com.ralritix.print.filter;

/**
 * Checked exception signalling an input a conversion cannot use.
 */
public class InputSourceException extends Exception
{
  private static final long serialVersionUID = 1L;

  
  public InputSourceException(String msg)
  {
    super(msg);
  }
}
