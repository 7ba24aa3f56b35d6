/*
 * Stand-in for VMware's vSphere client platform utility (not served): the
 * texts of vAPI messages.
 */
package com.vmware.vise.vim.common.vapi.localization;

import com.vmware.vapi.std.LocalizableMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Localization of vAPI messages.
 */
public class VapiLocalizationUtil {

   /**
    * @param message a vAPI message
    * @return its default text with each {i} replaced by the i-th argument
    */
   public static String getLocalizedMessage(LocalizableMessage message) {
      String text = message.getDefaultMessage();
      List<String> args = message.getArgs();
      if (text != null && args != null) {
         for (int i = 0; i < args.size(); i++) {
            text = text.replace("{" + i + "}", String.valueOf(args.get(i)));
         }
      }
      return text;
   }

   /**
    * @param messages vAPI messages
    * @return the text of each message
    */
   public static List<String> getLocalizedMessages(
         List<LocalizableMessage> messages) {
      List<String> result = new ArrayList<String>(messages.size());
      for (LocalizableMessage message : messages) {
         result.add(getLocalizedMessage(message));
      }
      return result;
   }
}
