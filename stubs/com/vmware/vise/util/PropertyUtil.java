/*
 * Stand-in for VMware's vSphere client platform utility (not served).
 */
package com.vmware.vise.util;

import com.vmware.vise.util.io.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utilities for properties files.
 */
public class PropertyUtil {

   /**
    * Loads a properties resource.
    *
    * @param classLoader the class loader that has the resource
    * @param name the name of the resource
    * @return its properties, or null when there is no such resource
    */
   public static Properties loadProperties(ClassLoader classLoader,
         String name) {
      InputStream stream = classLoader.getResourceAsStream(name);
      if (stream == null) {
         return null;
      }
      try {
         Properties properties = new Properties();
         properties.load(stream);
         return properties;
      } catch (IOException e) {
         return null;
      } finally {
         StreamUtil.close(stream);
      }
   }

   /**
    * Reads a long property: the value in the properties, else the System
    * property of that name, else the default. A value that does not parse
    * gives the default.
    *
    * @param properties the properties, or null
    * @param key the name of the property
    * @param defaultValue the default value
    * @return the value of the property
    */
   public static long getLongProperty(Properties properties, String key,
         long defaultValue) {
      String value = properties != null ? properties.getProperty(key) : null;
      if (value == null) {
         value = System.getProperty(key);
      }
      if (value == null) {
         return defaultValue;
      }
      try {
         return Long.parseLong(value.trim());
      } catch (NumberFormatException e) {
         return defaultValue;
      }
   }
}
