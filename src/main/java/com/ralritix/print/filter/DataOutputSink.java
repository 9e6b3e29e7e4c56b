/*
 * Holds one print destination: a socket, an open stream, or a file name. Each constructor sets one
 * field and the others stay null, which callers test to pick the output kind.
 */
package com.ralritix.print.filter;

import java.io.OutputStream;
import java.net.Socket;

public class DataOutputSink
{
  private OutputStream mStream;
  private String mFile;
  private Socket mSocket;

  
  ////////////////////////////////////////////////////////////////////////////////////
  
  
  public DataOutputSink(Socket socket) {
    mSocket = socket;
  }

  
  public DataOutputSink(OutputStream outData) {
      mStream = outData;
  }

  
  public DataOutputSink(String filename) {
      mFile = filename;
  }

  
  public Socket getSocket() {
    return mSocket;
  }

  
  public OutputStream getOutputStream() {
      return mStream; 
  }

  
  public String getFilename() {
      return mFile;
  }

}
