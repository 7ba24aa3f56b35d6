/*
 * Stand-in for VMware's vSphere client platform type (not served): a vAPI
 * error as the client receives it.
 */
package com.vmware.vise.vim.common.vapi.error;

import java.util.List;

/**
 * A vAPI error with its localized messages.
 */
public class VapiException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   private List<String> _messages;

   /**
    * @param message the text of the error
    */
   public VapiException(String message) {
      super(message);
   }

   /**
    * @return the localized messages of the error
    */
   public List<String> getMessages() {
      return _messages;
   }

   /**
    * @param messages the localized messages of the error
    */
   public void setMessages(List<String> messages) {
      _messages = messages;
   }
}
