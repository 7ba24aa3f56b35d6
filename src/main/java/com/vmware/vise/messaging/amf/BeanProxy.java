package com.vmware.vise.messaging.amf;

/**
 * BeanProxy gets over flex's reflection-based serialization on bean instances,
 * giving control back here to implement custom proxying behavior.
 *
 * Customized to set a Number property to null instead of NaN.
 *
 */
public class BeanProxy extends flex.messaging.io.BeanProxy {

   static final long serialVersionUID = -2372718161682572884L;

   /**
    * @see flex.messaging.io.BeanProxy#BeanProxy()
    */
   public BeanProxy() {
      this(null);
   }

   /**
    * @see flex.messaging.io.BeanProxy#BeanProxy(Object)
    */
   public BeanProxy(Object defaultInstance) {
      super(defaultInstance);
   }

   /** {@inheritDoc} */
   @Override
   public void setValue(Object instance, String propertyName, Object value) {
      // Unknown properties fall through to the superclass unchanged.
      BeanProperty bp = getBeanProperty(instance, propertyName);
      if (bp != null) {
         Class<?> clazz = bp.getType();
         // Only properties typed as a Number subclass are checked, e.g. a Double given NaN becomes
         // null. A primitive double property keeps NaN because double.class is not a Number
         // subclass.
         if (Number.class.isAssignableFrom(clazz) && value instanceof Number) {
            Number n = (Number) value;
            if (Double.isNaN(n.doubleValue())) {
               // Treat NaN as null.
               super.setValue(instance, propertyName, null);
               return;
            }
         }
      }
      super.setValue(instance, propertyName, value);
   }
}
