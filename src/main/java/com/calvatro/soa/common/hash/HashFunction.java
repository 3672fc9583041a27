/*
 * Contract for hashing any key to a 32-bit or a 64-bit value.
 */
package com.calvatro.soa.common.hash;

public interface HashFunction {
    int hash32(Object key);

    long hash64(Object key);
}
