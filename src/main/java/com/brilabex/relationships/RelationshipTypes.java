package com.brilabex.relationships;

/**
 * Kinds of relationship between entities; their names are used as XML element names.
 */
public final class RelationshipTypes {

	public enum BrilabexRelationshipTypes {
		Unknown,
		Thing,
		DataShape,
		FieldDefinitions,
		FieldDefinition,
		ConfigurationChanges,
		Owner,
		ConfigurationTable
	}

	private RelationshipTypes() {
	}
}
