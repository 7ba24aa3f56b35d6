package com.vmware.vise.messaging.amf;

import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vise.messaging.util.ClassLoaderHelper;

import flex.messaging.io.SerializationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A proxy to provide marshaling capability for {@code TypeName} objects
 * when sending to/from the server.
 *
 * <p>This proxy class is registered in the {@link CoreAmfProxyRegistrar}.
 */
public class TypeNameProxy extends flex.messaging.io.BeanProxy {

   static final long serialVersionUID = 233143477942965632L;

   private static final Log _logger = LogFactory.getLog(TypeNameProxy.class);

   /**
    * Creates type name proxy with null default instance.
    */
   public TypeNameProxy() {
      this(null);
   }

   /**
    * Creates type name proxy with specified default instance.
    *
    * @param defaultInstance non-null _defaultInstance creates only if
    * instanceType is registered for the clazz param in ClassAliasRegistry
    */
   public TypeNameProxy(Object defaultInstance) {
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

               if (TypeName.class.isAssignableFrom(desiredClass)) {
                  // An empty wrapper is returned. Deserialization sets its remote class name, and
                  // instanceComplete resolves it to a TypeNameImpl.
                  return new TypeNameWrapper();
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
      if (instance instanceof TypeNameImpl) {
         // Wrapped so the WSDL name and the remote class name are sent as properties.
         return new TypeNameWrapper((TypeNameImpl) instance);
      }

      return super.getInstanceToSerialize(instance);
   }

   @Override
   public Object instanceComplete(Object instance) {
      if (instance instanceof TypeNameWrapper) {
         TypeNameWrapper wrapper = (TypeNameWrapper) instance;
         // Replaces the wrapper with the resolved TypeNameImpl.
         return wrapper.getObject();
      }
      return super.instanceComplete(instance);
   }

}
