/*
 * Registers BlazeDS property proxies in the global PropertyProxyRegistry, so that AMF
 * serialization routes enums, vmodl type and method names, binary values, boxed data objects,
 * localizable messages, data objects, URIs and vAPI types through custom proxies. newInstance
 * builds the registrar and hands the bundle context to the inherited init, and
 * registerCustomProxies is the override that performs the registrations. Besides registering
 * proxies, it loads the default field mapping file into the static field map that every
 * DataObjectProxy shares.
 */
package com.vmware.vise.messaging.amf;

import com.vmware.vapi.bindings.Structure;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.DataObject;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.MethodName;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vise.core.model.ArrayDataObject;
import com.vmware.vise.core.model.BooleanDataObject;
import com.vmware.vise.core.model.DateDataObject;
import com.vmware.vise.core.model.NumberDataObject;
import com.vmware.vise.core.model.StringDataObject;
import com.vmware.vise.core.model.UriWrapper;
import com.vmware.vise.messaging.amf.vapi.VapiLocalizableMessageProxy;
import com.vmware.vise.messaging.amf.vapi.VapiStructureProxy;

import flex.messaging.io.PropertyProxyRegistry;
import flex.messaging.io.SerializationContext;

import java.net.URI;

import javax.annotation.Nullable;

import org.osgi.framework.BundleContext;

/**
 * AMF proxy registrar for core proxies.
 */
public class CoreAmfProxyRegistrar extends AmfProxyRegistrar {

   /**
    * Kept protected so that outside callers go through newInstance, which always runs init on the
    * new object before returning it.
    */
   protected CoreAmfProxyRegistrar() {
      super();
   }

   /**
    * Creates new core AMF proxy registrar and registers core AMF proxies.
    * 
    * @param context bundle context
    * @return new core AMF proxy registrar.
    */
   public static CoreAmfProxyRegistrar newInstance(@Nullable BundleContext context) {
      CoreAmfProxyRegistrar registrar = new CoreAmfProxyRegistrar();
      // The context may be null. init runs on the fully constructed registrar, so any overridden
      // hooks see a complete object.
      registrar.init(context);
      return registrar;
   }

   /**
    * Registers core AMF proxies.
    */
   @Override
   protected void registerCustomProxies() {
      // Prepares BlazeDS's thread-local serialization objects on the calling thread before any
      // proxy is registered.
      SerializationContext.createThreadLocalObjects();

      // EnumBeanProxy registration
      PropertyProxyRegistry.getRegistry()
            .register(EnumWrapper.class, new EnumBeanProxy());
      // Registering both the wrapper class and Enum itself sends raw enum constants and
      // EnumWrapper instances to the same kind of proxy.
      PropertyProxyRegistry.getRegistry()
            .register(Enum.class, new EnumBeanProxy());

      // TypeNameProxy registration
      PropertyProxyRegistry.getRegistry()
            .register(TypeName.class, new TypeNameProxy());
      // The vmodl interface and its wrapper share a proxy type. Outgoing implementations are
      // replaced by wrappers, and incoming wrappers are turned back into implementations in
      // instanceComplete.
      PropertyProxyRegistry.getRegistry()
            .register(TypeNameWrapper.class, new TypeNameProxy());

      // MethodNameProxy registration
      PropertyProxyRegistry.getRegistry()
            .register(MethodName.class, new MethodNameProxy());
      // Same pairing as for type names: MethodName values are wrapped for sending, and
      // MethodNameWrapper instances are unwrapped on receipt.
      PropertyProxyRegistry.getRegistry()
            .register(MethodNameWrapper.class, new MethodNameProxy());

      // BinaryProxy registration
      PropertyProxyRegistry.getRegistry()
            .register(BinaryWrapper.class, new BinaryProxy());
      // The binary wrapper and the vmodl Binary type both use a BinaryProxy, registered as
      // separate instances.
      PropertyProxyRegistry.getRegistry()
            .register(Binary.class, new BinaryProxy());

      // DataObjectProxy registration for boxed types
      PropertyProxyRegistry.getRegistry().register(BooleanDataObject.class,
            new DataObjectProxy());
      // Each boxed type gets its own DataObjectProxy. getValue passes their properties through
      // unchanged, and instanceComplete unwraps them to plain values.
      PropertyProxyRegistry.getRegistry().register(NumberDataObject.class,
            new DataObjectProxy());
      PropertyProxyRegistry.getRegistry().register(StringDataObject.class,
            new DataObjectProxy());
      PropertyProxyRegistry.getRegistry().register(DateDataObject.class,
            new DataObjectProxy());
      PropertyProxyRegistry.getRegistry().register(ArrayDataObject.class,
            new DataObjectProxy());

      // LocalizableMessageProxy registration
      PropertyProxyRegistry.getRegistry().register(LocalizableMessage.class,
            new LocalizableMessageProxy());

      // DataObjectProxy registration
      PropertyProxyRegistry.getRegistry().register(DataObject.class, new DataObjectProxy());

      // The field map is static, so this call sets the renaming for every DataObjectProxy
      // instance, including those registered above. Before it runs, no property renaming happens.
      DataObjectProxy.setFieldMap(loadProperties(DEFAULT_FIELD_MAPPING_FILENAME));

      // Outgoing URIs are wrapped in UriWrapper, and incoming UriWrapper instances are unwrapped
      // back to their value.
      PropertyProxyRegistry.getRegistry().register(URI.class, new UriProxy());
      PropertyProxyRegistry.getRegistry().register(UriWrapper.class, new UriProxy());
      // The vAPI localizable message class is fully qualified here, because the vmodl
      // LocalizableMessage is already imported under the same simple name.
      PropertyProxyRegistry.getRegistry().register(com.vmware.vapi.std.LocalizableMessage.class,
            new VapiLocalizableMessageProxy());
      // Registered against the Structure interface so that vAPI binding structures use
      // VapiStructureProxy.
      PropertyProxyRegistry.getRegistry().register(Structure.class,
            new VapiStructureProxy());
   }
}
