package com.vmware.vise.messaging.amf;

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

/**
 * Plays a BlazeDS endpoint that is handed the project's serializer pair: it
 * writes an AMF3 message and reads it back.
 */
public class AmfRoundTrip {

   /**
    * Registers the core proxies and opens com.vmware classes to
    * deserialization, as the host does.
    *
    * @return the thread's serialization context, handed the serializer pair
    */
   public static SerializationContext setUp() {
      // The proxies go into BlazeDS's global registry; each test class calls this before writing.
      CoreAmfProxyRegistrar.newInstance(null);
      SerializationContext context =
            SerializationContext.getSerializationContext();
      // Must happen on the thread that later calls write and read, since the context is per
      // thread.
      context.setSerializerClass(AmfMessageSerializer.class);
      context.setDeserializerClass(AmfMessageDeserializer.class);
      ((ClassDeserializationValidator) context.getDeserializationValidator())
            .addAllowClassPattern("com.vmware.*");
      return context;
   }

   /**
    * @param value the body of the message
    * @return the message as BlazeDS writes it through AmfMessageSerializer
    */
   public static byte[] write(Object value) throws Exception {
      // Without setUp on this thread, newMessageSerializer gives whatever class the context holds
      // by default.
      SerializationContext context =
            SerializationContext.getSerializationContext();
      ActionMessage message = new ActionMessage(MessageIOConstants.AMF3);
      // Only the body's data is read back; the target and response names are never checked.
      message.addBody(new MessageBody("target", "response", value));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      MessageSerializer serializer = context.newMessageSerializer();
      serializer.initialize(context, bytes, null);
      serializer.writeMessage(message);
      return bytes.toByteArray();
   }

   /**
    * @param bytes a message
    * @param deserializer the deserializer that reads it
    * @return the body of the message
    */
   public static Object read(byte[] bytes, MessageDeserializer deserializer)
         throws Exception {
      // Only body 0 is returned; messages built by write have exactly one body.
      deserializer.initialize(SerializationContext.getSerializationContext(),
            new ByteArrayInputStream(bytes), null);
      ActionMessage message = new ActionMessage();
      deserializer.readMessage(message, new ActionContext());
      return message.getBody(0).getData();
   }

   /**
    * @param value the body of a message
    * @return the body read back through AmfMessageDeserializer
    */
   public static Object roundTrip(Object value) throws Exception {
      return read(write(value), SerializationContext.getSerializationContext()
            .newMessageDeserializer());
   }

   /**
    * @param value the body of a message
    * @return the body as a client sees it: BlazeDS's own deserializer,
    *         creating no typed objects
    */
   public static Object onWire(Object value) throws Exception {
      byte[] bytes = write(value);
      SerializationContext context =
            SerializationContext.getSerializationContext();
      // With instantiateTypes off, typed objects come back as ASObject carrying the type name,
      // which is what a client sees. The finally sets it back to true, not to its earlier value.
      context.instantiateTypes = false;
      try {
         // BlazeDS's own deserializer, so the project's Amf3Input plays no part in this read.
         return read(bytes, new flex.messaging.io.amf.AmfMessageDeserializer());
      } finally {
         context.instantiateTypes = true;
      }
   }
}
