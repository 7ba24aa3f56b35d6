/*
 * Stand-in for VMware's vSphere client platform utility (not served).
 */
package com.vmware.vise.util;

/**
 * String utilities.
 */
public class StringUtil {

   /**
    * @param value a string, or null
    * @return true when the string is null or empty
    */
   public static boolean isNullOrEmpty(String value) {
      return value == null || value.isEmpty();
   }
}
