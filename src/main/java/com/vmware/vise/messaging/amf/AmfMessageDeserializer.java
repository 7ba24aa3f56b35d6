package com.vmware.vise.messaging.amf;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf0Input;
import flex.messaging.io.amf.AmfTrace;

import java.io.InputStream;

/**
 * BlazeDS message deserializer whose AMF3 reader is this package's
 * {@link Amf3Input}. A BlazeDS endpoint is handed this class through
 * {@link SerializationContext#setDeserializerClass(Class)}.
 */
public class AmfMessageDeserializer extends
      flex.messaging.io.amf.AmfMessageDeserializer {

   /** {@inheritDoc} */
   @Override
   public void initialize(SerializationContext context, InputStream input,
         AmfTrace amfTrace) {
      // The instance initializer runs after Amf0Input's constructor, so the AMF3 reader it puts in
      // place replaces the default one before any read. Both readers share the one input stream.
      amfIn = new Amf0Input(context) {
         {
            avmPlusInput = new Amf3Input(context);
            avmPlusInput.setInputStream(input);
            avmPlusInput.setDebugTrace(amfTrace);
         }
      };
      amfIn.setInputStream(input);

      debugTrace = amfTrace;
      // Debug output only when a trace is given.
      isDebug = amfTrace != null;
      amfIn.setDebugTrace(debugTrace);
   }
}
