/*
 * Hessian deserializer that rebuilds a BigInteger from the string the parent class reads; new
 * BigInteger parses it as decimal and throws NumberFormatException on malformed text.
 */
package com.calvatro.soa.common.hessian.io;

import com.caucho.hessian.io.AbstractStringValueDeserializer;

import java.math.BigInteger;

public class BigIntegerDeserializer extends AbstractStringValueDeserializer {
    public Class getType() {
        return BigInteger.class;
    }

    @Override
    protected Object create(String value) {
        return new BigInteger(value);
    }
}
