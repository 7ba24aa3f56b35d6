/*
 * Stand-in for VMware's VIM binding type (not served): a key and a value.
 */
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

/**
 * A VMODL key and value pair.
 */
public class KeyAnyValueImpl implements KeyAnyValue {

   private String _key;
   private Object _value;

   /** {@inheritDoc} */
   @Override
   public String getKey() {
      return _key;
   }

   /**
    * @param key the key
    */
   public void setKey(String key) {
      _key = key;
   }

   /** {@inheritDoc} */
   @Override
   public Object getValue() {
      return _value;
   }

   /**
    * @param value the value
    */
   public void setValue(Object value) {
      _value = value;
   }
}
