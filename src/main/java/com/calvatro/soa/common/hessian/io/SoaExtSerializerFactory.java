/*
 * Registers, through an ExtSerializerFactory added to the base SerializerFactory, a BigInteger
 * serializer writing its toString text and a BigIntegerDeserializer for reading it back.
 */
package com.calvatro.soa.common.hessian.io;

import com.caucho.hessian.io.ExtSerializerFactory;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.io.StringValueSerializer;

import java.math.BigInteger;

public class SoaExtSerializerFactory extends SerializerFactory {

	public SoaExtSerializerFactory() {
		ExtSerializerFactory ext = new ExtSerializerFactory();
		ext.addSerializer(BigInteger.class, StringValueSerializer.SER);
		ext.addDeserializer(BigInteger.class, new BigIntegerDeserializer());
		addFactory(ext);
	}
}
