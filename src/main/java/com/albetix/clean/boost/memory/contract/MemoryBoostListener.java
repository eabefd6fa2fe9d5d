/*
 * One callback that signals a memory boost has finished.
 */
package com.albetix.clean.boost.memory.contract;

public interface MemoryBoostListener {
    void onBoostFinished();
}
