/*
 * Runs JavaAdapterEx the way BlazeDS does, as the adapter of three destinations on one
 * RemotingService, all backed by Service, and calls each destination's adapter directly with
 * RemotingMessage objects. Each test first calls newSession, which places a mock POST /amf request
 * with a fresh session in FlexContext's thread-local slot, where the adapter finds it. The tests
 * check four behaviours: how the client id and opId are recorded, the refusal of a missing client
 * id, the refusal of ended or logged-out sessions, and the warning for slow calls. Each test uses
 * its own client ids, so tests don't affect each other through session bindings.
 */
package com.vmware.vise.messaging.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vise.security.SessionManagementFilter;
import com.vmware.vise.util.OpIdUtil;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.security.NotAuthenticatedError;

import flex.messaging.FlexContext;
import flex.messaging.MessageBroker;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.services.RemotingService;
import flex.messaging.services.remoting.RemotingDestination;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * JavaAdapterEx run as BlazeDS runs it: on the destinations of a remoting
 * service.
 */
public class JavaAdapterExTest {

   /** The Java service behind every destination. */
   public static class Service {
      public String getUserSession() {
         return "user";
      }

      public String error(String text) {
         return "logged " + text;
      }

      public String echo(String text) {
         return text;
      }

      public String sleep(long millis) throws InterruptedException {
         Thread.sleep(millis);
         return "awake";
      }
   }

   /**
    * Built and started once for the whole class, so every test shares the same destinations and
    * adapters.
    */
   private static RemotingService _service;

   /**
    * The request from the latest newSession call; tests read the opId attribute from it or swap
    * its session.
    */
   private MockHttpServletRequest _request;

   @BeforeClass
   public static void startBroker() {
      // Creates the thread-local holders that newSession later fills by calling
      // setThreadLocalHttpRequest.
      FlexContext.createThreadLocalObjects();
      MessageBroker broker = new MessageBroker(false);
      _service = new RemotingService();
      _service.setId("remoting-service");
      _service.setMessageBroker(broker);
      // Registers JavaAdapterEx as "java-ex", the id that each destination names when it calls
      // createAdapter.
      _service.registerAdapter("java-ex", JavaAdapterEx.class.getName());
      for (String id : new String[] { "userSessionServiceInternal",
            "backendLogService", "vmService" }) {
         RemotingDestination destination =
               (RemotingDestination) _service.createDestination(id);
         destination.addChannel("my-amf");
         // Every destination uses Service as its source, so an operation name selects a Service
         // method.
         destination.setSource(Service.class.getName());
         destination.createAdapter("java-ex");
      }
      // Called only after all three destinations have their channel, source and adapter.
      _service.start();
   }

   @Test
   public void callWithClientIdReachesServiceAndKeepsOpId() {
      MockHttpSession session = newSession();
      RemotingMessage message = message("vmService", "echo", "client-1", "hi");
      message.setHeader("opId", "op-1");
      assertEquals("hi", invoke(message));
      // The adapter binds the webClientSessionId header value to the current session.
      assertEquals("client-1", SessionUtil.getClientId(session));
      assertEquals("op-1",
            _request.getAttribute(OpIdUtil.OP_ID_PREFIX_ATTRIBUTE));

      // This message has no opId header, yet the request still gets an opId, and it differs from
      // "op-1", so the opId is not carried over from the earlier call.
      assertEquals("hi", invoke(message("vmService", "echo", "client-1", "hi")));
      Object newOpId = _request.getAttribute(OpIdUtil.OP_ID_PREFIX_ATTRIBUTE);
      assertNotNull(newOpId);
      assertNotEquals("op-1", newOpId);
   }

   @Test
   public void callWithoutClientIdPassesOnlyWhenWhitelisted() {
      newSession();
      // The call has no client id, and it succeeds only because it goes to
      // userSessionServiceInternal; the same call to vmService fails.
      assertEquals("user", invoke(message("userSessionServiceInternal",
            "getUserSession", null)));
      try {
         invoke(message("vmService", "echo", null, "hi"));
         fail();
      } catch (IllegalArgumentException e) {
         assertEquals("Invalid AMF request.", e.getMessage());
      }
   }

   @Test
   public void endedSessionsAreRefusedButBackendLogPasses() {
      // a client id whose session was invalidated
      MockHttpSession first = newSession();
      // Binds client-2 to the first session. After that session is invalidated, a new session that
      // sends client-2 is refused, except on backendLogService.
      invoke(message("vmService", "echo", "client-2", "hi"));
      first.invalidate();
      newSession();
      assertRefused(message("vmService", "echo", "client-2", "hi"));
      assertEquals("logged x",
            invoke(message("backendLogService", "error", "client-2", "x")));

      // a session whose client id was taken by a session that logged out
      MockHttpSession owner = newSession();
      invoke(message("vmService", "echo", "client-3", "hi"));
      MockHttpSession taker = newSession();
      // A second session now sends client-3, which the owner session used first.
      invoke(message("vmService", "echo", "client-3", "hi"));
      taker.setAttribute(SessionUtil.LOGOUT_INITIATED_ATTRIBUTE, true);
      // The thread-local slot still holds this same request object, so swapping its session makes
      // the next call come from the owner session.
      _request.setSession(owner);
      assertRefused(message("vmService", "echo", "client-3", "hi"));
      assertEquals("logged y",
            invoke(message("backendLogService", "error", "client-3", "y")));

      // a session whose own logout was initiated
      _request.setSession(taker);
      // Once the taker session's own logout has started, even backendLogService refuses it.
      assertRefused(message("backendLogService", "error", "client-3", "z"));
   }

   @Test
   public void slowCallLeavesWarningNamingRequestAndDuration() {
      final List<LogRecord> records = new ArrayList<LogRecord>();
      Handler handler = new Handler() {
         @Override
         public void publish(LogRecord record) {
            records.add(record);
         }

         @Override
         public void flush() {
         }

         @Override
         public void close() {
         }
      };
      Logger logger = Logger.getLogger(SessionManagementFilter.class.getName());
      // The handler is removed in the finally block so that other tests' log records never reach
      // this list.
      logger.addHandler(handler);
      try {
         newSession();
         assertEquals("awake",
               invoke(message("vmService", "sleep", "client-4", 10L)));
         // A 10 ms call leaves no record, but a 300 ms call leaves exactly one WARNING. Its text
         // names the /amf URI and a duration of at least three digits.
         assertTrue(records.isEmpty());
         assertEquals("awake",
               invoke(message("vmService", "sleep", "client-4", 300L)));
      } finally {
         logger.removeHandler(handler);
      }
      assertEquals(1, records.size());
      assertEquals(Level.WARNING, records.get(0).getLevel());
      assertTrue(records.get(0).getMessage().contains("/amf"));
      assertTrue(records.get(0).getMessage().matches(".* took \\d{3,} ms.*"));
   }

   private MockHttpSession newSession() {
      _request = new MockHttpServletRequest("POST", "/amf");
      MockHttpSession session = new MockHttpSession();
      _request.setSession(session);
      FlexContext.setThreadLocalHttpRequest(_request);
      return session;
   }

   private static RemotingMessage message(String destination,
         String operation, String clientId, Object... args) {
      RemotingMessage message = new RemotingMessage();
      message.setDestination(destination);
      message.setOperation(operation);
      // The varargs array becomes the operation's arguments; for example, ("hi") gives ["hi"], and
      // getUserSession gets an empty array.
      message.setBody(args);
      // nanoTime gives each message a distinct id.
      message.setMessageId("m-" + System.nanoTime());
      // A null client id leaves out the header entirely, which the missing-client-id checks rely
      // on.
      if (clientId != null) {
         message.setHeader("webClientSessionId", clientId);
      }
      return message;
   }

   private static Object invoke(RemotingMessage message) {
      // Calls the adapter directly, skipping the broker's channel routing.
      return _service.getDestination(message.getDestination()).getAdapter()
            .invoke(message);
   }

   /**
    * Passes only on NotAuthenticatedError; any other exception still propagates and fails the
    * test.
    */
   private static void assertRefused(RemotingMessage message) {
      try {
         invoke(message);
         fail();
      } catch (NotAuthenticatedError e) {
         // refused
      }
   }
}
