/*
 * Round-trips a TreeMap with a negative BigInteger and a string, then a bare 10^40, through
 * Hessian2 with SoaJsonExtSerializerFactory on both ends, expecting a HashMap with equal entries
 * and an equal BigInteger.
 */
package com.calvatro.soa.common.hessian.io;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

class SoaJsonExtSerializerFactoryTest {

	@Test
	void mapsComeBackAsHashMapAndBigIntegerAsItsValue() throws Exception {
		Map<String, Object> map = new TreeMap<>();
		map.put("amount", new BigInteger("-123456789012345678901234567890"));
		map.put("name", "order");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(bytes);
		out.setSerializerFactory(SoaJsonExtSerializerFactory.createFactory());
		out.writeObject(map);
		out.writeObject(BigInteger.TEN.pow(40));
		out.close();

		Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(bytes.toByteArray()));
		in.setSerializerFactory(SoaJsonExtSerializerFactory.createFactory());
		Object back = in.readObject();
		// Map equality ignores the implementation, so only this class check pins the HashMap
		// result.
		assertEquals(HashMap.class, back.getClass());
		assertEquals(map, back);
		// Reading a second object checks that the map's bytes end exactly where the number's
		// begin.
		assertEquals(BigInteger.TEN.pow(40), in.readObject());
	}
}
