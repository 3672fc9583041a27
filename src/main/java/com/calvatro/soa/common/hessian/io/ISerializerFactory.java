/*
 * Generic contract that returns a serializer and a deserializer for a given class.
 */
package com.calvatro.soa.common.hessian.io;

public interface ISerializerFactory<S, D> {

	S getSerializer(Class cl);

	D getDeserializer(Class cl);

}
