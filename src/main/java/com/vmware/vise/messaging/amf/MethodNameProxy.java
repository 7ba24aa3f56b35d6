package com.vmware.vise.messaging.amf;

import com.vmware.vim.binding.impl.vmodl.MethodNameImpl;
import com.vmware.vim.binding.vmodl.MethodName;
import com.vmware.vise.messaging.util.ClassLoaderHelper;

import flex.messaging.io.SerializationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A proxy to provide marshalling capability for {@code MethodName} objects
 * when sending to/from the server.
 *
 * <p>This proxy class is registered in the {@link CoreAmfProxyRegistrar}.
 */
public class MethodNameProxy extends flex.messaging.io.BeanProxy {

   static final long serialVersionUID = 1L;

   private static final Log _logger = LogFactory.getLog(MethodNameProxy.class);

   /**
    * Creates new method name proxy with null default instance.
    */
   public MethodNameProxy() {
      this(null);
   }

   /**
    * Creates new method name proxy with specified default instance.
    *
    * @param defaultInstance non-null _defaultInstance creates only if
    * instanceType is registered for the clazz param in ClassAliasRegistry
    */
   public MethodNameProxy(Object defaultInstance) {
      super(defaultInstance);
   }

   @Override
   public Object createInstance(String className) {
      // Names starting with ">" and contexts with instantiateTypes off skip the wrapper.
      if (className != null && className.length() > 0
            && !className.startsWith(">")) {

         SerializationContext context = getSerializationContext();

         if (context.instantiateTypes) {
            try {
               Class<?> desiredClass = ClassLoaderHelper.loadClass(className);

               if (MethodName.class.isAssignableFrom(desiredClass)) {
                  // An empty wrapper is returned. Deserialization sets its value, and
                  // instanceComplete resolves it to a MethodNameImpl.
                  return new MethodNameWrapper();
               }
            } catch (Exception e) {
               // Load failures are only logged, and creation falls back to the superclass.
               _logger.info("Failed to load class " + className, e);
            }
         }
      }

      return super.createInstance(className);
   }

   @Override
   public Object getInstanceToSerialize(Object instance) {
      if (instance instanceof MethodNameImpl) {
         // Wrapped so the WSDL name is sent through the wrapper's value property.
         return new MethodNameWrapper((MethodNameImpl) instance);
      }

      return super.getInstanceToSerialize(instance);
   }

   @Override
   public Object instanceComplete(Object instance) {
      if (instance instanceof MethodNameWrapper) {
         MethodNameWrapper wrapper = (MethodNameWrapper) instance;
         // Replaces the wrapper with the resolved MethodNameImpl.
         return wrapper.getObject();
      }
      return super.instanceComplete(instance);
   }

}
