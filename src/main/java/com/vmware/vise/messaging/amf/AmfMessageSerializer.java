package com.vmware.vise.messaging.amf;

import flex.messaging.io.MessageIOConstants;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf0Output;
import flex.messaging.io.amf.AmfTrace;

import java.io.OutputStream;

/**
 * BlazeDS message serializer whose AMF3 writer is this package's
 * {@link Amf3Output}. A BlazeDS endpoint is handed this class through
 * {@link SerializationContext#setSerializerClass(Class)}.
 */
public class AmfMessageSerializer extends
      flex.messaging.io.amf.AmfMessageSerializer {

   /** {@inheritDoc} */
   @Override
   public void initialize(SerializationContext context, OutputStream out,
         AmfTrace trace) {
      // Amf0Output makes its AMF3 writer through createAMF3Output; this override makes that writer
      // an Amf3Output. It takes the Amf0Output's own stream and trace at call time, not the
      // parameters.
      amfOut = new Amf0Output(context) {
         @Override
         protected void createAMF3Output() {
            avmPlusOutput = new Amf3Output(context);
            avmPlusOutput.setOutputStream(this.out);
            avmPlusOutput.setDebugTrace(this.trace);
         }
      };
      amfOut.setOutputStream(out);
      // version is this serializer's field; AMF3 or later selects the AMF3 writer.
      amfOut.setAvmPlus(version >= MessageIOConstants.AMF3);

      debugTrace = trace;
      isDebug = trace != null;
      amfOut.setDebugTrace(debugTrace);
   }
}
