/*
 * Holds a Double as a LastChange evented value, typed by getDatatype as FLOAT, which turns it to
 * and from text, including the attributes the second constructor receives.
 */
package com.pribenix.upnp.model.types;

import java.util.Map;

import org.jupnp.model.types.Datatype;
import org.jupnp.support.lastchange.EventedValue;

/**
 * LastChange의 FLOAT 값
 */
public class EventedValueFloat extends EventedValue<Double> {

	public EventedValueFloat(Double value) {
		super(value);
	}

	public EventedValueFloat(Map.Entry<String, String>[] attributes) {
		super(attributes);
	}

	@Override
	protected Datatype<?> getDatatype() {
		return Datatype.Builtin.FLOAT.getDatatype();
	}
}
