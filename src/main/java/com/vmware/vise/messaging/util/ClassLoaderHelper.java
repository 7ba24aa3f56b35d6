package com.vmware.vise.messaging.util;

import flex.messaging.io.AbstractProxy;
import flex.messaging.io.TypeMarshallingContext;

/**
 * Loads the classes named in AMF messages with the class loader that BlazeDS
 * uses for the message being read.
 */
public class ClassLoaderHelper {

   /**
    * Loads a class as BlazeDS does, with the class loader of the current
    * {@link TypeMarshallingContext}: a plugin's class loader when
    * {@code Amf3Input} creates an object of a plugin type.
    *
    * @param className fully qualified name of the class
    * @return the class
    * @throws flex.messaging.MessageException when the class is not there
    */
   public static Class<?> loadClass(String className) {
      // The loader is taken from the current thread's marshalling context, so the result depends
      // on which message that thread is reading.
      return AbstractProxy.getClassFromClassName(className);
   }
}
