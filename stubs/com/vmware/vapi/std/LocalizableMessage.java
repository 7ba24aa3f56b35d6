/*
 * Stand-in for VMware's vAPI standard type (not served): a message with a
 * default text and positional arguments.
 */
package com.vmware.vapi.std;

import com.vmware.vapi.bindings.Structure;

import java.util.List;

/**
 * A vAPI localizable message.
 */
public class LocalizableMessage implements Structure {

   private final String _defaultMessage;
   private final List<String> _args;

   /**
    * @param defaultMessage the default text, with {0}, {1}... for the args
    * @param args the arguments of the message
    */
   public LocalizableMessage(String defaultMessage, List<String> args) {
      _defaultMessage = defaultMessage;
      _args = args;
   }

   /**
    * @return the default text
    */
   public String getDefaultMessage() {
      return _defaultMessage;
   }

   /**
    * @return the arguments of the message
    */
   public List<String> getArgs() {
      return _args;
   }
}
