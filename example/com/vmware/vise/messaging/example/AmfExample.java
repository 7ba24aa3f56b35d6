package com.vmware.vise.messaging.example;

import com.vmware.vim.binding.impl.vmodl.BinaryImpl;
import com.vmware.vise.messaging.amf.AmfMessageDeserializer;
import com.vmware.vise.messaging.amf.AmfMessageSerializer;
import com.vmware.vise.messaging.amf.CoreAmfProxyRegistrar;

import flex.messaging.io.MessageDeserializer;
import flex.messaging.io.MessageIOConstants;
import flex.messaging.io.MessageSerializer;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.MessageBody;
import flex.messaging.validators.ClassDeserializationValidator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Arrays;

/**
 * The library's example: does the host's part, writes an AMF message holding
 * an enum, a URI, a Binary and a bean, reads it back and prints both sides.
 */
public class AmfExample {

   /** The power state of a virtual machine. */
   public enum PowerState {
      poweredOn, poweredOff
   }

   /** A bean that a service sends. */
   public static class VirtualMachine {
      private String _name;
      private PowerState _powerState;

      public String getName() {
         return _name;
      }

      public void setName(String name) {
         _name = name;
      }

      public PowerState getPowerState() {
         return _powerState;
      }

      public void setPowerState(PowerState powerState) {
         _powerState = powerState;
      }

      @Override
      public String toString() {
         return "VirtualMachine(" + _name + ", " + _powerState + ")";
      }
   }

   /**
    * Runs the example.
    *
    * @param args not used
    * @throws Exception when the message cannot be written or read
    */
   public static void main(String[] args) throws Exception {
      // The host's part: the core proxies, the serializer pair, and this
      // package opened to deserialization.
      CoreAmfProxyRegistrar.newInstance(null);
      // The context is per thread; the serializer and deserializer classes set on it here decide
      // what newMessageSerializer and newMessageDeserializer return further down, so they must be
      // set before either call.
      SerializationContext context =
            SerializationContext.getSerializationContext();
      context.setSerializerClass(AmfMessageSerializer.class);
      context.setDeserializerClass(AmfMessageDeserializer.class);
      ((ClassDeserializationValidator) context.getDeserializationValidator())
            .addAllowClassPattern("com.vmware.*");

      VirtualMachine vm = new VirtualMachine();
      vm.setName("vm-42");
      vm.setPowerState(PowerState.poweredOn);
      // One value of each kind the core proxies handle, plus a plain bean whose enum property
      // rides inside it.
      Object[] written = { PowerState.poweredOff,
            new URI("urn:vmomi:VirtualMachine:vm-42:server-guid"),
            new BinaryImpl("hello".getBytes("UTF-8")), vm };

      // AMF3 makes the serializer switch to the AMF3 writer, which is Amf3Output here; without it
      // the body would be written as AMF0.
      ActionMessage request = new ActionMessage(MessageIOConstants.AMF3);
      request.addBody(new MessageBody("example", "/1", written));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      MessageSerializer serializer = context.newMessageSerializer();
      serializer.initialize(context, bytes, null);
      serializer.writeMessage(request);

      MessageDeserializer deserializer = context.newMessageDeserializer();
      deserializer.initialize(context,
            new ByteArrayInputStream(bytes.toByteArray()), null);
      // An empty message that readMessage fills; only its first body is read, since one was
      // written.
      ActionMessage response = new ActionMessage();
      deserializer.readMessage(response, new ActionContext());
      Object[] read = (Object[]) response.getBody(0).getData();

      System.out.println("AMF message of " + bytes.size() + " bytes");
      // read is indexed with written's bounds, so the read array must come back with at least as
      // many elements as were written.
      for (int i = 0; i < written.length; i++) {
         String before = describe(written[i]);
         String after = describe(read[i]);
         System.out.println("written: " + before + "  read: " + after
               + (before.equals(after) ? "  (equal)" : "  (DIFFERENT)"));
      }
   }

   /**
    * A Binary is described by its bytes so that two Binaries with the same content describe alike;
    * other values by simple class name and toString.
    */
   private static String describe(Object value) {
      if (value instanceof BinaryImpl) {
         return "Binary" + Arrays.toString(((BinaryImpl) value).asArray());
      }
      return value.getClass().getSimpleName() + " " + value;
   }
}
