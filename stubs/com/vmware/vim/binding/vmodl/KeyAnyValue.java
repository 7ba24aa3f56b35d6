/*
 * Stand-in for VMware's VIM binding type (not served): a key and a value.
 */
package com.vmware.vim.binding.vmodl;

/**
 * A VMODL key and value pair.
 */
public interface KeyAnyValue {

   /**
    * @return the key
    */
   String getKey();

   /**
    * @return the value
    */
   Object getValue();
}
