/*
 * Swaps a LocalizableMessage for a LocalizedMessage holding its localized text before standard
 * bean serialization, so the client gets the string; other objects pass through unchanged.
 */
package com.vmware.vise.messaging.amf.vapi;

import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vise.vim.common.vapi.localization.LocalizedMessage;
import com.vmware.vise.vim.common.vapi.localization.VapiLocalizationUtil;

import flex.messaging.io.BeanProxy;

public class VapiLocalizableMessageProxy extends BeanProxy {

   private static final long serialVersionUID = 8581562489474310961L;

   @Override
   public Object getInstanceToSerialize(Object source) {
      if (source instanceof LocalizableMessage) {
         String localizedMessage =
            VapiLocalizationUtil.getLocalizedMessage((LocalizableMessage) source);
         source = new LocalizedMessage(localizedMessage);
      }

      return super.getInstanceToSerialize(source);
   }


}
