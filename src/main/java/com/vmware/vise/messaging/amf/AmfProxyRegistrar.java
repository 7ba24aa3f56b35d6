/*
 * Base class for registering custom BlazeDS bean proxies. init calls the overridable
 * registerCustomProxies, then, when a BundleContext is given, adds a bundle listener. On every
 * STOPPED bundle event that listener registers the proxies again and re-adds a fixed set of
 * ignored bean properties on BeanProxy. The static loadProperties reads a classpath properties
 * file into a map from class name to a map of property name to type name.
 */
package com.vmware.vise.messaging.amf;

import com.vmware.vise.util.io.StreamUtil;

import flex.messaging.io.amf.ASObject;

import java.io.File;
import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * Class whose purpose is to register the needed proxies that
 * customize the AMF serialization/deserialization.
 */
public class AmfProxyRegistrar {

   public static final String DEFAULT_FIELD_MAPPING_FILENAME =
      "fieldmap.properties";

   private void initBundleListener(@Nonnull BundleContext bundleContext) {
      bundleContext.addBundleListener(new BundleListener() {
         @Override
         public void bundleChanged(BundleEvent event) {
            switch (event.getType()) {
            case BundleEvent.STOPPED:
               /*
                * When a bundle is stopped, re-register the custom proxies
                * and reset the static setup of the Blaze DS BeanProxy.
                */
               registerCustomProxies();
               // Runs after the proxies are registered again; the ignored properties are added
               // only from this listener path.
               reinitStaticBlazedsSetup();
               break;
            default:
               break;
            }
         }
      });
   }

   /**
    * Overridden by subclasses to register custom BeanProxy instances.
    */
   protected void registerCustomProxies() {
   }

   private void reinitStaticBlazedsSetup() {
      // Leaves out the "empty" property that isEmpty() exposes on maps and collections.
      BeanProxy.addIgnoreProperty(AbstractMap.class, "empty");
      BeanProxy.addIgnoreProperty(AbstractCollection.class, "empty");
      BeanProxy.addIgnoreProperty(ASObject.class, "type");
      // strip details of server-side stack traces
      BeanProxy.addIgnoreProperty(Throwable.class, "stackTrace");
      // Leaves out File getters that return further File objects, such as getParentFile.
      BeanProxy.addIgnoreProperty(File.class, "parentFile");
      BeanProxy.addIgnoreProperty(File.class, "canonicalFile");
      BeanProxy.addIgnoreProperty(File.class, "absoluteFile");
   }

   protected static Map<String, Map<String, String>> loadProperties(
      String filename) {
      Map<String, Map<String, String>> typesMap =
         new HashMap<String, Map<String, String>>();
      InputStream inStream = null;

      try {
         Properties properties = new Properties();
         // The filename is resolved through this class loader's resources; a missing resource
         // yields a null stream, Properties.load then throws, and the error is rethrown as a
         // RuntimeException.
         inStream = AmfMessageSerializer.class.getClassLoader()
            .getResourceAsStream(filename);
         properties.load(inStream);

         // Each value is a comma-separated list of name:type pairs, so Foo=size:int,label:String
         // becomes Foo mapped to {size=int, label=String}.
         for (Object key : properties.keySet()) {
            String className = String.valueOf(key);
            String value = properties.getProperty(className);
            if (value != null) {
               Map<String, String> propertyTypeByPropertyName =
                  new HashMap<String, String>();

               String[] nameTypePairs = value.split(",");

               for (String nameType : nameTypePairs) {
                  String[] nameAndType = nameType.split(":");

                  // Entries without exactly one colon, such as "size" or "a:b:c", are dropped;
                  // whitespace is not trimmed.
                  if (nameAndType.length == 2) {
                     propertyTypeByPropertyName.put(nameAndType[0], nameAndType[1]);
                  }
               }

               typesMap.put(className, propertyTypeByPropertyName);
            }
         }

         properties.clear();
      } catch (Exception e) {
         throw new RuntimeException(e);
      } finally {
         // The stream is closed on success and on failure.
         StreamUtil.close(inStream);
      }

      return typesMap;
   }

   /**
    * No-args constructor that may only be invoked by subclasses.
    */
   protected AmfProxyRegistrar() {
   }

   protected void init(BundleContext bundleContext) {
      registerCustomProxies();
      // With no bundle context, the proxies are registered once and no listener re-registers them.
      if (bundleContext != null) {
         initBundleListener(bundleContext);
      }
   }

}
