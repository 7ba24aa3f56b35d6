package com.vmware.vise.messaging.amf;

import com.vmware.vim.binding.impl.vmodl.BinaryImpl;

/**
 * Wrapper around com.vmware....Binary to implement read-only serialization
 * without the byte array copy throughout the stack. Does not deal with
 * modifying a Binary instance.
 */
public class BinaryWrapper extends BinaryImpl {

   private static final long serialVersionUID = 1L;

   private BinaryImpl _binary;
   private byte[] _data;

   /**
    * Always returns a non-null array, which is empty when the binary or its array is null.
    */
   private static final byte[] nonNullData(BinaryImpl binary) {
      byte[] data = null;
      if (binary != null) {
         data = binary.asArray();
      }
      if (data == null) {
         data = new byte[0];
      }
      return data;
   }

   /**
    * Create an empty wrapper.
    *
    * Invoked by flex via BinaryProxy.
    */
   public BinaryWrapper() {
      // An empty wrapper has no wrapped Binary, so its data arrives later through setData.
      super(new byte[0]);
   }

   /**
    * Create a wrapper around a Binary
    *
    * @param binary -- The Binary instance the wrapper will represent.
    *        Wrapper invokes binary.asArray() and caches the returned byte
    *        array; copies of the array are not created.
    */
   public BinaryWrapper(BinaryImpl binary) {
      super(nonNullData(binary));
      _binary = binary;
   }

   /**
    * Returns the byte array underlying this wrapper. Does not place any
    * restrictions on modifying the array.
    *
    * @return byte array of binary data represented by this wrapper.
    */
   public byte[] getData() {
      // A wrapped Binary takes precedence over anything passed to setData.
      if (_binary != null) {
         return _binary.asArray();
      } else {
         return _data;
      }
   }

   /**
    * Set the modified byte array of binary data for this wrapper.
    *
    * @param data byte array of binary data represented by this wrapper.
    */
   public void setData(byte[] data) {
      _data = data;
   }

   /**
    * Retrieve the wrapped instance (as Binary) for further processing outside
    * of BlazeDS.
    *
    * @return The instance.
    */
   public BinaryImpl getObject() {
      // Built on the first call and cached. Later setData calls do not change the returned
      // instance. Null data yields an empty Binary.
      if (_binary == null) {
         _binary =
            new BinaryImpl(_data != null ? _data : new byte[0]);
      }
      return _binary;
   }
}
