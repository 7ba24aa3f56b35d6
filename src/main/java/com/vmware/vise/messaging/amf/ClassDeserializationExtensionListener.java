/*
 * Listens for plugin package events and widens the classes that BlazeDS message brokers may
 * deserialize. Each non-undeploy event first refreshes a cache that maps web bundle symbolic names
 * to their first Spring MessageBroker bean name. Then, for each package not in the excluded set,
 * it reads the bundle manifests under the package's plugins directory. It gathers their exported
 * packages plus "com.vmware" and passes them to the optional validator helper. For each bundle
 * that is also a cached web bundle, it adds "package.*" allow patterns to that broker's
 * ClassDeserializationValidator, creating one if the broker has none. The bundle context, helper
 * and excluded set are supplied through setters before events arrive.
 */
package com.vmware.vise.messaging.amf;

import com.vmware.vise.extensionfw.BundlePackageInfo;
import com.vmware.vise.extensionfw.ExtensionListener;
import com.vmware.vise.extensionfw.PluginPackageEvent;
import com.vmware.vise.extensionfw.PluginPackageInfo;
import com.vmware.vise.util.io.StreamUtil;
import com.vmware.vise.util.serialization.ClassDeserializationValidatorHelper;

import flex.messaging.MessageBroker;
import flex.messaging.validators.ClassDeserializationValidator;
import flex.messaging.validators.DeserializationValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.gemini.blueprint.context.BundleContextAware;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * This extension listener listens on deploy extensions.
 * For every plugin package that is added it scans the plugin bundles for
 * exported packages. Then for all web applications that contain the
 * corresponding plugin bundles it extends the classes that are allowed to be
 * deserialized.
 */
public class ClassDeserializationExtensionListener implements
                                                  ExtensionListener,
                                                  BundleContextAware {

   /**
    * Subdirectory of a plugin package directory that holds its bundle files and directories.
    */
   private static final String PLUGINS_URI = "plugins";

   /**
    * Manifest location inside a bundle stored as a directory.
    */
   private static final String MANIFEST_URI = "META-INF/MANIFEST.MF";

   /**
    * The servlet-context attribute under which Spring's FrameworkServlet, for a servlet named
    * springServlet, publishes its web application context.
    */
   private static final String FRAMEWORK_APP_CONTEXT =
      "org.springframework.web.servlet.FrameworkServlet.CONTEXT.springServlet";

   private final static Log _logger =
      LogFactory.getLog(ClassDeserializationExtensionListener.class);

   /**
    * Filled by processWebBundles; entries are only added, so they persist across events.
    */
   private Map<String, String> _webBundlesToMessageBrokerIdMap =
      new HashMap<String, String>();

   /**
    * When null, processWebBundles logs an error and the cache is not refreshed.
    */
   private BundleContext _bundleContext;

   /**
    * Optional; when null, only the message broker validators receive the packages.
    */
   private ClassDeserializationValidatorHelper _classDeserializationValidatorHelper;

   /**
    * Read for every plugin package in handleEvent, so it must be set before the first non-undeploy
    * event.
    */
   private Set<String> _excludedPluginPackageIds;

   /**
    * {@inheritDoc}
    */
   @Override
   public void setBundleContext(BundleContext bundleContext) {
      _bundleContext = bundleContext;
   }

   public void setClassDeserializationValidatorHelper(
      ClassDeserializationValidatorHelper value) {
      _classDeserializationValidatorHelper = value;
   }

   /**
    * Sets a set of plugin package ids to exclude during deserialization
    * processing.
    * Not null.
    */
   public void setExcludedPluginPackages(Set<String> pluginPackageIds) {
      _excludedPluginPackageIds = pluginPackageIds;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void handleEvent(PluginPackageEvent event) throws Exception {

      // Undeploy events leave the cache and all allowed patterns unchanged.
      if (PluginPackageEvent.Type.UNDEPLOYED.equals(event.getType())) {
         return; //noop
      }

      // The refresh happens before the empty-package check, so web bundles are cached even for
      // events with no packages.
      processWebBundles();

      PluginPackageInfo[] pluginPackageInfos = event.getPluginPackageInfos();
      if (pluginPackageInfos == null || pluginPackageInfos.length == 0) {
         return;
      }

      for (PluginPackageInfo ppi : pluginPackageInfos) {
         if (_excludedPluginPackageIds.contains(ppi.getId())) {
            continue;
         }

         // Keyed by bundle symbolic name; when two bundles share a name, the one read later
         // replaces the earlier one.
         Map<String, BundlePackageInfo> bundleInfos =
            getBundleExportedPackages(ppi.getDirectory());

         // Packages with no plugins directory or no readable manifests are skipped.
         if (bundleInfos.isEmpty()) {
            continue;
         }

         // Creating a set to avoid duplications.
         Set<String> exportPackages = new HashSet<String>();

         List<String> matchingWebAppBundles = new ArrayList<String>();

         for (Map.Entry<String, BundlePackageInfo> entry : bundleInfos
            .entrySet()) {
            String name = entry.getKey();

            // Only bundles that belong to this plugin package and are also cached web bundles get
            // validator patterns.
            if (_webBundlesToMessageBrokerIdMap.containsKey(name)) {
               matchingWebAppBundles.add(name);
            }

            BundlePackageInfo bpi = entry.getValue();
            exportPackages.addAll(bpi.getExportPackages());
         }

         // Added for every package, so every updated validator also allows com.vmware.* classes.
         exportPackages.add("com.vmware");

         if (_classDeserializationValidatorHelper != null) {
            // The helper receives plain package names, while the validators below receive them
            // with a ".*" suffix.
            _classDeserializationValidatorHelper
               .addAllowClassPatterns(exportPackages);
         }

         for (String name : matchingWebAppBundles) {
            String messageBrokerId = _webBundlesToMessageBrokerIdMap.get(name);

            // The bean name cached by processWebBundles is used as the broker id.
            MessageBroker msgbroker =
               MessageBroker.getMessageBroker(messageBrokerId);

            if (msgbroker == null) {
               _logger.error("Failed to find message broker for id "
                  + messageBrokerId);
               continue;
            }

            ClassDeserializationValidator validator = null;
            DeserializationValidator existingValidator =
               msgbroker.getDeserializationValidator();

            // A broker without a validator gets a new ClassDeserializationValidator, initialized
            // with the broker id and no properties, before patterns are added.
            if (existingValidator == null) {
               validator = new ClassDeserializationValidator();
               validator.initialize(messageBrokerId, null);
               msgbroker.setDeserializationValidator(validator);
            } else if (existingValidator instanceof ClassDeserializationValidator) {
               validator =
                  (ClassDeserializationValidator) existingValidator;
            } else {
               // A validator of any other type is left unchanged, and this bundle gets no
               // patterns.
               _logger.warn("Unrecognized DeserializationValidator defined "
                  + "for bundle " + name);
               continue;
            }

            // Add these packages to the list of allowed patterns.
            for (String pkg : exportPackages) {
               // A package such as org.example.model becomes the pattern org.example.model.*,
               // which allows classes in that package.
               String pattern = pkg + ".*";
               _logger.debug(String.format(
                  "Adding pattern %s to allow deserialization for message broker %s.",
                  pattern, messageBrokerId));
               validator.addAllowClassPattern(pattern);
            }
         }
      }
   }

   private Map<String, BundlePackageInfo> getBundleExportedPackages(
      File packageDir) {

      // Expected layout: the package directory contains a plugins directory with one entry per
      // bundle.
      File pluginsDir = new File(packageDir, PLUGINS_URI);
      if (!pluginsDir.exists())
         return Collections.emptyMap();

      // listFiles returns null when the path is not a directory or cannot be read.
      File[] files = pluginsDir.listFiles();
      if (files == null) {
         return Collections.emptyMap();
      }
      Map<String, BundlePackageInfo> result =
         new HashMap<String, BundlePackageInfo>(files.length);

      for (File file : files) {
         Manifest manifest = getManifest(file);
         if (manifest != null) {
            BundlePackageInfo bep = new BundlePackageInfo(manifest);
            // Entries without a manifest, and files that are not .jar or .war, are skipped.
            result.put(bep.getBundleSymbolicName(), bep);
         }
      }
      return result;
   }

   private void processWebBundles() {
      if (_bundleContext == null) {
         _logger
            .error("BundleContext is null in ClassDeserializationExtensionListener!");
         return;
      }

      ServiceReference<?>[] references = null;
      try {
         // Each web application bundle registers a ServletContext service, so this lists the
         // candidate web bundles.
         references =
            _bundleContext.getAllServiceReferences(ServletContext.class
               .getName(), null);
      } catch (Exception e) {
         _logger.error("Failed to get web application bundles.", e);
         return;
      }

      if (references == null) {
         _logger.error("Failed to find any web application bundles.");
         return;
      }

      for (ServiceReference<?> reference : references) {
         String[] messageBrokers = null;
         String context = null;
         String symbolicName = null;

         try {
            symbolicName = reference.getBundle().getSymbolicName();
            // Skips bundles without a symbolic name, names with the "com.vmware.vsphere.client."
            // prefix, and bundles already cached.
            if (symbolicName == null
               || symbolicName.startsWith("com.vmware.vsphere.client.")
               || _webBundlesToMessageBrokerIdMap.containsKey(symbolicName)) {
               continue; //nothing new to add;
            }

            ServletContext ctx = (ServletContext) _bundleContext
               .getService(reference);
            context = ctx.getContextPath();

            // A value that is not a ConfigurableWebApplicationContext fails this cast; the
            // exception is caught below and logged.
            ConfigurableWebApplicationContext cwctx =
               (ConfigurableWebApplicationContext) ctx
                  .getAttribute(FRAMEWORK_APP_CONTEXT);
            if (cwctx == null || symbolicName == null) {
               _logger
                  .debug(String
                     .format(
                        "Spring BlazeDS integration not supported for bundle '%s' with web context '%s'.",
                        symbolicName, context));
               continue;
            }

            // When several MessageBroker beans exist, only the first name is cached.
            messageBrokers = cwctx.getBeanNamesForType(MessageBroker.class);
            if (messageBrokers == null || messageBrokers.length == 0) {
               continue; // Not spring blazeds instance - nothing to be done
            }
         } catch (Exception e) {
            // A failure in one bundle is logged, and the other references are still processed.
            _logger.error(String.format(
               "Failed to process bundle %s for '%s' web application.",
               symbolicName, context), e);
            continue;
         }
         // Reached only when the bundle has a Spring web context with at least one MessageBroker
         // bean.
         _webBundlesToMessageBrokerIdMap.put(symbolicName, messageBrokers[0]);
      }
   }

   // retrieves the bundle manifest if the plugin bundle is defined as a
   // directory or as a jar/war file.
   private Manifest getManifest(File file) {
      Manifest manifest = null;

      try {
         // A directory is treated as a bundle stored as a directory and read through its manifest
         // file; a plain file is opened only if it ends in .jar or .war.
         if (file.isDirectory()) {
            File manifestFile = new File(file, MANIFEST_URI);

            if (manifestFile.exists()) {
               InputStream stream = new FileInputStream(manifestFile);
               try {
                  manifest = new Manifest();
                  manifest.read(stream);
               } finally {
                  StreamUtil.close(stream);
               }
            }
         } else {
            String fileName = file.getName();
            if (fileName.endsWith(".jar") || fileName.endsWith(".war")) {
               JarFile jf = new JarFile(file);
               try {
                  // getManifest returns null for an archive without a manifest, and that bundle is
                  // then skipped.
                  manifest = jf.getManifest();
               } finally {
                  StreamUtil.close(jf);
               }
            }
         }
      } catch (IOException e) {
         _logger.error("Error loading bundle manifest for " + file.getName(),
            e);
         // An I/O error is logged and treated the same as a missing manifest.
         manifest = null;
      }

      return manifest;
   }
}
