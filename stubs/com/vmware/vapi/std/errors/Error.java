/*
 * Stand-in for VMware's vAPI standard type (not served): the error of a vAPI
 * call, an unchecked exception that is a structure.
 */
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.List;

/**
 * A vAPI error.
 */
public class Error extends RuntimeException implements Structure {

   private static final long serialVersionUID = 1L;

   private final List<LocalizableMessage> _messages;

   /**
    * @param message the error's own message
    * @param messages the localizable messages of the error
    */
   public Error(String message, List<LocalizableMessage> messages) {
      super(message);
      _messages = messages;
   }

   /**
    * @return the localizable messages of the error
    */
   public List<LocalizableMessage> getMessages() {
      return _messages;
   }
}
