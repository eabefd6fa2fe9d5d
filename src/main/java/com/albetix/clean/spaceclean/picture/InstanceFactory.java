/*
 * A zero-argument Kotlin function object whose invoke builds a new SimilarPictureUtils each time.
 * Its single INSTANCE is the initializer that SimilarPictureUtils passes to its lazy holder.
 */
package com.albetix.clean.spaceclean.picture;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceFactory
extends Lambda
implements Function0 {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    InstanceFactory() {
        // The 0 passed up is the lambda's arity, which matches Function0.
        super(0);
    }

    public final SimilarPictureUtils createUtils() {
        return new SimilarPictureUtils();
    }

    @Override
    public Object invoke() {
        return this.createUtils();
    }
}
