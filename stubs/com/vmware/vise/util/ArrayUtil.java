/*
 * Stand-in for VMware's vSphere client platform utility (not served).
 */
package com.vmware.vise.util;

import java.util.Collection;

/**
 * Array and collection utilities.
 */
public class ArrayUtil {

   /**
    * @param collection a collection, or null
    * @return true when the collection is null or empty
    */
   public static boolean isNullOrEmpty(Collection<?> collection) {
      return collection == null || collection.isEmpty();
   }
}
