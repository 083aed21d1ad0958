package com.brilabex.types.data.util;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Binary form of a data shape's fields. Each field is preceded by a 1 byte and the fields are
 * ended by a 0 byte, as InfoTable does with its rows. A field is its name, description, base type
 * code, its ordinal (only with the INCLUDE_ORDINAL option; otherwise the reader numbers the fields
 * in the order read), then its aspects, each preceded by a 1 byte and ended by a 0 byte.
 */
public final class DataShapeSerializer {

	private DataShapeSerializer() {
	}

	@SuppressWarnings("rawtypes")
	public static void toBinaryAsFields(EnhancedDataOutputStream dos, ArrayList<FieldDefinition> fields, SerializationOptions options) throws Exception {
		for (FieldDefinition field : fields) {
			dos.writeByte(1);
			dos.writeUTF8(field.getName() != null ? field.getName() : "");
			dos.writeUTF8(field.getDescription() != null ? field.getDescription() : "");
			dos.writeByte(field.getBaseType().code());
			if (options.isIncludeOrdinal()) {
				dos.writeInt(field.getOrdinal());
			}
			if (field.getAspects() != null) {
				for (Map.Entry<String, IPrimitiveType> aspect : field.getAspects().entrySet()) {
					if (aspect.getValue() != null) {
						dos.writeByte(1);
						dos.writeUTF8(aspect.getKey());
						BaseTypes.WritePrimitiveToStream(dos, aspect.getValue(), options);
					}
				}
			}
			dos.writeByte(0);
		}
		dos.writeByte(0);
	}

	public static ArrayList<FieldDefinition> fromBinaryAsFields(EnhancedDataInputStream dis, SerializationOptions options) throws Exception {
		ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();
		while (dis.readByte() != 0) {
			String name = dis.readUTF8();
			String description = dis.readUTF8();
			BaseTypes baseType = BaseTypes.fromCode(dis.readByte());
			if (baseType == null) {
				throw new Exception("Unknown base type code for field " + name);
			}
			FieldDefinition field = new FieldDefinition(name, description, baseType);
			field.setOrdinal(options.isIncludeOrdinal() ? dis.readInt() : fields.size());

			AspectCollection aspects = new AspectCollection();
			while (dis.readByte() != 0) {
				String aspectName = dis.readUTF8();
				aspects.put(aspectName, BaseTypes.ReadPrimitiveFromStream(dis, options));
			}
			field.setAspects(aspects);
			fields.add(field);
		}
		return fields;
	}

	/** A data shape holding the given fields (the same instances). */
	public static DataShapeDefinition fromFields(ArrayList<FieldDefinition> fields) {
		DataShapeDefinition shape = new DataShapeDefinition();
		for (FieldDefinition field : fields) {
			shape.addFieldDefinition(field);
		}
		return shape;
	}
}
