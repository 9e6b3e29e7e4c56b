package com.ralritix.print.filter;

public class OutputSourceException extends Exception
{
  private static final long serialVersionUID = 1L;

  
  /**
   * Checked exception signalling a destination a conversion cannot write.
   */
  public OutputSourceException(String msg)
  {
    super(msg);
  }
}
