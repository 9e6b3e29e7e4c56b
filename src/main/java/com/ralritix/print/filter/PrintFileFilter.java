package com.ralritix.print.filter;

import java.io.IOException;
import java.util.Map;

/**
 * Interface to define the conversion of image files and pdf files 
 *
 */
public interface PrintFileFilter 
{
  /** The operation was successful. */
  public static final int STATUS_OK = 1;



  /**
   * Converts the PDF given as InputSource and
   * writes the result to the given output
   * @param inData          - where to read the pdf from
   * @param outData         - where to write the converted data to
   * @param options         - a map of options, which is specific to the 
   *                          conversion script to be applied.
   * @param listener        - for callbacks
   * @throws IOException 
   */
  public int convertPdf(InputSource inData, DataOutputSink outData, 
      Map<String, String> options, JniInterface.PrintFileListener listener) 
          throws InputSourceException, OutputSourceException, IOException;



  /**
   * Converts the image given as InputSource and
   * writes the result to the given output
   * 
   * @param inData          - where to read the image from
   * @param outData         - where to write the converted data to
   * @param options         - a map of options, which is specific to the 
   *                          conversion to be applied.
   * @param listener        - for callbacks
   */
  public int convertImage(InputSource inData, DataOutputSink outData, 
      Map<String, String> options, JniInterface.PrintFileListener listener) 
          throws InputSourceException, OutputSourceException, IOException;

  
  /** 
   * asks the number of pages in a PDF document
   *
   * @param inData          - where to read the pdf from
   * @throws IOException 
   */
  public int getPdfPageCount(InputSource inData) 
    throws InputSourceException, IOException;

  
  /**
   * Cancels the current conversion job, if any
   */
  public boolean cancelJob();

}
