/*
 * A zero-argument function that the lazy instance in UpdateStore calls on first access; each
 * invoke builds a new UpdateStore, so the Lazy is what keeps a single instance.
 */
package com.albetix.clean.home.update;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class UpdateDbHelperFactory extends Lambda implements Function0 {
   public static final UpdateDbHelperFactory INSTANCE = new UpdateDbHelperFactory();

   @Override
   public Object invoke() {
      return this.createInstance();
   }

   public final UpdateStore createInstance() {
      return new UpdateStore();
   }

   UpdateDbHelperFactory() {
      super(0);
   }
}
