/*
 * Holds a Boolean as a LastChange evented value; the BOOLEAN datatype from getDatatype turns it to
 * and from text, including the attributes the second constructor receives.
 */
package com.pribenix.upnp.model.types;

import java.util.Map;

import org.jupnp.model.types.Datatype;
import org.jupnp.support.lastchange.EventedValue;

/**
 * LastChange의 BOOLEAN 값
 */
public class EventedValueBoolean extends EventedValue<Boolean> {

	public EventedValueBoolean(Boolean value) {
		super(value);
	}

	public EventedValueBoolean(Map.Entry<String, String>[] attributes) {
		super(attributes);
	}

	@Override
	protected Datatype<?> getDatatype() {
		return Datatype.Builtin.BOOLEAN.getDatatype();
	}
}
