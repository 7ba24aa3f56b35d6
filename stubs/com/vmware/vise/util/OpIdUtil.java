/*
 * Stand-in for VMware's vSphere client platform utility (not served): the
 * operation ids that trace a request through the server.
 */
package com.vmware.vise.util;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * Operation id utilities.
 */
public class OpIdUtil {

   /**
    * The request attribute that holds the operation id prefix of a request.
    */
   public static final String OP_ID_PREFIX_ATTRIBUTE = "opIdPrefix";

   /**
    * @return a new operation id prefix
    */
   public static String generateOpIdPrefixForRequest() {
      return UUID.randomUUID().toString();
   }

   /**
    * Keeps the operation id prefix in the request for the rest of the server.
    *
    * @param request the request
    * @param opId the operation id prefix
    */
   public static void setOpIdPrefixIntoRequest(HttpServletRequest request,
         String opId) {
      request.setAttribute(OP_ID_PREFIX_ATTRIBUTE, opId);
   }
}
