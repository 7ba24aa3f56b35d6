/*
 * Stand-in for VMware's vSphere client platform filter (not served): only its
 * warning about slow requests.
 */
package com.vmware.vise.security;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Session management filter.
 */
public class SessionManagementFilter {

   private static final Log _logger =
         LogFactory.getLog(SessionManagementFilter.class);

   /**
    * Logs a warning naming the request and its duration when the duration
    * exceeds the timeout.
    *
    * @param request the request, or null
    * @param durationNanos how long the request took
    * @param timeoutNanos the timeout
    * @param exception the exception the request ended with, or null
    */
   public static void logWarningIfNecessary(HttpServletRequest request,
         long durationNanos, long timeoutNanos, Exception exception) {
      if (durationNanos <= timeoutNanos) {
         return;
      }
      String name = request != null ? request.getRequestURI() : "(no request)";
      _logger.warn(String.format("Request %s took %d ms, over %d ms.", name,
            TimeUnit.NANOSECONDS.toMillis(durationNanos),
            TimeUnit.NANOSECONDS.toMillis(timeoutNanos)), exception);
   }
}
