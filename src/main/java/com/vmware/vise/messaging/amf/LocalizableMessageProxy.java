package com.vmware.vise.messaging.amf;

import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vise.vim.commons.i18n.LocalizationUtil;

/**
 * A proxy to provide marshalling capability specifically for {@code LocalizableMessage}
 * when sending to/from the server
 **/
public class LocalizableMessageProxy extends DataObjectProxy {
   static final long serialVersionUID = -5544071967599096901L;

   /**
    * Creates a localizable message proxy with no default instance.
    */
   public LocalizableMessageProxy() {
      this(null);
   }

   /**
    * Creates a localizable message proxy using the specified default instance
    * to enable properties to be mapped.
    *
    * @param defaultInstance non-null _defaultInstance creates only if
    * instanceType is registered for the clazz param in ClassAliasRegistry
    */
   public LocalizableMessageProxy(Object defaultInstance) {
      super(defaultInstance);
   }

   @Override
   public Object getInstanceToSerialize(Object instance) {
      // Fills in the localized text on the message itself, which is then returned.
      if (instance instanceof LocalizableMessage) {
         LocalizableMessage localizableMessage = (LocalizableMessage) instance;
         String message = LocalizationUtil.getLocalizedMessage(localizableMessage.getKey(),
               localizableMessage.getArg());

         // A result equal to the key counts as no translation, so any existing message is kept.
         if (message != null && !message.equals(localizableMessage.getKey())) {
            localizableMessage.setMessage(message);
         }
      }

      return instance;
   }
}
