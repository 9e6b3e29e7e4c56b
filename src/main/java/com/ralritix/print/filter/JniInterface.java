package com.ralritix.print.filter;

import android.util.Log;

import java.net.Socket;
import java.util.EventListener;

/** 
 * bridge to the native print conversion library.
 *
 */
public class JniInterface
{
  /**
   * A single shared instance. The native methods are instance methods and run through it.
   */
  private static JniInterface _theInstance = null;
  /**
   * There is one listener for all callers, and each setListener replaces the previous one.
   */
  private PrintFileListener _listener;
  

  ///////////////////////////////////////////////////////////////////////////////////////////


  private JniInterface()
  {
  }


  public static JniInterface getInstance() 
  {
    if (_theInstance == null) {
      _theInstance = new JniInterface();
    }
    return _theInstance;
  }


  /**
   * 
   * @param l - the PrintFileListener for error, progress etc.
   */
  public void setListener(PrintFileListener l) 
  {
    _listener = l;
  }


  /**
   *  here the native code can cause some callbacks, e.g on error etc.
   * @param errorCode
   */
  @SuppressWarnings("unused")
  private void onNativeSignal(int errorCode) {
    // Has no Java caller and is reached from native code, so keep its name and parameters
    // unchanged. Errors reach a listener only if one is set.
    Log.d("Jni", "Signal from native code ! Code = " + errorCode);
    if (_listener != null) {
      _listener.onPrintFileError(errorCode, "Native Code Signal");
    }
  }


  /**
   * 
   * @param percent
   * @param allPages
   * @param pageFinished
   */
  @SuppressWarnings("unused")
  private void onProgress(int percent, int allPages, int pageFinished) {
    // Also called only from native code, so keep its signature. Progress is dropped when no
    // listener is set.
    Log.d("Jni", "Print Progress = " + percent + ", all=" + allPages + ", finished:" + pageFinished );
    Log.i("info", "onprogress---------");
    if (_listener != null) {
      _listener.onPrintFileProgress(percent, allPages, pageFinished);
    }
  }


  ///////////////////////////////////////////////////////////////////////////////////////////
  // Static methods
  ///////////////////////////////////////////////////////////////////////////////////////////


  public static void load() {
    // Resolves to libprn.so. It must run before any native method, or that call throws
    // UnsatisfiedLinkError.
    System.loadLibrary("prn");
  }


  ///////////////////////////////////////////////////////////////////////////////////////////
  // native methods
  ///////////////////////////////////////////////////////////////////////////////////////////


  /** cancels a running printing job */
  public native int cancelJob();


  /** prints a image file
   * @param inFile : the image file to be printed
   * @param options
   * @return the JNI return code
   */
  public native int imgToPrnAddr(String inFile, String[] options);


  /** prints a image file to a given socket
   * @param inFile     : the image file to be printed
   * @param outSocket  : the socket to print to
   * @param options
   * @return the JNI return code
   */
  public native int imgToPrnSocket(String inFile, Socket outSocket, String[] options);


  /** 
   * asks the number of pages in a PDF
   * @param inFile   : the PDF file
   * @return the page count
   */
  public native int pdfPageCount(String inFile);


  /** prints a PDF file
   * @param inFile    : the PDF file to be printed
   * @param options
   * @return the JNI return code
   */
  public native int pdfToPrnAddr(String inFile, String[] options);


  /** prints a PDF file to a given socket
   * @param inFile    : the PDF file to be printed
   * @param outSocket : the Socket to print to
   * @param options
   * @return the JNI return code
   */
  public native int pdfToPrnSocket(String inFile, Socket outSocket, String[] options);


  ///////////////////////////////////////////////////////////////////////////////////////////
  // PrintFileListener interface
  ///////////////////////////////////////////////////////////////////////////////////////////


  /**
   * this interface gives you the option to listen to progress/errors of the native code print process
   */
  public interface PrintFileListener extends EventListener {

    /**
     * 
     * @param errorCode  : errorCode sent by the native lib
     * @param exceptionText : a string explaining the error in a more human readable way.
     */
    public void onPrintFileError(int errorCode, String exceptionText);


    /**
     * 
     * @param percent  : progress indicator
     * @param allPages : the number of pages to print, total
     * @param pageFinished : the page we just finished
     */
    public void onPrintFileProgress(int percent, int allPages, int pageFinished);
  };    

}
