/*
 * Stand-in for VMware's vSphere client platform utility (not served).
 */
package com.vmware.vise.util.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundle utilities.
 */
public class ResourceUtil {

   /**
    * @param bundle the base name of a resource bundle on the class path
    * @param key the key of a string
    * @return the string of that key, or the key when there is none
    */
   public static String getString(String bundle, String key) {
      try {
         return ResourceBundle.getBundle(bundle).getString(key);
      } catch (MissingResourceException e) {
         return key;
      }
   }
}
