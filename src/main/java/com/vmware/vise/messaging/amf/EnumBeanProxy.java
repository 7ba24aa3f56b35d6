package com.vmware.vise.messaging.amf;

import com.vmware.vise.messaging.util.ClassLoaderHelper;

import flex.messaging.io.SerializationContext;

/**
 * A proxy to provide marshalling capability for enums when sending to/from the server.
 */
public class EnumBeanProxy extends flex.messaging.io.BeanProxy {

   static final long serialVersionUID = -979604842621314496L;

   /**
    * Creates new enum bean proxy with no default instance.
    *
    */
   public EnumBeanProxy() {
      this(null);
   }

   /**
    * Creates new enum bean proxy using specified default instance.
    *
    * @param defaultInstance non-null _defaultInstance creates only if
    * instanceType is registered for the clazz param in ClassAliasRegistry
    */
   public EnumBeanProxy(Object defaultInstance) {
      super(defaultInstance);
   }

   @Override
   public Object createInstance(String className) {
      // Names starting with ">" skip the enum handling, as do contexts where instantiateTypes is
      // off.
      if (className != null && className.length() > 0 && !className.startsWith(">")) { // NOI18N
         SerializationContext context = getSerializationContext();
         if (context.instantiateTypes) {
            Class<?> desiredClass;
            try {
               desiredClass = ClassLoaderHelper.loadClass(className);
               if (Enum.class.isAssignableFrom(desiredClass)) {
                  @SuppressWarnings("unchecked")
                  Class<Enum<?>> enumClass = (Class<Enum<?>>) desiredClass;
                  // The wrapper starts with no constant (ordinal -1). Its value is filled in later
                  // as a property.
                  return new EnumWrapper(enumClass);
               }
            } catch (Exception ignore) {
               // Ignored; falls back to the superclass.
            }
         }
      }
      // Reached for non-enum classes and whenever loading fails.
      return super.createInstance(className);
   }

   @Override
   protected String getClassName(Object instance) {
      // Reports the enum's class name instead of EnumWrapper, so the remote side sees the enum
      // type.
      if (instance instanceof EnumWrapper) {
         EnumWrapper wrapper = (EnumWrapper) instance;
         return wrapper.getClassName();
      }
      return super.getClassName(instance);
   }

   @Override
   public Object instanceComplete(Object instance) {
      return super.instanceComplete(instance);
   }

}
