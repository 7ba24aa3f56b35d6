/*
 * Stand-in for VMware's VIM binding type (not served): a VMODL binary value.
 */
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.Binary;

/**
 * A VMODL binary value held in a byte array.
 */
public class BinaryImpl implements Binary {

   private final byte[] _data;

   /**
    * @param data the bytes of the value, not copied
    */
   public BinaryImpl(byte[] data) {
      _data = data;
   }

   /**
    * @return the bytes of the value
    */
   public byte[] asArray() {
      return _data;
   }
}
