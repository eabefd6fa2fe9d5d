package com.albetix.clean.home.update;

import b.e.b.k;

/**
 * Each call builds a new UpdateStore. UpdateStore.lazyInstance is what keeps one shared instance.
 */
final class UpdateDbHelperFactory extends k implements b.e.a.a_2 {
   public static final UpdateDbHelperFactory INSTANCE = new UpdateDbHelperFactory();

   @Override
   public Object a() {
      return this.createInstance();
   }

   public final UpdateStore createInstance() {
      return new UpdateStore();
   }

   UpdateDbHelperFactory() {
      super(0);
   }
}
