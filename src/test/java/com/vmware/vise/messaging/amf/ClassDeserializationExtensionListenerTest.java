/*
 * Checks that ClassDeserializationExtensionListener, on a plugin package event, takes the
 * Export-Package headers of the package's bundles and allows those packages. They are allowed on
 * the helper and on the deserialization validator of a broker that the listener reaches through
 * OSGi services and a servlet context. setUp writes a package to disk with one unpacked bundle and
 * one jar bundle, and starts a broker under a new id. handle mocks the OSGi side so that the
 * listener finds exactly that broker, then sends a single event.
 */
package com.vmware.vise.messaging.amf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vmware.vise.extensionfw.PluginPackageEvent;
import com.vmware.vise.extensionfw.PluginPackageInfo;
import com.vmware.vise.util.serialization.ClassDeserializationValidatorHelper;

import flex.messaging.MessageBroker;
import flex.messaging.security.LoginManager;
import flex.messaging.util.RedeployManager;
import flex.messaging.validators.ClassDeserializationValidator;
import flex.messaging.validators.DeserializationValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * ClassDeserializationExtensionListener handling the events of the extension
 * framework, with OSGi played by Mockito.
 */
public class ClassDeserializationExtensionListenerTest {

   /**
    * Counts brokers across tests, so each setUp gives its broker an id that no earlier test used.
    */
   private static int _brokers;

   @Rule
   public TemporaryFolder _folder = new TemporaryFolder();

   private PluginPackageInfo _package;
   private MessageBroker _broker;
   private ClassDeserializationValidatorHelper _helper;

   @Before
   public void setUp() throws Exception {
      File plugins = _folder.newFolder("package", "plugins");
      File manifestFile = new File(plugins, "ui/META-INF/MANIFEST.MF");
      manifestFile.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(manifestFile)) {
         // The export header carries a version attribute and a uses directive whose quoted value
         // holds commas; the expected patterns show that only org.mockito and org.junit.rules are
         // taken from it.
         manifest("com.acme.ui;singleton:=true",
               "org.mockito;version=\"4.0\";uses:=\"a.b,c.d\",org.junit.rules")
               .write(out);
      }
      // A jar holding only a manifest, which adds org.junit.runner from a second bundle form.
      new JarOutputStream(new FileOutputStream(new File(plugins, "data.jar")),
            manifest("com.acme.data", "org.junit.runner")).close();
      _package = new PluginPackageInfo("acme", plugins.getParentFile());
      _broker = new MessageBroker(false, "broker-" + ++_brokers);
      _broker.setLoginManager(new LoginManager());
      _broker.setRedeployManager(new RedeployManager());
      _broker.start();
      // A fresh helper per test, so its patterns start empty.
      _helper = new ClassDeserializationValidatorHelper();
   }

   @Test
   public void deployedPackagesAreAllowedOnMatchingBroker() throws Exception {
      ClassDeserializationValidator validator =
            (ClassDeserializationValidator) _broker.getDeserializationValidator();
      // The excluded id "other" does not match the package id "acme", so the package is handled.
      handle("com.acme.ui", PluginPackageEvent.Type.DEPLOYED, "other");

      // The three exported packages from both bundles, plus a fourth pattern found in neither
      // manifest that matches the package of CoreAmfProxyRegistrar.
      assertEquals(new HashSet<String>(Arrays.asList("org.mockito",
            "org.junit.rules", "org.junit.runner", "com.vmware")),
            _helper.getAllowClassPatterns());
      // The broker's existing validator is changed in place, not replaced.
      assertSame(validator, _broker.getDeserializationValidator());
      assertAllowed(true);
      // A class outside every allowed pattern is still refused.
      assertFalse(validator.validateCreation(MockServletContext.class));

      // a broker without a validator is given one
      _broker.setDeserializationValidator(null);
      handle("com.acme.ui", PluginPackageEvent.Type.DEPLOYED, "other");
      assertAllowed(true);
   }

   @Test
   public void nothingChangesForUndeployedExcludedOrPlatformOrForeign()
         throws Exception {
      // An undeploy adds nothing, and a deploy whose package id is in the excluded set is skipped.
      handle("com.acme.ui", PluginPackageEvent.Type.UNDEPLOYED, "other");
      handle("com.acme.ui", PluginPackageEvent.Type.DEPLOYED, "acme");
      assertTrue(_helper.getAllowClassPatterns().isEmpty());
      assertAllowed(false);

      // A deploy arriving through this web bundle name allows nothing either.
      handle("com.vmware.vsphere.client.ui", PluginPackageEvent.Type.DEPLOYED,
            "other");
      assertAllowed(false);

      // A validator of another type stays on the broker and is not swapped for a
      // ClassDeserializationValidator.
      DeserializationValidator foreign = mock(DeserializationValidator.class);
      _broker.setDeserializationValidator(foreign);
      handle("com.acme.ui", PluginPackageEvent.Type.DEPLOYED, "other");
      assertSame(foreign, _broker.getDeserializationValidator());
   }

   /**
    * Checks one class from each exported package and one from the project's own package, all
    * against the same expected answer.
    */
   private void assertAllowed(boolean allowed) {
      DeserializationValidator validator =
            _broker.getDeserializationValidator();
      assertEquals(allowed, validator.validateCreation(org.mockito.Mockito.class));
      assertEquals(allowed, validator.validateCreation(org.junit.rules.TestName.class));
      assertEquals(allowed, validator.validateCreation(org.junit.runner.JUnitCore.class));
      assertEquals(allowed, validator.validateCreation(CoreAmfProxyRegistrar.class));
   }

   /**
    * Builds one listener per call. The OSGi lookup for ServletContext services returns a single
    * reference whose bundle has the given symbolic name. That service's servlet context holds a
    * web context with the test's broker as a bean named by its id.
    */
   private void handle(String webBundle, PluginPackageEvent.Type type,
         String excludedId) throws Exception {
      Bundle bundle = mock(Bundle.class);
      when(bundle.getSymbolicName()).thenReturn(webBundle);
      ServiceReference<?> reference = mock(ServiceReference.class);
      doReturn(bundle).when(reference).getBundle();
      MockServletContext servletContext = new MockServletContext();
      GenericWebApplicationContext webContext =
            new GenericWebApplicationContext(servletContext);
      webContext.registerBean(_broker.getId(), MessageBroker.class,
            () -> _broker);
      webContext.refresh();
      // Spring's attribute key for the web context of a FrameworkServlet named springServlet.
      servletContext.setAttribute(
            "org.springframework.web.servlet.FrameworkServlet.CONTEXT.springServlet",
            webContext);
      BundleContext bundleContext = mock(BundleContext.class);
      doReturn(new ServiceReference<?>[] { reference }).when(bundleContext)
            .getAllServiceReferences(ServletContext.class.getName(), null);
      doReturn(servletContext).when(bundleContext).getService(reference);

      ClassDeserializationExtensionListener listener =
            new ClassDeserializationExtensionListener();
      listener.setBundleContext(bundleContext);
      listener.setClassDeserializationValidatorHelper(_helper);
      // Package ids in this set are skipped; the tests pass "other" to have the package handled
      // and "acme" to exclude it.
      listener.setExcludedPluginPackages(Collections.singleton(excludedId));
      listener.handleEvent(new PluginPackageEvent(type, _package));
   }

   /**
    * Builds a manifest with only Manifest-Version and the two OSGi headers that the tests vary.
    */
   private static Manifest manifest(String symbolicName, String exports) {
      Manifest manifest = new Manifest();
      Attributes attributes = manifest.getMainAttributes();
      attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
      attributes.putValue("Bundle-SymbolicName", symbolicName);
      attributes.putValue("Export-Package", exports);
      return manifest;
   }
}
