package com.brilabex.types.data.util;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;

/**
 * Binary form of one row: for each field, in the order given, the value as
 * BaseTypes.WritePrimitiveToStream writes it (type code and payload), or the NOTHING code alone
 * when the row has no value for the field.
 */
public final class ValueCollectionSerializer {

	private ValueCollectionSerializer() {
	}

	@SuppressWarnings("rawtypes")
	public static void toBinary(EnhancedDataOutputStream dos, ValueCollection values, ArrayList<FieldDefinition> fields, SerializationOptions options) throws Exception {
		for (FieldDefinition field : fields) {
			IPrimitiveType value = values.getPrimitive(field.getName());
			if (value == null || value.getValue() == null) {
				dos.writeByte(BaseTypes.NOTHING.code());
			} else {
				BaseTypes.WritePrimitiveToStream(dos, value, options);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public static ValueCollection fromBinary(EnhancedDataInputStream dis, ArrayList<FieldDefinition> fields, SerializationOptions options) throws Exception {
		ValueCollection values = new ValueCollection();
		for (FieldDefinition field : fields) {
			IPrimitiveType value = BaseTypes.ReadPrimitiveFromStream(dis, options);
			if (value != null) {
				values.put(field.getName(), value);
			}
		}
		return values;
	}
}
