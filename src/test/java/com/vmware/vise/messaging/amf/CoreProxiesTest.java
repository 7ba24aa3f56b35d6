/*
 * Checks that CoreAmfProxyRegistrar registers its proxies again after a bundle stops, and that a
 * serialization context is present after VapiAmfProxyRegistry handles a stop. It also checks how
 * TypeName, MethodName, Binary and URI values travel. Each wire test first reads with BlazeDS's
 * own deserializer to see the wrapper type and fields a client receives. It then round trips
 * through the project's pair to check that the original kind of value comes back.
 */
package com.vmware.vise.messaging.amf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.vmware.vapi.bindings.Structure;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vim.binding.impl.vmodl.MethodNameImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.DataObject;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.MethodName;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vise.core.model.BooleanDataObject;
import com.vmware.vise.core.model.UriWrapper;
import com.vmware.vise.messaging.amf.vapi.VapiAmfProxyRegistry;
import com.vmware.vise.messaging.amf.vapi.VapiLocalizableMessageProxy;
import com.vmware.vise.messaging.amf.vapi.VapiStructureProxy;

import flex.messaging.io.PropertyProxyRegistry;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * CoreAmfProxyRegistrar and the VMODL, Binary and URI proxies it registers.
 */
public class CoreProxiesTest {

   @Before
   public void setUp() {
      AmfRoundTrip.setUp();
   }

   @Test
   public void registrarRegistersProxiesAgainWhenBundleStops() {
      BundleContext bundleContext = mock(BundleContext.class);
      // The registrar adds a bundle listener to the context it is given; the captor takes that
      // listener so the test can fire a stop event by hand.
      CoreAmfProxyRegistrar.newInstance(bundleContext);
      ArgumentCaptor<BundleListener> listener =
            ArgumentCaptor.forClass(BundleListener.class);
      verify(bundleContext).addBundleListener(listener.capture());

      // Empties the proxy registry, so the lookups after the event check registrations that the
      // event made.
      PropertyProxyRegistry.getRegistry().clear();
      // Creating this anonymous subclass only runs its initializer, which clears the inherited
      // ignoreProperties before the event.
      new flex.messaging.io.BeanProxy() {
         private static final long serialVersionUID = 1L;
         {
            ignoreProperties.clear();
         }
      };
      listener.getValue().bundleChanged(
            new BundleEvent(BundleEvent.STOPPED, mock(Bundle.class)));

      PropertyProxyRegistry registry = PropertyProxyRegistry.getRegistry();
      // The lookups cover an enum, VMODL and vAPI types and the wrapper types; the checks also
      // cover DataObjectProxy's field map being loaded and the ignored properties of Throwable and
      // File being present.
      assertTrue(registry.getProxy(TimeUnit.class) instanceof EnumBeanProxy);
      assertTrue(registry.getProxy(TypeNameWrapper.class) instanceof TypeNameProxy);
      assertTrue(registry.getProxy(MethodName.class) instanceof MethodNameProxy);
      assertTrue(registry.getProxy(Binary.class) instanceof BinaryProxy);
      assertTrue(registry.getProxy(BooleanDataObject.class) instanceof DataObjectProxy);
      assertTrue(registry.getProxy(LocalizableMessage.class) instanceof LocalizableMessageProxy);
      assertTrue(registry.getProxy(DataObject.class) instanceof DataObjectProxy);
      assertTrue(registry.getProxy(UriWrapper.class) instanceof UriProxy);
      assertTrue(registry.getProxy(com.vmware.vapi.std.LocalizableMessage.class)
            instanceof VapiLocalizableMessageProxy);
      assertTrue(registry.getProxy(Structure.class) instanceof VapiStructureProxy);
      assertNotNull(DataObjectProxy._fieldMap);
      assertTrue(BeanProxy.isPropertyIgnored(Throwable.class, "stackTrace"));
      assertTrue(BeanProxy.isPropertyIgnored(java.io.File.class, "parentFile"));
   }

   @Test
   public void vapiRegistryRecreatesSerializationContextWhenBundleStops() {
      BundleContext bundleContext = mock(BundleContext.class);
      new VapiAmfProxyRegistry(bundleContext);
      ArgumentCaptor<BundleListener> listener =
            ArgumentCaptor.forClass(BundleListener.class);
      verify(bundleContext).addBundleListener(listener.capture());

      // Removes the thread's serialization context before the stop event, and the assertion below
      // then finds one present.
      SerializationContext.releaseThreadLocalObjects();
      listener.getValue().bundleChanged(
            new BundleEvent(BundleEvent.STOPPED, mock(Bundle.class)));
      assertNotNull(SerializationContext.getSerializationContext());
   }

   @Test
   public void typeNameTravelsByWsdlNameAndComesBackAsItsClass()
         throws Exception {
      // A TypeName built from the VMODL type that the type map gives for LocalizableMessage.
      TypeNameImpl typeName = new TypeNameImpl(VmodlTypeMap.Factory
            .getTypeMap().getVmodlType(LocalizableMessage.class));

      // On the wire it is a TypeNameWrapper carrying the Java class name as remoteClassName and
      // the WSDL name as value.
      ASObject wire = (ASObject) AmfRoundTrip.onWire(typeName);
      assertEquals(TypeNameWrapper.class.getName(), wire.getType());
      assertEquals(LocalizableMessage.class.getName(),
            wire.get("remoteClassName"));
      assertEquals("LocalizableMessage", wire.get("value"));

      TypeNameImpl back = (TypeNameImpl) AmfRoundTrip.roundTrip(typeName);
      // The reader turns the wrapper back into a TypeNameImpl whose type class is the same Class
      // object.
      assertSame(LocalizableMessage.class, back.getTypeClass());
   }

   @Test
   public void methodNameTravelsByWsdlNameAndEmptyOneGivesNoMethod()
         throws Exception {
      MethodNameImpl methodName = new MethodNameImpl("PowerOnVM_Task");

      ASObject wire = (ASObject) AmfRoundTrip.onWire(methodName);
      assertEquals(MethodNameWrapper.class.getName(), wire.getType());
      // A method name travels as its WSDL name only.
      assertEquals("PowerOnVM_Task", wire.get("value"));

      MethodNameImpl back = (MethodNameImpl) AmfRoundTrip.roundTrip(methodName);
      assertEquals("PowerOnVM_Task", back.getWsdlName());
      // An empty WSDL name reads back as null, not as a MethodNameImpl.
      assertNull(AmfRoundTrip.roundTrip(new MethodNameImpl("")));
   }

   @Test
   public void binaryTravelsAsItsBytes() throws Exception {
      // 0xff is the byte -1, so this checks that a negative byte keeps its value.
      byte[] bytes = { 1, 2, 3, (byte) 0xff };

      ASObject wire = (ASObject) AmfRoundTrip.onWire(new BinaryImpl(bytes));
      assertEquals(BinaryWrapper.class.getName(), wire.getType());
      // The wrapper's data entry is a plain byte array equal to the input.
      assertArrayEquals(bytes, (byte[]) wire.get("data"));

      BinaryImpl back = (BinaryImpl) AmfRoundTrip.roundTrip(new BinaryImpl(bytes));
      assertSame(BinaryImpl.class, back.getClass());
      assertArrayEquals(bytes, back.asArray());
      // Zero bytes come back as an empty array, not as null.
      BinaryImpl empty = (BinaryImpl) AmfRoundTrip.roundTrip(
            new BinaryImpl(new byte[0]));
      assertArrayEquals(new byte[0], empty.asArray());
   }

   @Test
   public void uriTravelsWithResourceTypeAndComesBack() throws Exception {
      URI uri = new URI("urn:vmomi:VirtualMachine:vm-42:server-guid");

      ASObject wire = (ASObject) AmfRoundTrip.onWire(uri);
      assertEquals(UriWrapper.class.getName(), wire.getType());
      assertEquals(uri.toString(), wire.get("uri"));
      // For this URI, resourceType is the third colon-separated part: urn, then vmomi, then
      // VirtualMachine.
      assertEquals("VirtualMachine", wire.get("resourceType"));

      // The round trip yields a URI equal to the original, not the wrapper.
      assertEquals(uri, AmfRoundTrip.roundTrip(uri));
   }
}
