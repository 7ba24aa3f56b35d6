/*
 * Stand-in for VMware's vSphere client platform utility (not served): the
 * association of HTTP sessions with the ids of the web clients that use them.
 */
package com.vmware.vise.util.session;

import flex.messaging.FlexContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Session utilities.
 */
public class SessionUtil {

   /**
    * The session attribute that holds the client id of the session.
    */
   public static final String CLIENT_ID_ATTRIBUTE = "webClientSessionId";

   /**
    * The session attribute that is true once the logout of the session was
    * initiated.
    */
   public static final String LOGOUT_INITIATED_ATTRIBUTE = "logoutInitiated";

   private static final Map<String, HttpSession> _sessionsByClientId =
         new ConcurrentHashMap<String, HttpSession>();

   /**
    * @param session a session
    * @return the client id associated with the session, or null
    */
   public static String getClientId(HttpSession session) {
      return (String) session.getAttribute(CLIENT_ID_ATTRIBUTE);
   }

   /**
    * Associates a session with a client id.
    *
    * @param session the session
    * @param clientId the client id
    * @throws IllegalArgumentException when the client id belongs to another
    *         session that has ended
    */
   public static void associateSessionWithClientId(HttpSession session,
         String clientId) {
      if (belongsToEndedSession(clientId, session)) {
         throw new IllegalArgumentException("The client id " + clientId
               + " belongs to a session that has ended.");
      }
      _sessionsByClientId.put(clientId, session);
      session.setAttribute(CLIENT_ID_ATTRIBUTE, clientId);
   }

   /**
    * @param session a session
    * @return true when the client id of the session now belongs to another
    *         session that has ended
    */
   public static boolean isAssociatedWithInvalidClientId(HttpSession session) {
      String clientId = getClientId(session);
      return clientId != null && belongsToEndedSession(clientId, session);
   }

   /**
    * @param session a session
    * @return true when the logout of the session was initiated
    */
   public static boolean isLogoutInitiated(HttpSession session) {
      return Boolean.TRUE.equals(
            session.getAttribute(LOGOUT_INITIATED_ATTRIBUTE));
   }

   /**
    * @return text naming the session of the current request
    */
   public static String getSessionInfo() {
      HttpServletRequest request = FlexContext.getHttpRequest();
      HttpSession session = request != null ? request.getSession(false) : null;
      return session != null ? "session id = " + session.getId()
            : "no session";
   }

   private static boolean belongsToEndedSession(String clientId,
         HttpSession session) {
      HttpSession owner = _sessionsByClientId.get(clientId);
      if (owner == null || owner == session) {
         return false;
      }
      try {
         return isLogoutInitiated(owner);
      } catch (IllegalStateException e) {
         // the session was invalidated
         return true;
      }
   }
}
