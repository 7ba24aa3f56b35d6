/*
 * Stand-in for VMware's vSphere client platform type (not served): the text
 * of a vAPI message as the client receives it.
 */
package com.vmware.vise.vim.common.vapi.localization;

/**
 * A localized message.
 */
public class LocalizedMessage {

   private String _message;

   /**
    * Creates an empty message, as BlazeDS does.
    */
   public LocalizedMessage() {
   }

   /**
    * @param message the text of the message
    */
   public LocalizedMessage(String message) {
      _message = message;
   }

   /**
    * @return the text of the message
    */
   public String getMessage() {
      return _message;
   }

   /**
    * @param message the text of the message
    */
   public void setMessage(String message) {
      _message = message;
   }
}
