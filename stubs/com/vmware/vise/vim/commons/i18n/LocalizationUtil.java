/*
 * Stand-in for VMware's vSphere client platform utility (not served): it
 * reads message texts from a catalog on the class path.
 */
package com.vmware.vise.vim.commons.i18n;

import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vise.util.i18n.ResourceUtil;

/**
 * Localization of VMODL messages.
 */
public class LocalizationUtil {

   // the base name of the message catalog
   private static final String CATALOG = "vimMessages";

   /**
    * @param key the key of a message
    * @param args its arguments, or null
    * @return the text of the key in the catalog with each {argKey} replaced by
    *         its value, or the key when the catalog does not have it
    */
   public static String getLocalizedMessage(String key, KeyAnyValue[] args) {
      String text = ResourceUtil.getString(CATALOG, key);
      if (args != null) {
         for (KeyAnyValue arg : args) {
            text = text.replace("{" + arg.getKey() + "}",
                  String.valueOf(arg.getValue()));
         }
      }
      return text;
   }
}
