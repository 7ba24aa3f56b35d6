package com.vmware.vise.messaging.remoting;

import com.vmware.vise.messaging.internal.Config;
import com.vmware.vise.security.SessionManagementFilter;
import com.vmware.vise.util.OpIdUtil;
import com.vmware.vise.util.StringUtil;
import com.vmware.vise.util.logging.LogUtil;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.security.NotAuthenticatedError;

import flex.messaging.FlexContext;
import flex.messaging.messages.Message;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.services.remoting.adapters.JavaAdapter;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends Blazeds' {@link JavaAdapter} to add additional
 * functionality like logging the messages, associating HttpSession with Web
 * client id and performing security checks.
 */
public class JavaAdapterEx extends JavaAdapter {

   private static final Log _logger = LogFactory.getLog(JavaAdapterEx.class);
   private static final Log _opIdLogger = LogUtil.getOpIdLogger();
   /**
    * Keys are "destination::operation". These calls may omit the webClientSessionId header. The
    * set is filled only in the static block and is only read afterwards.
    */
   private static final Set<String> _whiteListedAmfCalls = new HashSet<String>();

   static {
      _whiteListedAmfCalls.add("userSessionServiceInternal::getUserSession");
      _whiteListedAmfCalls.add("userSessionServiceInternal::initSession");
      _whiteListedAmfCalls.add("userSessionServiceInternal::sessionPing");
      _whiteListedAmfCalls.add("configurationService::getProperty");
      _whiteListedAmfCalls.add("configurationService::getConfiguration");
      _whiteListedAmfCalls.add("backendLogService::error");
      _whiteListedAmfCalls.add("backendLogService::warn");
      _whiteListedAmfCalls.add("backendLogService::info");
      _whiteListedAmfCalls.add("backendLogService::debug");
      _whiteListedAmfCalls.add("backendLogService::trace");
   }

   @Override
   public Object invoke(Message message) {
      HttpServletRequest request = FlexContext.getHttpRequest();
      // The session checks run outside the timed try block. An error thrown here propagates before
      // invocation, and no slow-call warning is logged for it.
      associateSessionWithClientId(request, message);

      // Save OpID so we can later access it from our Java API
      String opId = storeOpIdInFlexRequest(request, message);

      RuntimeException ex = null;
      String messageDebugInfo = null;
      long t0 = 0;
      try {
         if (_opIdLogger.isDebugEnabled()) {
            messageDebugInfo = getMessageDebugInfo(message);
            _opIdLogger.debug("Processing AMF message with opId '" + opId + "': " +
               messageDebugInfo + "  (" + JavaAdapterEx.class.getName() + ")");
         }
         // Timing starts after debug logging, so the measured duration covers only the delegated
         // invocation.
         t0 = System.nanoTime();
         return super.invoke(message);
      } catch(RuntimeException e) {
         ex = e;
         throw e;
      } finally {
         long duration = System.nanoTime() - t0;
         SessionManagementFilter.logWarningIfNecessary(
            request, duration, Config.AMF_INVOKE_LOG_TIMEOUT_IN_NANOS, ex);
      }
   }

   /**
    * Associate HttpSession with the client id if necessary or check if the client
    * id previously associated with HttpSession is the same. Otherwise, we could
    * allow clients to switch HttpSession while they are still in an authenticated
    * session.
    *
    **/
   private static void associateSessionWithClientId(HttpServletRequest request,
         Message message) {

      if (request == null) {
         // No HTTP request
         return;
      }

      // Passing false never creates a session. Requests without a session skip every check below.
      HttpSession session = request.getSession(false);
      if (session == null) {
         // No session
         return;
      }

      // A logged-out session is rejected for every call, including whitelisted ones.
      if (SessionUtil.isLogoutInitiated(session)) {
         _logger.error(String.format("An attempt was made to access a logged-out session, (%s)" +
            ", %s", SessionUtil.getSessionInfo(), getMessageDebugInfo(message)));
         throw new NotAuthenticatedError();
      }

      // A missing or empty client id is accepted only for whitelisted calls. All others fail with
      // IllegalArgumentException.
      String requestClientId = (String) message.getHeader("webClientSessionId");
      if (StringUtil.isNullOrEmpty(requestClientId)) {
         if (isAmfCallWhitelisted(message)) {
            return;
         }
         throw new IllegalArgumentException("Invalid AMF request.");
      }

      String sessionClientId = SessionUtil.getClientId(session);
      // A differing or absent stored id triggers re-association. If association fails, every call
      // except backendLogService calls is rejected.
      if (!requestClientId.equals(sessionClientId)) {
         try {
            SessionUtil.associateSessionWithClientId(session, requestClientId);
         } catch (IllegalArgumentException e) {
            // Calls to backendLogService pass through
            // even when the clientId is invalid
            if (isAmfCallToBackendLogService(message)) {
               return;
            }
            // It's not safe to log all fields of the message headers since
            // this could include sensitive information like the password
            _logger.error(String.format("The clientId is invalid. This is probably because a " +
               "different session associated with the clientId has expired or logged out. %s",
               getMessageDebugInfo(message))
            );
            throw new NotAuthenticatedError();
         }
      } else if (SessionUtil.isAssociatedWithInvalidClientId(session)) {
         if (isAmfCallToBackendLogService(message)) {
            return;
         }
         String contextPath = request.getContextPath();
         _logger.error(String.format("An attempt was made to access a session associated with " +
            "an invalid clientId. (%s, context path = %s), %s", SessionUtil.getSessionInfo(),
            contextPath, getMessageDebugInfo(message)));
         throw new NotAuthenticatedError();
      }
   }

   private static boolean isAmfCallWhitelisted(Message message) {
      if (!(message instanceof RemotingMessage)) {
         return false;
      }
      // This yields a descriptor such as "configurationService::getProperty", matched exactly
      // against the whitelist.
      String amfCall = getMessageDescriptor((RemotingMessage) message);
      if (amfCall != null && _whiteListedAmfCalls.contains(amfCall)) {
         return true;
      }
      return false;
   }

   private static String getMessageDescriptor(RemotingMessage msg) {
      if (msg == null) {
         return null;
      }
      return msg.getDestination() + "::" + msg.getOperation();
   }

   private static boolean isAmfCallToBackendLogService(Message message) {
      if (!(message instanceof RemotingMessage)) {
         return false;
      }

      RemotingMessage rm = (RemotingMessage) message;
      // Any operation on this destination matches, not only the whitelisted log levels.
      if ("backendLogService".equals(rm.getDestination())) {
         return true;
      }

      return false;
   }

   /**
    * Get some debug info about {@code message} which will include its destination,
    * operation and messageId.
    **/
   private static String getMessageDebugInfo(Message message) {
      StringBuffer identifier = new StringBuffer(
         "destination = " + message.getDestination());
      if (message instanceof RemotingMessage) {
         identifier.append(", operation = ").append(
            ((RemotingMessage) message).getOperation());
      }
      identifier.append(", messageId = ").append(message.getMessageId());
      return identifier.toString();
   }

   /**
    * Store the opId contained in the {@code message headers}, or a newly generated
    * one, in the {@code HTTP request} to be accessed from our Java API.
    */
   private static String storeOpIdInFlexRequest(HttpServletRequest request, Message message) {
      // Without a request, nothing is stored and null is returned, so the debug log shows opId
      // 'null'.
      if (request == null) {
         return null;
      }
      Object objOpId = message.getHeaders().get("opId");
      String opId;
      // A generated prefix is used only when the header is absent. A present header is used via
      // toString without any check.
      if (objOpId == null) {
         opId = OpIdUtil.generateOpIdPrefixForRequest();
      } else {
         opId = objOpId.toString();
      }

      OpIdUtil.setOpIdPrefixIntoRequest(request, opId);

      return opId;
   }
}
