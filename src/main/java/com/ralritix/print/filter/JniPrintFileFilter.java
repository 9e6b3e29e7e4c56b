/*
 * Implements PrintFileFilter by handing image and PDF jobs to the native conversion library
 * through the JniInterface singleton. Each conversion first validates the job: the options must
 * name a script, the input must be a file path, and the output must be a socket or file name. It
 * then flattens the option map into an alternating key/value array, registers the listener and
 * calls the native socket routine. loadLibrary must run before any native call. Progress and
 * errors return through the listener held by the shared JniInterface.
 */
package com.ralritix.print.filter;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public class JniPrintFileFilter implements PrintFileFilter
{
  /**
   * Static, so the load is attempted once per process however many filters exist. It is set before
   * loading, so a load that throws is not retried.
   */
  private static boolean mInitialized = false;
  private static final String LOG_TAG = JniPrintFileFilter.class.getSimpleName();
  JniInterface mNativeLand;
  JniInterface.PrintFileListener mListener;
  
  
  /////////////////////////////////////////////////////////////////////////////////////


  private static class InputOutput
  {
      String script;
      String inFilename;
      String outFilename;
            
      /**
       * Null when the sink gave a file name; the conversion methods test it.
       */
      Socket   outSocket;

      InputOutput(String script, String inFile, String outFile)
      {
          this.script      = script;
          this.inFilename  = inFile;
          this.outFilename = outFile;
      }
      
      InputOutput(String script, String inFile, Socket sock)
      {
          this.script      = script;
          this.inFilename  = inFile;
          this.outSocket   = sock;
      }
  }


  public static void loadLibrary(Context ctx)
  {
    if (!mInitialized) 
    {
      mInitialized = true;
      
      // On devices reporting this feature nothing is loaded, so any later native call throws
      // UnsatisfiedLinkError.
      if (!ctx.getPackageManager ().hasSystemFeature("com.google.android.tv")) 
      {
        Log.d(LOG_TAG, "Loading library libprn.so");
        JniInterface.load();
      }
    
    }
  }

  
  String[] convertOptions(Map<String, String> options) 
  {
    // Two slots per entry: {Script=a, Copies=2} becomes [Script, a, Copies, 2], in the map's
    // iteration order.
    String[] params = new String[options.size()*2];
    int i = 0;
    
    for (Iterator<Map.Entry<String, String>> iter = options.entrySet().iterator(); iter.hasNext(); ) {

      Map.Entry<String, String> itm = iter.next();

      params[i++] = itm.getKey();
      params[i++] = itm.getValue();

      Log.d(LOG_TAG, "   " +itm.getKey() + "=" + itm.getValue());
    }
    return params;
  }
  
      
  public int convertImage(InputSource inData, DataOutputSink outData, Map<String, String> options, JniInterface.PrintFileListener listener)
        throws InputSourceException, OutputSourceException, IOException
  {
    mListener=listener;
    // Throws before any native call when the script option, the input path or every output kind is
    // missing.
    InputOutput inOut = validateJob(inData, outData, options);
    String inFile = inOut.inFilename;
    Log.d(LOG_TAG, "convertImage: " + inFile);

    // map to options
    String[] params = convertOptions(options);
    // A sink with only a file name passes validation but is rejected here, so only socket output
    // is converted.
    if (inOut.outSocket == null) throw new OutputSourceException("File output not supported");
      
    if (inOut.outSocket !=null)     
    {
        // The listener is set on the shared JniInterface just before the call, so this job's
        // callbacks reach it until another job replaces it.
        mNativeLand.setListener(listener);      
        Log.d(LOG_TAG, "   calling imgToPrnSocket,file = " + inFile);
        mNativeLand.imgToPrnSocket(inFile, inOut.outSocket, params);
    }
    
     
    // STATUS_OK (1) is returned once the socket conversion has run.
    return STATUS_OK;
  }


  public int convertPdf(InputSource inData, DataOutputSink outData,
          Map<String, String> options, JniInterface.PrintFileListener listener)
      throws InputSourceException, OutputSourceException, IOException
  {    
    mListener=listener;
    InputOutput inOut = validateJob(inData, outData, options);
    String inFile = inOut.inFilename;
    Log.d(LOG_TAG, "convertPdf: " + inFile);

    Socket sock = inOut.outSocket;

    // map to options
    String[] params = new String[options.size()*2];
    int i = 0;
    
    // Same key/value flattening as convertOptions.
    for (Iterator<Map.Entry<String, String>> iter = options.entrySet().iterator(); iter.hasNext(); ) {

      Map.Entry<String, String> itm = iter.next();

      params[i++] = itm.getKey();
      params[i++] = itm.getValue();

      Log.d(LOG_TAG, "   " +itm.getKey() + "=" + itm.getValue());
    }

    if (sock == null) throw new OutputSourceException("File output not supported");
    if (sock!=null) {

      Log.d(LOG_TAG, "   calling pdfToPrnSocket");
      mNativeLand.setListener(listener);
      mNativeLand.pdfToPrnSocket(inFile, inOut.outSocket, params);

    } 

    return STATUS_OK;  
}


  public boolean cancelJob()
  {
     mNativeLand.cancelJob();
     return false;
  }


  public int getPdfPageCount(InputSource inData) throws InputSourceException, IOException
  {
      String inFile = inData.getPath();

      Log.d(LOG_TAG, "getPdfPageCount");

      // Page counting needs a file path, and stream-backed sources have none.
      if (inFile == null) {
          throw new InputSourceException("Input not a file");
      }

      // The native result, including any error code, is returned unchanged.
      int rc = mNativeLand.pdfPageCount(inFile);
      Log.d(LOG_TAG, "   count=" + rc);

      return rc;
  }


  private InputOutput validateJob(InputSource inData, DataOutputSink outData, Map<String, String> options) 
            throws InputSourceException, OutputSourceException
  {
      Log.d(LOG_TAG, "validateJob");

      InputOutput result = null;

      String script = options.get("Script");
      // The Script check comes first, so it is reported before input or output problems.
      if (script==null) throw new InputSourceException("Scriptname not found in options");
      
      String inFile = inData.getPath();
            
      if (inFile == null) {
          throw new InputSourceException("input not a file");
      }
      
      Log.d(LOG_TAG, "  inFile=" + inFile);

      // A socket takes precedence; the file name is consulted only when no socket is set.
      Socket sock = outData.getSocket();
      if (sock == null) {

          String outFile = outData.getFilename();
          if (outFile == null) {
            throw new OutputSourceException("Output is neither file nor socket.");
          }

          Log.d(LOG_TAG, "  outFile=" + outFile);
          result = new InputOutput(script, inFile, outFile);

      } else {

        Log.d(LOG_TAG, "  outSocket");
        result  = new InputOutput(script, inFile, sock);
      }
      
      return result;
    }


  public void setListener(JniInterface.PrintFileListener l) 
  {
    mNativeLand.setListener(l);
  }


  ///////////////////////////////////////////////////////////////////////////////////


  public JniPrintFileFilter(Context ctx)
  {
     // Every filter shares one JniInterface instance, so a listener set through one filter
     // replaces that of another.
     mNativeLand = JniInterface.getInstance();
  }

}
