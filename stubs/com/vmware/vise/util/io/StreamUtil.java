/*
 * Stand-in for VMware's vSphere client platform utility (not served).
 */
package com.vmware.vise.util.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream utilities.
 */
public class StreamUtil {

   /**
    * Closes a stream, ignoring any error.
    *
    * @param closeable the stream to close, or null
    */
   public static void close(Closeable closeable) {
      if (closeable == null) {
         return;
      }
      try {
         closeable.close();
      } catch (IOException e) {
         // closed quietly
      }
   }
}
