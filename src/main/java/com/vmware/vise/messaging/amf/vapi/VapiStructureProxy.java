/*
 * Replaces a vAPI Error, just before serialization, with a VapiException whose text is localized,
 * and returns any other object as is without calling the superclass. processVapiError localizes
 * the error's message list, and compileMessage joins those strings into one text.
 */
package com.vmware.vise.messaging.amf.vapi;

import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vise.messaging.amf.DataObjectProxy;
import com.vmware.vise.util.ArrayUtil;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.common.vapi.error.VapiException;
import com.vmware.vise.vim.common.vapi.localization.VapiLocalizationUtil;

import java.util.List;

public class VapiStructureProxy extends DataObjectProxy {

   private static final long serialVersionUID = 8691714664322894259L;

   /**
    * Checks if the instance is a {@link com.vmware.vapi.std.errors.Error}
    * and if so - localizes the message in the error and its messages
    */
   @Override
   public Object getInstanceToSerialize(Object source) {
      if (source instanceof com.vmware.vapi.std.errors.Error) {
         source = processVapiError((com.vmware.vapi.std.errors.Error) source);
      }

      return source;
   }

   /**
    * Localizes Error's message and messages
    */
   private VapiException processVapiError(com.vmware.vapi.std.errors.Error error) {
      String resultMessage = error.getMessage();
      List<LocalizableMessage> messages = error.getMessages();
      List<String> resultMessages = null;

      // When the error has no messages, or localization returns none, the error's own unlocalized
      // message is kept as the exception text.
      if (!ArrayUtil.isNullOrEmpty(messages)) {
         resultMessages = VapiLocalizationUtil.getLocalizedMessages(messages);
         if (!ArrayUtil.isNullOrEmpty(resultMessages)) {
            resultMessage = compileMessage(resultMessages);
         }
      }

      VapiException resultException = new VapiException(resultMessage);
      resultException.setMessages(resultMessages);

      return resultException;
   }

   /**
    * The caller ensures the list is non-empty, since get(0) would fail otherwise; for messages A,
    * B, C the result is A\ncause\nB\n\ncause\nC\n, so only later messages are preceded by the
    * localized cause text.
    */
   private String compileMessage(List<String> resultMessages) {
      StringBuilder builder = new StringBuilder();

      builder.append(resultMessages.get(0));

      for (int i = 1; i < resultMessages.size(); i++) {
         builder.append("\n");
         builder.append(ResourceUtil.getString("amfext", "VapiStructureProxy.cause"));
         builder.append("\n");
         builder.append(resultMessages.get(i));
         builder.append("\n");
      }

      return builder.toString();
   }
}
