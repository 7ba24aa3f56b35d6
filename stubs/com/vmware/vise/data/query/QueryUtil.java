/*
 * Stand-in for VMware's vSphere client data service utility (not served).
 */
package com.vmware.vise.data.query;

import java.net.URI;

/**
 * Query utilities.
 */
public class QueryUtil {

   /**
    * @param uri an object URN such as urn:vmomi:VirtualMachine:vm-42:guid
    * @return the type of the object (VirtualMachine), or null when there is
    *         none
    */
   public static String getReferenceType(URI uri) {
      if (!"urn".equals(uri.getScheme())) {
         return null;
      }
      String[] parts = uri.getSchemeSpecificPart().split(":");
      return parts.length > 2 && !parts[1].isEmpty() ? parts[1] : null;
   }
}
