/*
 * Holds an Integer as a LastChange evented value, typed by getDatatype as I4, the 4-byte signed
 * integer type, for text conversion and the second constructor's attributes.
 */
package com.pribenix.upnp.model.types;

import java.util.Map;

import org.jupnp.model.types.Datatype;
import org.jupnp.support.lastchange.EventedValue;

/**
 * LastChange의 I4 값
 */
public class EventedValueInteger extends EventedValue<Integer> {

	public EventedValueInteger(Integer value) {
		super(value);
	}

	public EventedValueInteger(Map.Entry<String, String>[] attributes) {
		super(attributes);
	}

	@Override
	protected Datatype<?> getDatatype() {
		return Datatype.Builtin.I4.getDatatype();
	}
}
