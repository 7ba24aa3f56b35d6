/*
 * Stand-in for VMware's vSphere client core model (not served): a URI as the
 * client receives it, with the type of the resource that it names.
 */
package com.vmware.vise.core.model;

import java.net.URI;

/**
 * A URI and the type of its resource. The text of the URI and the resource
 * type travel as read-write properties; the URI itself is read-only.
 */
public class UriWrapper {

   private String _uri;
   private String _resourceType;

   /**
    * Creates an empty wrapper, as BlazeDS does.
    */
   public UriWrapper() {
   }

   /**
    * @param uri the URI
    */
   public UriWrapper(URI uri) {
      _uri = uri.toString();
   }

   /**
    * @return the URI, or null when there is none
    */
   public URI getValue() {
      return _uri != null ? URI.create(_uri) : null;
   }

   /**
    * @return the text of the URI
    */
   public String getUri() {
      return _uri;
   }

   /**
    * @param uri the text of the URI
    */
   public void setUri(String uri) {
      _uri = uri;
   }

   /**
    * @return the type of the resource
    */
   public String getResourceType() {
      return _resourceType;
   }

   /**
    * @param resourceType the type of the resource
    */
   public void setResourceType(String resourceType) {
      _resourceType = resourceType;
   }
}
