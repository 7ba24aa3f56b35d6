package com.vmware.vise.messaging.util;

import flex.messaging.io.TypeMarshallingContext;

/**
 * Loads the classes named in AMF messages with the class loader that BlazeDS
 * uses for the message being read.
 */
public class ClassLoaderHelper {

   /**
    * Loads a class with the class loader of the current
    * {@link TypeMarshallingContext}, which is a plugin's class loader when
    * {@code Amf3Input} creates an object of a plugin type.
    *
    * @param className fully qualified name of the class
    * @return the class
    * @throws ClassNotFoundException when that class loader has no such class
    */
   public static Class<?> loadClass(String className)
         throws ClassNotFoundException {
      ClassLoader classLoader =
            TypeMarshallingContext.getTypeMarshallingContext().getClassLoader();
      return Class.forName(className, false, classLoader);
   }
}
