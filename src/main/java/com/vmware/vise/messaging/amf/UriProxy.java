/*
 * Converts java.net.URI values to UriWrapper on serialization, tagging each one with a resource
 * type derived from the URI, and unwraps incoming UriWrapper objects back to their value on
 * deserialization.
 */
package com.vmware.vise.messaging.amf;

import com.vmware.vise.core.model.UriWrapper;
import com.vmware.vise.data.query.QueryUtil;

import java.net.URI;

/**
 * Proxy for URI.
 */
public class UriProxy extends flex.messaging.io.BeanProxy {
   private static final long serialVersionUID = 4383216728315532995L;

   /**
    * Creates new URI proxy with null default object.
    */
   public UriProxy() {
      this(null);
   }

   /**
    * Creates new URI proxy with specified default object.
    *
    * @param defaultInstance default object
    */
   public UriProxy(Object defaultInstance) {
      super(defaultInstance);
   }

   @Override
   public Object createInstance(String className) {
      // Only the exact UriWrapper class name yields a fresh wrapper. Any other class name goes to
      // the default bean instantiation.
      if (className != null && className.equals(UriWrapper.class.getName())) {
         return new UriWrapper();
      }
      return super.createInstance(className);
   }

   @Override
   public Object instanceComplete(Object instance) {
      if (instance instanceof UriWrapper) {
         // Replaces the deserialized wrapper with its held value. Other objects complete normally.
         return ((UriWrapper) instance).getValue();
      }
      return super.instanceComplete(instance);
   }

   @Override
   public Object getInstanceToSerialize(Object instance) {

      if (instance instanceof URI) {
         URI uri = (URI) instance;
         UriWrapper uriWrapper = new UriWrapper(uri);
         // The resource type is computed from the URI each time it is sent, and stored on the
         // wrapper alongside it.
         String resourceType = QueryUtil.getReferenceType(uri);
         uriWrapper.setResourceType(resourceType);
         return uriWrapper;
      }
      return super.getInstanceToSerialize(instance);
   }
}
