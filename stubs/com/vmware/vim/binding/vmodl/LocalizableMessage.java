/*
 * Stand-in for VMware's VIM binding type (not served): a message that is
 * localized from its key and arguments.
 */
package com.vmware.vim.binding.vmodl;

/**
 * A VMODL localizable message.
 */
public class LocalizableMessage extends DataObject {

   private String _key;
   private KeyAnyValue[] _arg;
   private String _message;

   /**
    * @return the key of the message in the catalog
    */
   public String getKey() {
      return _key;
   }

   /**
    * @param key the key of the message in the catalog
    */
   public void setKey(String key) {
      _key = key;
   }

   /**
    * @return the arguments of the message
    */
   public KeyAnyValue[] getArg() {
      return _arg;
   }

   /**
    * @param arg the arguments of the message
    */
   public void setArg(KeyAnyValue[] arg) {
      _arg = arg;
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
