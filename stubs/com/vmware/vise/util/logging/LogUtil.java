/*
 * Stand-in for VMware's vSphere client platform utility (not served).
 */
package com.vmware.vise.util.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logging utilities.
 */
public class LogUtil {

   private static final Log _opIdLogger =
         LogFactory.getLog("com.vmware.vise.opId");

   /**
    * @return the log of the operation ids
    */
   public static Log getOpIdLogger() {
      return _opIdLogger;
   }
}
