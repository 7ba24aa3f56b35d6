/*
 * Checks how DataObjectProxy writes VMODL data objects. Each property goes out wrapped in a typed
 * data object that holds it under a value entry, and a byte array goes out unwrapped. The
 * project's reader unwraps them back into the bean's own property types. Further tests cover a
 * property renamed through the test's fieldmap.properties, and the proxies that localize VIM and
 * vAPI messages and vAPI errors. assertBoxed is the shared check for one wrapped property.
 */
package com.vmware.vise.messaging.amf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vmware.vim.binding.vmodl.DataObject;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vise.core.model.ArrayDataObject;
import com.vmware.vise.core.model.BooleanDataObject;
import com.vmware.vise.core.model.DateDataObject;
import com.vmware.vise.core.model.NumberDataObject;
import com.vmware.vise.core.model.StringDataObject;
import com.vmware.vise.messaging.util.VmodlHelper;
import com.vmware.vise.vim.common.vapi.error.VapiException;
import com.vmware.vise.vim.common.vapi.localization.LocalizedMessage;

import flex.messaging.io.amf.ASObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * DataObjectProxy and the localizing proxies.
 */
public class DataObjectsTest {

   /** A VMODL data object with a property of each kind. */
   public static class VmInfo extends DataObject {
      /**
       * Each kind appears as a primitive and as a boxed field where both exist, so both forms are
       * checked to share one wrapper type.
       */
      private boolean _template;
      private Boolean _connected;
      private int _cpus;
      private Integer _memory;
      /**
       * Set to NaN below; it reads back as null.
       */
      private Double _ratio;
      private String _name;
      /**
       * A char goes out as a one-letter StringDataObject and returns as a char.
       */
      private char _letter;
      private Date _created;
      /**
       * A Calendar goes out as a DateDataObject, as a Date does, and is rebuilt with the same time
       * in milliseconds.
       */
      private Calendar _changed;
      private String[] _tags;
      private byte[] _blob;

      public boolean isTemplate() { return _template; }
      public void setTemplate(boolean template) { _template = template; }
      public Boolean getConnected() { return _connected; }
      public void setConnected(Boolean connected) { _connected = connected; }
      public int getCpus() { return _cpus; }
      public void setCpus(int cpus) { _cpus = cpus; }
      public Integer getMemory() { return _memory; }
      public void setMemory(Integer memory) { _memory = memory; }
      public Double getRatio() { return _ratio; }
      public void setRatio(Double ratio) { _ratio = ratio; }
      public String getName() { return _name; }
      public void setName(String name) { _name = name; }
      public char getLetter() { return _letter; }
      public void setLetter(char letter) { _letter = letter; }
      public Date getCreated() { return _created; }
      public void setCreated(Date created) { _created = created; }
      public Calendar getChanged() { return _changed; }
      public void setChanged(Calendar changed) { _changed = changed; }
      public String[] getTags() { return _tags; }
      public void setTags(String[] tags) { _tags = tags; }
      public byte[] getBlob() { return _blob; }
      public void setBlob(byte[] blob) { _blob = blob; }
   }

   /** A data object listed in the test's fieldmap.properties. */
   public static class Mapped extends DataObject {
      /**
       * Named internalName in Java; fieldmap.properties gives it the wire name "name".
       */
      private String _internalName;

      public String getInternalName() { return _internalName; }
      public void setInternalName(String internalName) { _internalName = internalName; }
   }

   @Before
   public void setUp() {
      AmfRoundTrip.setUp();
   }

   @Test
   public void dataObjectPropertiesGoOutBoxed() throws Exception {
      // _memory is never set, so the wire must mark it as unset and the read must give null.
      VmInfo vm = new VmInfo();
      vm.setTemplate(true);
      vm.setConnected(Boolean.FALSE);
      vm.setCpus(4);
      vm.setRatio(Double.NaN);
      vm.setName("vm-42");
      vm.setLetter('x');
      vm.setCreated(new Date(1000L));
      Calendar changed = Calendar.getInstance();
      changed.setTimeInMillis(2000L);
      vm.setChanged(changed);
      vm.setTags(new String[] { "a", "b" });
      vm.setBlob(new byte[] { 7 });

      ASObject wire = (ASObject) AmfRoundTrip.onWire(vm);
      assertBoxed(wire, "template", BooleanDataObject.class, true);
      assertBoxed(wire, "connected", BooleanDataObject.class, false);
      // assertBoxed compares numbers by double value, so 4 matches whatever Number type the reader
      // hands back.
      assertBoxed(wire, "cpus", NumberDataObject.class, 4);
      assertBoxed(wire, "name", StringDataObject.class, "vm-42");
      assertBoxed(wire, "letter", StringDataObject.class, "x");
      assertBoxed(wire, "created", DateDataObject.class, new Date(1000L));
      // The Calendar at 2000 ms is written as the Date at 2000 ms.
      assertBoxed(wire, "changed", DateDataObject.class, new Date(2000L));
      // The String array is wrapped whole as an ArrayDataObject; its elements are checked only
      // after the round trip.
      assertEquals(ArrayDataObject.class.getName(),
            ((ASObject) wire.get("tags")).getType());
      assertArrayEquals(new byte[] { 7 }, (byte[]) wire.get("blob"));
      // after a set NumberDataObject went out, an unset one still says so
      ASObject memory = (ASObject) ((ASObject) AmfRoundTrip.onWire(vm))
            .get("memory");
      assertEquals(Boolean.TRUE, memory.get("isUnset"));

      // The project's reader unwraps the wrappers back into the plain field types of VmInfo.
      VmInfo back = (VmInfo) AmfRoundTrip.roundTrip(vm);
      assertTrue(back.isTemplate());
      assertEquals(Boolean.FALSE, back.getConnected());
      assertEquals(4, back.getCpus());
      // Both the unset Integer and the NaN Double come back as null.
      assertNull(back.getMemory());
      assertNull(back.getRatio());
      assertEquals("vm-42", back.getName());
      assertEquals('x', back.getLetter());
      assertEquals(new Date(1000L), back.getCreated());
      assertEquals(2000L, back.getChanged().getTimeInMillis());
      assertArrayEquals(new String[] { "a", "b" }, back.getTags());
   }

   @Test
   public void mappedPropertyGoesOutUnderItsWireName() throws Exception {
      Mapped mapped = new Mapped();
      mapped.setInternalName("esx-1");

      // The Java property name is absent; the value sits under the mapped name instead.
      ASObject wire = (ASObject) AmfRoundTrip.onWire(mapped);
      assertFalse(wire.containsKey("internalName"));
      assertBoxed(wire, "name", StringDataObject.class, "esx-1");
   }

   @Test
   public void vimMessageGoesOutWithItsCatalogText() throws Exception {
      LocalizableMessage message = new LocalizableMessage();
      message.setKey("vm.powered.on");
      // The argument pairs name with vm-42, which appears in the catalog text that replaces "as
      // sent" for this key.
      message.setArg(VmodlHelper.constructKeyValuePairs(
            Collections.<String, Object> singletonMap("name", "vm-42")));
      message.setMessage("as sent");
      ASObject wire = (ASObject) AmfRoundTrip.onWire(message);
      assertBoxed(wire, "message", StringDataObject.class,
            "Virtual machine vm-42 is powered on.");

      // A key absent from the catalog keeps the text as sent, still wrapped as a StringDataObject.
      message.setKey("not.in.catalog");
      message.setMessage("as sent");
      wire = (ASObject) AmfRoundTrip.onWire(message);
      assertBoxed(wire, "message", StringDataObject.class, "as sent");
   }

   @Test
   public void vapiMessageGoesOutAsLocalizedMessage() throws Exception {
      // The template's {0} and {1} are filled from the argument list in order, giving "Disk 2 of
      // vm-42 failed."; the result is a LocalizedMessage with a plain string message.
      ASObject wire = (ASObject) AmfRoundTrip.onWire(
            new com.vmware.vapi.std.LocalizableMessage(
                  "Disk {0} of {1} failed.", Arrays.asList("2", "vm-42")));
      assertEquals(LocalizedMessage.class.getName(), wire.getType());
      assertEquals("Disk 2 of vm-42 failed.", wire.get("message"));
   }

   @Test
   public void vapiErrorGoesOutAsVapiException() throws Exception {
      com.vmware.vapi.std.LocalizableMessage first =
            new com.vmware.vapi.std.LocalizableMessage("First {0}",
                  Arrays.asList("one"));
      com.vmware.vapi.std.LocalizableMessage second =
            new com.vmware.vapi.std.LocalizableMessage("Second", null);

      // With one message, the exception's text is that message localized: "First {0}" with "one"
      // gives "First one".
      ASObject wire = (ASObject) AmfRoundTrip.onWire(
            new com.vmware.vapi.std.errors.Error("own", Arrays.asList(first)));
      assertEquals(VapiException.class.getName(), wire.getType());
      assertEquals("First one", wire.get("message"));

      wire = (ASObject) AmfRoundTrip.onWire(new com.vmware.vapi.std.errors.Error(
            "own", Arrays.asList(first, second)));
      // With two messages, each is followed by a newline, and "Caused by:" plus a newline sits
      // between them; "Second", which has null arguments, appears as its template unchanged.
      assertEquals("First one\nCaused by:\nSecond\n", wire.get("message"));

      wire = (ASObject) AmfRoundTrip.onWire(new com.vmware.vapi.std.errors.Error(
            "own", null));
      // With no message list, the error's own text "own" is used.
      assertEquals("own", wire.get("message"));
   }

   /**
    * Checks one wrapped property: the wrapper's type name, its value, and that a set value carries
    * no isUnset entry.
    */
   private static void assertBoxed(ASObject wire, String property,
         Class<?> boxedType, Object value) {
      ASObject boxed = (ASObject) wire.get(property);
      assertEquals(boxedType.getName(), boxed.getType());
      Object actual = boxed.get("value");
      // Numbers are compared by double value with zero tolerance, since the reader may return a
      // different Number type than the one expected.
      if (actual instanceof Number && value instanceof Number) {
         assertEquals(((Number) value).doubleValue(),
               ((Number) actual).doubleValue(), 0);
      } else {
         assertEquals(value, actual);
      }
      assertFalse(boxed.containsKey("isUnset"));
   }
}
