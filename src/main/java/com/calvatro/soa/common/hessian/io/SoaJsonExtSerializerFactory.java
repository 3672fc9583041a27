/*
 * Singleton Hessian serializer factory that reads every map into a HashMap, whatever type name
 * arrives with it.
 */
package com.calvatro.soa.common.hessian.io;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.MapDeserializer;
import com.caucho.hessian.io.SerializerFactory;

import java.io.IOException;
import java.util.HashMap;

public class SoaJsonExtSerializerFactory extends SoaExtSerializerFactory {
	/**
	 * Built eagerly when the class loads; because the constructor is private, createFactory always
	 * hands out this one instance.
	 */
	private static SerializerFactory factory = new SoaJsonExtSerializerFactory();

	public static SerializerFactory createFactory() {
		return factory;
	}

	private SoaJsonExtSerializerFactory() {
	}

	@Override
	public Object readMap(AbstractHessianInput in, String type) throws HessianProtocolException, IOException {
		Deserializer hashMapDeserializer = getDeserializer(HashMap.class);
		if (hashMapDeserializer != null) {
			return hashMapDeserializer.readMap(in);
		}
		// Fallback for when the factory lookup returns null: a plain MapDeserializer that still
		// produces a HashMap.
		hashMapDeserializer = new MapDeserializer(HashMap.class);
		return hashMapDeserializer.readMap(in);
	}
}
