/*
 * Checks that the serializer pair installed by AmfRoundTrip.setUp carries enums, DOM documents and
 * beans of plugin classes through an AMF3 write and read. Most values are looked at twice. onWire
 * reads with BlazeDS's own deserializer and typed creation off, which shows what a client
 * receives. roundTrip reads with the project's deserializer, which shows what a service gets back.
 * tearDown resets the thread's servlet config and type marshalling context so that the registry
 * set up by the plugin test does not reach later tests.
 */
package com.vmware.vise.messaging.amf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vmware.tckiss.core.TcKissRegistryImpl;

import flex.messaging.FlexContext;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.TypeMarshallingContext;
import flex.messaging.io.amf.ASObject;

import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The serializer pair joins Amf3Output and Amf3Input to BlazeDS.
 */
public class AmfWirePathTest {

   /** An enum whose constant has a body of its own. */
   public enum Power {
      /**
       * ON has a body of its own, so its runtime class is an anonymous subclass of Power and its
       * toString gives "on" rather than the constant name; the round trip must still return the
       * same constant.
       */
      ON {
         @Override
         public String toString() {
            return "on";
         }
      },
      OFF
   }

   /** A bean with an enum and two strings. */
   public static class Holder {
      private TimeUnit _unit;
      private String _longText;
      private String _shortText;

      public TimeUnit getUnit() {
         return _unit;
      }

      public void setUnit(TimeUnit unit) {
         _unit = unit;
      }

      public String getLongText() {
         return _longText;
      }

      public void setLongText(String longText) {
         _longText = longText;
      }

      public String getShortText() {
         return _shortText;
      }

      public void setShortText(String shortText) {
         _shortText = shortText;
      }
   }

   @Before
   public void setUp() {
      AmfRoundTrip.setUp();
   }

   @After
   public void tearDown() {
      // BlazeDS keeps the last servlet config: leave one without plugins.
      FlexContext.setThreadLocalServletConfig(new MockServletConfig());
      // A fresh TypeMarshallingContext replaces the one the reads used, whose class loader
      // ClassLoaderHelper uses to load the classes named in messages.
      TypeMarshallingContext.setTypeMarshallingContext(
            new TypeMarshallingContext());
   }

   @Test
   public void enumGoesOutAsWrapperAndComesBackAloneAndInBean()
         throws Exception {
      // With typed creation off, the enum shows as an ASObject typed with the enum's class name,
      // and its value entry holds the constant's name.
      ASObject wire = (ASObject) AmfRoundTrip.onWire(TimeUnit.SECONDS);
      assertEquals(TimeUnit.class.getName(), wire.getType());
      assertEquals("SECONDS", wire.get("value"));
      assertSame(TimeUnit.SECONDS, AmfRoundTrip.roundTrip(TimeUnit.SECONDS));
      assertSame(Power.ON, AmfRoundTrip.roundTrip(Power.ON));

      Holder holder = new Holder();
      holder.setUnit(TimeUnit.DAYS);
      // The longer string is read before the shorter one, and the short text must come back as
      // exactly "short", with nothing left over from the longer one.
      holder.setLongText("a string long enough to grow the reused buffer");
      holder.setShortText("short");
      Holder back = (Holder) AmfRoundTrip.roundTrip(holder);
      assertSame(TimeUnit.DAYS, back.getUnit());
      assertEquals(holder.getLongText(), back.getLongText());
      assertEquals("short", back.getShortText());
   }

   @Test
   public void xmlDocumentGoesOutAsItsTextAndComesBackEqual()
         throws Exception {
      // The text holds a processing instruction, escaped quotes and an escaped ampersand in an
      // attribute, a comment, escaped element text, a CDATA section and an empty element.
      String xml = "<?xml-stylesheet href=\"a.css\"?><root a=\"x &amp; &quot;y&quot;\">"
            + "<!--note--><item>1 &lt; 2 &amp; 3</item><![CDATA[<raw>]]><empty/></root>";
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document document = factory.newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml)));

      // The written bytes, read as UTF-8, contain the input text unchanged, so the document goes
      // out as that text; this write runs before allowXml is set.
      assertTrue(new String(AmfRoundTrip.write(document), "UTF-8")
            .contains(xml));
      SerializationContext context =
            SerializationContext.getSerializationContext();
      // Only the read back runs with allowXml on, and the finally block turns it off again on the
      // thread's shared context.
      context.allowXml = true;
      try {
         Document back = (Document) AmfRoundTrip.roundTrip(document);
         assertTrue(document.isEqualNode(back));
      } finally {
         context.allowXml = false;
      }
   }

   @Test
   public void pluginTypeIsCreatedWithFirstPluginLoaderThatHasIt()
         throws Exception {
      MockServletContext servletContext = new MockServletContext();
      GenericWebApplicationContext webContext =
            new GenericWebApplicationContext(servletContext);
      webContext.refresh();
      servletContext.setAttribute(
            WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE,
            webContext);
      FlexContext.setThreadLocalServletConfig(
            new MockServletConfig(servletContext));
      Holder holder = new Holder();
      holder.setShortText("plugin");

      // Without the registry, BlazeDS creates the object itself.
      assertSame(Holder.class, AmfRoundTrip.roundTrip(holder).getClass());

      URL testClasses = Holder.class.getProtectionDomain().getCodeSource()
            .getLocation();
      // With a null parent, this loader finds Holder only in the test classes folder and defines
      // its own Holder class, distinct from the one the test code uses.
      ClassLoader pluginLoader =
            new URLClassLoader(new URL[] { testClasses }, null);
      // LinkedHashMap keeps insertion order, so "without", whose loader has no URLs and cannot
      // load Holder, comes before "with"; the object must come from the first loader that has the
      // class.
      Map<String, ApplicationContext> plugins =
            new LinkedHashMap<String, ApplicationContext>();
      plugins.put("without", pluginContext(new URLClassLoader(new URL[0], null)));
      plugins.put("with", pluginContext(pluginLoader));
      webContext = new GenericWebApplicationContext(servletContext);
      webContext.registerBean("tcKissRegistry", TcKissRegistryImpl.class,
            plugins);
      webContext.refresh();
      servletContext.setAttribute(
            WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE,
            webContext);

      Object back = AmfRoundTrip.roundTrip(holder);
      // The result's class comes from pluginLoader, so it is not the test's Holder and a cast
      // would throw ClassCastException; that is why the getter is called by reflection.
      assertSame(pluginLoader, back.getClass().getClassLoader());
      assertEquals("plugin",
            back.getClass().getMethod("getShortText").invoke(back));
   }

   private static ApplicationContext pluginContext(ClassLoader loader) {
      GenericApplicationContext context = new GenericApplicationContext();
      context.setClassLoader(loader);
      return context;
   }
}
