/*
 * A BlazeDS bean proxy that sends Binary values as one byte array instead of processing them byte
 * by byte. When writing, getInstanceToSerialize swaps a BinaryImpl for a BinaryWrapper, and
 * getPropertyNames makes sure "data" is among the properties. When reading, createInstance returns
 * an empty BinaryWrapper for class names that resolve to a Binary type. setValue then stores the
 * incoming byte array in it, and instanceComplete hands back the BinaryImpl built by the wrapper.
 */
package com.vmware.vise.messaging.amf;

import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vise.messaging.util.ClassLoaderHelper;

import flex.messaging.io.ArrayList;
import flex.messaging.io.SerializationContext;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BinaryProxy gets over flex's reflection-based serialization on instances of
 * Binary, giving control back here to implement custom proxying behavior:
 * bypassing byte-per-byte processing.
 *
 */
public class BinaryProxy extends flex.messaging.io.BeanProxy {

   private static final long serialVersionUID = 1L;
   private static final Log _logger = LogFactory.getLog(BinaryProxy.class);

   /**
    * @see flex.messaging.io.BeanProxy#BeanProxy()
    */
   public BinaryProxy() {
      this(null);
   }

   /**
    * @see flex.messaging.io.BeanProxy#BeanProxy(Object)
    */
   public BinaryProxy(Object defaultInstance) {
      super(defaultInstance);
   }

   /** {@inheritDoc} */
   @SuppressWarnings("rawtypes")
   @Override
   public List getPropertyNames(Object instance) {
      // A null instance gives null, not an empty list.
      if (instance == null)
         return null;

      List propertyNames = super.getPropertyNames(instance);
      if (propertyNames == null) {
         // Uses BlazeDS's own ArrayList type, imported from flex.messaging.io.
         propertyNames = new ArrayList();
      }

      // Added only when missing, so the name is never listed twice.
      if (!propertyNames.contains("data")) {
         propertyNames.add("data");
      }

      return propertyNames;
   }

   /** {@inheritDoc} */
   @Override
   public void setValue(Object instance, String property, Object value) {
      // Any other property, or a non-byte[] value, goes to the superclass.
      if (instance instanceof BinaryWrapper &&
         property.equals("data") &&
         value instanceof byte[]) {
         BinaryWrapper bw = (BinaryWrapper) instance;
         bw.setData((byte[]) value);
      } else {
         super.setValue(instance, property, value);
      }
   }

   /** {@inheritDoc} */
   @Override
   public Object createInstance(String className) {
      // Null, empty and ">"-prefixed names skip the Binary check and go straight to the
      // superclass.
      if (className != null && className.length() > 0 &&
         !className.startsWith(">")) {
         SerializationContext context = getSerializationContext();
         // The Binary check runs only when the serialization context allows instantiating types.
         if (context.instantiateTypes) {
            try {
               Class<?> desiredClass =
                  ClassLoaderHelper.loadClass(className);
               // Classes that are not Binary, and classes that fail to load (logged at info
               // level), fall through to the superclass.
               if (Binary.class.isAssignableFrom(desiredClass))
                  return new BinaryWrapper();
            } catch (Exception e) {
               // ok
               _logger.info("Failed to load class " + className, e);
            }
         }
      }
      return super.createInstance(className);
   }

   /** {@inheritDoc} */
   @Override
   public Object getInstanceToSerialize(Object instance) {
      if (instance instanceof BinaryImpl) {
         return new BinaryWrapper((BinaryImpl) instance);
      }
      return super.getInstanceToSerialize(instance);
   }

   /** {@inheritDoc} */
   @Override
   public Object instanceComplete(Object instance) {
      if (instance instanceof BinaryWrapper) {
         BinaryWrapper wrapper = (BinaryWrapper) instance;
         // The BinaryImpl is built lazily from the received bytes, or from an empty array if none
         // were set.
         return wrapper.getObject();
      }
      return super.instanceComplete(instance);
   }
}
