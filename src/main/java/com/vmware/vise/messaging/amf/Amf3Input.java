/*
 * Extends the BlazeDS AMF3 reader in three ways: enum values that arrive as EnumWrapper are
 * unwrapped, UTF strings are decoded through one reusable buffer, and object creation can try
 * several class loaders. The static block looks up the registry's getApplicationContexts method
 * once, by reflection. For each object to create, createObjectInstance tries the class loader of
 * every application context held by the "tcKissRegistry" bean and returns the first success. When
 * no servlet context, web context or bean can be reached, it uses the superclass behaviour
 * instead.
 */
package com.vmware.vise.messaging.amf;

import flex.messaging.FlexContext;
import flex.messaging.MessageException;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.TypeMarshallingContext;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Customized to handle binary data and any object that might require a
 * different classLoader.
 */
public class Amf3Input extends flex.messaging.io.amf.Amf3Input {

   private static final Log _logger = LogFactory.getLog(Amf3Input.class);

   // Buffer reused across readUTF calls
   private byte[] tempByteArray = null;
   /**
    * Set only by the static block; it stays null when the registry class cannot be loaded.
    */
   private static Method getApplicationContextsMethod = null;

   static {
      try {
         // The registry class is loaded by name, so it is not a compile-time dependency and its
         // absence is tolerated.
         Class<?> registryClass = Class.forName("com.vmware.tckiss.core.TcKissRegistryImpl");
         getApplicationContextsMethod =
            ReflectionUtils.findMethod(registryClass, "getApplicationContexts");
      } catch (ClassNotFoundException e) {
         // this is ok
      }
   }


   public Amf3Input(SerializationContext context) {
      super(context);
   }

   /*
    * (non-Javadoc)
    *
    * @see flex.messaging.io.amf.Amf3Input#readObject()
    *
    * Amf3Output replaces each Enum with an instance of EnumWrapper; when
    * readObject sees an EnumWrapper it extracts the Enum value from it.
    */
   @Override
   public Object readObject() throws ClassNotFoundException, IOException {
      Object value = super.readObject();
      if (value instanceof EnumWrapper) {
         EnumWrapper wrapper = (EnumWrapper) value;
         return wrapper.getEnumValue();
      }
      return value;
   }


   /*
    * Holds on to the byte array in order to avoid allocating large
    * amounts in a loop.
    */
   protected String readUTF(int utflen) throws IOException {
      checkUTFLength(utflen);
      byte[] bytearr = tempByteArray;
      if ((bytearr == null) || (bytearr.length < utflen)) {
         // Allocates twice the requested length so later, slightly longer strings reuse it; a
         // first 100-byte string allocates 200 bytes, and strings up to 200 bytes then reuse that
         // buffer.
         tempByteArray = bytearr = new byte[utflen * 2];
      }

      in.readFully(bytearr, 0, utflen);

      // Only the first utflen bytes are decoded, so bytes left over from earlier, longer strings
      // are ignored.
      return new String(bytearr, 0, utflen, "UTF-8");
   }

   @Override
   protected Object createObjectInstance(Object[] params) {
      Object tcKissRegistry = null;
      try {
         // A missing servlet context, a null web application context or a missing bean throws here
         // and falls back to default instance creation.
         ServletContext servletContext = FlexContext.getServletContext();
         ApplicationContext wac =
            WebApplicationContextUtils.getWebApplicationContext(servletContext);
         tcKissRegistry = wac.getBean("tcKissRegistry");
      } catch (Exception e) {
         // ok - this is intentional
         return super.createObjectInstance(params);
      }

      MessageException lastException = null;
      // Only the map's values, the application contexts, are used; the keys are ignored.
      @SuppressWarnings("unchecked")
      Collection<ApplicationContext> applicationContexts =
         ((Map<?, ApplicationContext>) ReflectionUtils.invokeMethod(
            getApplicationContextsMethod, tcKissRegistry)).values();
      for (ApplicationContext applicationContext : applicationContexts) {
         try {
            // A fresh context per attempt is installed for the current thread, so the superclass
            // resolves the type with this application context's class loader.
            TypeMarshallingContext context = new TypeMarshallingContext();
            context.setClassLoader(applicationContext.getClassLoader());
            TypeMarshallingContext.setTypeMarshallingContext(context);
            // Stops at the first context whose loader succeeds; later contexts are not tried.
            return super.createObjectInstance(params);
         } catch (MessageException e) {
            _logger.warn(String.format(
               "Failed to load type %1s from application context %2s",
               params[0], applicationContext.getDisplayName()));
            lastException = e;
         }
      }
      // Reached only when every context threw; the last MessageException is rethrown.
      throw lastException;
   }
}
