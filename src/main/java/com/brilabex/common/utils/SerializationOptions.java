package com.brilabex.common.utils;

import com.brilabex.common.validation.ArgumentValidator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Container for SerializationOption values.
 */
public final class SerializationOptions {
    /**
     * This is the serialized flag name of UniversalOption.PASSWORD and the case matched in
     * fromSerializedName. Changing it changes both the written and the accepted text.
     */
    public static final String PASSWORD_KEY = "password";

    /** All specified options that affect the serialization.*/
    private final Set<SerializationOption> options;

    /** Human-readable reason for these options.*/
    private final String reason;

    /** A cached copy of the {@link #toString() } method.*/
    private final String toString;

    /*
     ******************************************************************************************
     * Static Methods
     ******************************************************************************************
     */

    /**
     * Gets a printable string representation of the specified options for use in generating an {@link IllegalArgumentException}. This
     * should be called when invalid options are detected during construction.
     * @param options - Invalid options.
     * @return - A formatted string describing the specified conflicting options. Never null.
     */
    private static String getInvalidOptionsString(SerializationOption... options) {
        // Example: IMPORT and EXPORT give "The following options cannot be simultaneously
        // specified: IMPORT,EXPORT", with commas and no spaces between names.
        StringBuilder builder = new StringBuilder();

        builder.append("The following options cannot be simultaneously specified: ");
        for (int i = 0; i < options.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(options[i]);
        }

        return builder.toString();
    }

    /*
     ******************************************************************************************
     * Constructors
     ******************************************************************************************
     */

    /**
     * Creates SerializationOptions with the specified collection of options.
     * @param options - SerializationOption values to include during serialization.
     */
    public SerializationOptions(SerializationOption... options) {
        this("", options);
    }

    /**
     * Creates SerializationOptions with the specified collection of options.
     * @param options - Collection of SerializationOption values to include during serialization.
     */
    public SerializationOptions(Collection<SerializationOption> options) {
        // toArray runs before any validation, so a null collection throws NullPointerException
        // rather than the validator's message.
        this("", options.toArray(new SerializationOption[0]));
    }

    /**
     * Creates SerializationOptions with the specified collection of options.
     * @param reason - Human understandable reason for constructing SerializationOptions.
     * @param options - Collection of SerializationOption values to include during serialization.
     */
    public SerializationOptions(String reason, Collection<SerializationOption> options) {
        this(reason, options.toArray(new SerializationOption[0]));
    }

    /**
     * Creates SerializationOptions with the specified collection of options.
     * @param reason - Human understandable reason for constructing SerializationOptions.
     * @param options - SerializationOption values to include during serialization.
     */
    public SerializationOptions(String reason, SerializationOption... options) {
        // Null becomes empty so equals and hashCode can use the reason without a null check.
        // Clones carry this value on.
        final String fixedReason = reason != null ? reason : "";
        // Rejects a null array, as from new SerializationOptions((SerializationOption[]) null).
        // Duplicate options collapse in the set built below.
        ArgumentValidator.validateNotNull(options, "Argument [options] cannot be null.");
        final Set<SerializationOption> optionsSet = new HashSet<>(Arrays.asList(options));

        // Check if import is specified with any invalid options
        if (optionsSet.contains(ModeOption.IMPORT) && optionsSet.contains(ModeOption.EXPORT)) {
            // IMPORT cannot be combined with EXPORT, DEFINITION_ONLY, EXPORT_CSV_FOR_EXCEL or
            // STRIP_SECRETS. The checks run in order and only the first conflict found is
            // reported.
            throw new IllegalArgumentException(getInvalidOptionsString(ModeOption.IMPORT, ModeOption.EXPORT));
        }

        if (optionsSet.contains(ModeOption.IMPORT) && optionsSet.contains(ModeOption.DEFINITION_ONLY)) {
            throw new IllegalArgumentException(getInvalidOptionsString(ModeOption.IMPORT, ModeOption.DEFINITION_ONLY));
        }

        // PASSWORD is the only universal option, which is why the message speaks of universal
        // options. Like INCLUDE_ORDINAL below, it needs IMPORT or EXPORT present.
        if (optionsSet.contains(UniversalOption.PASSWORD) && !optionsSet.contains(ModeOption.IMPORT)
                && !optionsSet.contains(ModeOption.EXPORT)) {
            throw new IllegalArgumentException(
                    "Universal options are not permitted without using [" + ModeOption.IMPORT + "] or [" + ModeOption.EXPORT
                            + "] options.");
        }

        // Check if filterPasswordHashInfo options are specified with any invalid options
        if (optionsSet.contains(SecurityOption.FILTER_PASSWORD_HASH_INFO) && (optionsSet.contains(ModeOption.EXPORT) ||
                optionsSet.contains(ModeOption.EXPORT_CSV_FOR_EXCEL))) {

            // The message names all three options even when only one of EXPORT and
            // EXPORT_CSV_FOR_EXCEL is present.
            throw new IllegalArgumentException(getInvalidOptionsString(SecurityOption.FILTER_PASSWORD_HASH_INFO,
                                                                       ModeOption.EXPORT, ModeOption.EXPORT_CSV_FOR_EXCEL));
        }

        // Check if stripSecrets option is specified with an invalid option
        if (optionsSet.contains(SecurityOption.STRIP_SECRETS) && optionsSet.contains(ModeOption.IMPORT)) {
            throw new IllegalArgumentException(getInvalidOptionsString(SecurityOption.STRIP_SECRETS, ModeOption.IMPORT));
        }

        // Check if bypassDecryptTest option is specified with an invalid option
        if (optionsSet.contains(SecurityOption.BYPASS_DECRYPT_TEST) && !optionsSet.contains(ModeOption.IMPORT)) {
            // BYPASS_DECRYPT_TEST requires IMPORT, so isBypassDecrpytTest() returning true implies
            // isImport() returns true.
            throw new IllegalArgumentException(
                    "Bypass decrypt test security option must be specified with " + ModeOption.IMPORT + " option.");
        }

        // Check if excludeAvatar option is specified with invalid options
        if (optionsSet.contains(ModeOption.EXCLUDE_AVATAR) && optionsSet.contains(ModeOption.EXPORT)) {
            throw new IllegalArgumentException(getInvalidOptionsString(ModeOption.EXCLUDE_AVATAR, ModeOption.EXPORT));
        }

        // Check if exportCsvForExcel is specified with invalid options
        if (optionsSet.contains(ModeOption.IMPORT) && optionsSet.contains(ModeOption.EXPORT_CSV_FOR_EXCEL)) {
            throw new IllegalArgumentException(getInvalidOptionsString(ModeOption.IMPORT, ModeOption.EXPORT_CSV_FOR_EXCEL));
        }

        // Check if overwritePropertyValues is specified with invalid options
        if (optionsSet.contains(ImportOption.OVERWRITE_PROPERTY_VALUES) && optionsSet.contains(ModeOption.EXPORT)) {
            throw new IllegalArgumentException(getInvalidOptionsString(ImportOption.OVERWRITE_PROPERTY_VALUES, ModeOption.EXPORT));
        }

        // Check if BinarySerializationOption options are specified without import or export options
        if (optionsSet.contains(BinarySerializationOption.INCLUDE_ORDINAL) && (!optionsSet.contains(ModeOption.IMPORT) &&
                !optionsSet.contains(ModeOption.EXPORT))) {

            throw new IllegalArgumentException(
                    "Binary serialization options are not permitted without using [" + ModeOption.IMPORT + "] or [" + ModeOption.EXPORT
                            + "] options.");
        }

        this.reason = fixedReason;

        // The caller's array is copied into a fresh set, so later changes to that array do not
        // reach this object. getOptions hands out this read-only view.
        this.options = Collections.unmodifiableSet(optionsSet);

        // Computed once from the set, so options appear in HashSet iteration order, not in the
        // order they were passed. The reason is not included.
        this.toString = optionsSet.toString();
    }

    /*
     ******************************************************************************************
     * Option Convenience Methods
     ******************************************************************************************
     */

    /**
     * @return - Whether this is to export only the definition of some entity.
     */
    public boolean isDefinitionOnly() {
        return options.contains(ModeOption.DEFINITION_ONLY);
    }

    /**
     * Check if avatar exclusion option is specified in the serialization options
     * @return true if avatar should be excluded otherwise false
     */
    public final boolean isExcludeAvatar() {
        return options.contains(ModeOption.EXCLUDE_AVATAR);
    }

    /**
     * @return - Whether this is for an export.
     */
    public boolean isExport() {
        return options.contains(ModeOption.EXPORT);
    }

    /**
     * @return - Whether this is for an export that is exporting CSV for Excel.
     */
    public boolean isExportCsvForExcel() {
        return options.contains(ModeOption.EXPORT_CSV_FOR_EXCEL);
    }

    /**
     * @return - Whether this is for an import.
     */
    public boolean isImport() {
        return options.contains(ModeOption.IMPORT);
    }

    /**
     * @return Return true if we're doing a programmatic export
     */
    public boolean isProgrammatic() {
        return options.contains(ModeOption.PROGRAMMATIC);
    }

    /**
     * @return Return true if we're writing to persistence layer.
     */
    public boolean isPersistent() {
        return options.contains(ModeOption.PERSISTENCE);
    }

    /**
     * @return - Whether imported passwords need to be migrated.
     */
    public boolean needsPasswordMigration() {
        return options.contains(ImportOption.MIGRATE_PASSWORDS);
    }

    /**
     * @return - Whether new entities must be activated during import
     */
    public boolean requiresActivatingEntities() {
        return options.contains(ImportOption.ACTIVATE_NEW_ENTITIES);
    }

    /**
     * @return - Whether the import operation must import data
     */
    public boolean isImportingData() {
        return options.contains(ImportOption.IMPORT_DATA);
    }

    /**
     * @return - Whether the entities imported must use the default data provider.
     */
    public boolean mustUseDefaultDataProvider() {
        return options.contains(ImportOption.USE_DEFAULT_DATA_PROVIDER);
    }

    /**
     * @return - Whether subsystems will be imported as part of the import operation
     */
    public boolean isImportingSubsystems() {
        return options.contains(ImportOption.INCLUDE_SUBSYSTEMS);
    }

    /**
     * @return - Whether imported properties will overwrite existing persisted property values or ignore them.
     */
    public boolean isOverwritePropertyValues() {
        return options.contains(ImportOption.OVERWRITE_PROPERTY_VALUES);
    }

    /**
     * @return - Whether entity collection permissions will be imported
     */
    public boolean isImportingEntityCollectionPermissions() {
        return options.contains(ImportOption.IMPORT_ENTITY_COLLECTION_PERMISSIONS);
    }

    /**
     * @return - Whether entity collection permissions will be overwritten
     */
    public boolean mustOverwriteEntityCollectionPermissions() {
        return options.contains(ImportOption.OVERWRITE_ENTITY_COLLECTION_PERMISSIONS);
    }

    /**
     * @return - Whether this is an extension import.
     */
    public boolean isExtensionImport() {
        return options.contains(ImportOption.EXTENSION);
    }

    /**
     * @return - Whether the entities can be imported with forced version update.
     */
    public boolean forceUpdate() {
        return options.contains(ImportOption.FORCE_UPDATE);
    }

    /**
     * @return Returns true if default values are being ignored.
     */
    public boolean isIgnoringDefaultValues() {
        return options.contains(ImportOption.IGNORE_DEFAULT_VALUES);
    }

    /**
     * @return Returns true if we should write out source control entity entry for all entities.
     */
    public boolean isExportSourceControlEntity() {
        return options.contains(ExportOption.EXPORT_SOURCE_CONTROL_ENTITY);
    }

    // Universal Options

    /**
     * @return - Whether the password elements within various serializations should have universal passwords.
     */
    public boolean isUniversalPassword() {
        // This is true only alongside IMPORT or EXPORT, as the constructor enforces.
        return options.contains(UniversalOption.PASSWORD);
    }

    // Security Options

    /**
     * @return - Whether password hash info will be filtered out during serialization.
     */
    public boolean isFilterPasswordHashInfo() {
        return options.contains(SecurityOption.FILTER_PASSWORD_HASH_INFO);
    }

    // BinarySerialization Options
    
    /**
     * @return Whether the entity's ordinal should be included in its binary serialized form.
     */
    public boolean isIncludeOrdinal() {
    	// This is true only alongside IMPORT or EXPORT, as the constructor enforces.
    	return options.contains(BinarySerializationOption.INCLUDE_ORDINAL);
    }

    /**
     * @return - Whether password hash info decrypt test will be bypassed during import.
     */
    public boolean isBypassDecrpytTest() {
        return options.contains(SecurityOption.BYPASS_DECRYPT_TEST);
    }

    /**
     * @return - Whether secrets will be removed.
     */
    public boolean mustStripSecrets() {
        return options.contains(SecurityOption.STRIP_SECRETS);
    }

    /**
     * @return - Whether the serialized output will be minimized.
     */
    public boolean isMinimized() {
        return options.contains(ModeOption.MINIMIZE);
    }

    /**
     * Gets a human-readable reason for these options.
     * @return - The human-readable reason for these options.
     */
    public String getReason() {
        return reason;
    }

    /**
     * Gets the requested {@link SerializationOption}s for this SerializationOptions object.
     * @return - The collection of serialization options for this object.
     */
    public Collection<SerializationOption> getOptions() {
        return options;
    }

    /**
     * Gets the Universal {@link SerializationOption}s for this SerializationOptions object.
     * @return - The collection of universal options for this object.
     */
    public Collection<UniversalOption> getUniversalOptions() {
        // Builds a new read-only set on each call. It is empty when no universal option is
        // present.
        final Set<UniversalOption> universalOptions = new HashSet<>();

        for (SerializationOption option : options) {
            if (option instanceof UniversalOption) {
                universalOptions.add((UniversalOption) option);
            }
        }

        return Collections.unmodifiableSet(universalOptions);
    }

    /**
     * @return Returns true if this is importing for init purposes
     */
    public boolean isInit() {
        return options.contains(ImportOption.IS_INIT);
    }

    /**
     * @return Returns true if this is an import of a configuration table
     */
    public boolean isConfigTable() {
        return options.contains(ImportOption.CONFIGURATION_TABLE);
    }

    /**
     * @return Returns true if we should not write out permissions for the import
     */
    public boolean isSkipPermissionWrites() {
        return options.contains(ImportOption.SKIP_PERMISSION_WRITES);
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Clones this object with the specified option(s) removed.
     * @param options - Options to remove from this object.
     * @return - A copy of this SerializationOptions object without the specified options.
     */
    public SerializationOptions cloneWithout(SerializationOption... options) {
        return cloneWithout(Arrays.asList(options));
    }

    /**
     * Clones this object with the specified option(s) removed.
     * @param options - Options to remove from this object.
     * @return - A copy of this SerializationOptions object without the specified options.
     */
    public SerializationOptions cloneWithout(Collection<SerializationOption> options) {
        final Set<SerializationOption> newOptions = new HashSet<>(this.options);
        // Options that are not present are ignored.
        newOptions.removeAll(options);
        // Clones go through the full constructor, so they can throw IllegalArgumentException. For
        // example, cloneWithout(IMPORT) fails on options that hold BYPASS_DECRYPT_TEST. The reason
        // is carried over unchanged.
        return new SerializationOptions(this.reason, newOptions.toArray(new SerializationOption[0]));
    }

    /**
     * Clones this object with the specified option(s) added.
     * @param options - Options to add to this object.
     * @return - A copy of this SerializationOptions object with the specified options.
     */
    public SerializationOptions cloneWith(SerializationOption... options) {
        return cloneWith(Arrays.asList(options));
    }

    /**
     * Clones this object with the specified option(s) added.
     * @param options - Options to add to this object.
     * @return - A copy of this SerializationOptions object with the specified options.
     */
    public SerializationOptions cloneWith(Collection<SerializationOption> options) {
        final Set<SerializationOption> newOptions = new HashSet<>(this.options);
        newOptions.addAll(options);
        // Adding an option that conflicts with one already present throws here, for example EXPORT
        // added to options that contain IMPORT.
        return new SerializationOptions(this.reason, newOptions.toArray(new SerializationOption[0]));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SerializationOptions) {
            SerializationOptions comparedOptions = (SerializationOptions) obj;
            // Equality covers the reason as well as the options, so identical options with
            // different reasons are not equal.
            return StringUtilities.areEquivalent(reason, comparedOptions.reason)
                    && CollectionUtilities.isEqual(options, comparedOptions.options, true);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5677;

        int counter = 0;
        // The reason enters at rotation 0 and every option at rotation 1, so equal sets give the
        // same hash whatever their iteration order. The reason is never null because the
        // constructor replaces null with an empty string.
        hash ^= Integer.rotateLeft(reason.hashCode(), counter++);

        for (SerializationOption option : options) {
            // Every option is rotated by the same amount before combining.
            hash ^= Integer.rotateLeft(option.hashCode(), counter);
        }

        return hash;
    }

    /**************************************************************************************************************
     ******************************************* Options ***********************************************************
     **************************************************************************************************************/

    public enum ModeOption implements SerializationOption {
        IMPORT,

        DEFINITION_ONLY,

        EXCLUDE_AVATAR,

        /**
         * Indicates that we're exporting
         **/
        EXPORT,

        /** Indicates an export of CSV for Excel. */
        EXPORT_CSV_FOR_EXCEL,

        /**
         * Indicates a programmatic operation
         */
        PROGRAMMATIC,

        /** Indicates writing to the persistence layer. */
        PERSISTENCE,

        /** Indicates that the serialized output should be minimized. */
        MINIMIZE
    }

    public enum SecurityOption implements SerializationOption {
        /** Indicates that password hash info will be stripped out of export. */
        FILTER_PASSWORD_HASH_INFO,

        /** Indicates that secrets will be stripped. */
        STRIP_SECRETS,

        BYPASS_DECRYPT_TEST
    }

    /**
     * Universal options refer specifically to those options that require a universal format when serialized.
     */
    public enum UniversalOption implements SerializationOption {
        PASSWORD(PASSWORD_KEY);


        /** The name of the flag to use when serializing this option as a string.*/
        private String serializedName;


        UniversalOption(String name) {
            this.serializedName = name;
        }


        public String getSerializedFlagName() {
            return serializedName;
        }


        /**
         * An unknown name returns null. A null name throws NullPointerException, since a switch on
         * a String dereferences it.
         */
        public static UniversalOption fromSerializedName(String name) {
            switch (name) {
                case PASSWORD_KEY:
                    return UniversalOption.PASSWORD;
                default:
                    return null;
            }
        }
    }

    public enum ImportOption implements SerializationOption {
        /**
         * Indicates this is importing old (non-universal) passwords that need to be converted
         */
        MIGRATE_PASSWORDS,

        /** Loading new Entities, so they need to be activated. */
        ACTIVATE_NEW_ENTITIES,

        /** Import data operation that must include Data properties */
        IMPORT_DATA,

        /** If we're running an import that should use the default data provider. */
        USE_DEFAULT_DATA_PROVIDER,

        /** If we're importing subsystems */
        INCLUDE_SUBSYSTEMS,

        /**
         * If the entity collection permissions should be imported as well
         */
        IMPORT_ENTITY_COLLECTION_PERMISSIONS,

        /**
         * If the entity collection permissions will be overwritten
         */
        OVERWRITE_ENTITY_COLLECTION_PERMISSIONS,

        /**
         * If this import is brought in by an extension
         */
        EXTENSION,

        /**
         * If this import shall force entities updates
         */
        FORCE_UPDATE,

        /**
         * If default values should be ignored
         */
        IGNORE_DEFAULT_VALUES,

        /** Used to differentiate config table defaults from user defined tables */
        IS_INIT,

        /**
         * If this import overwrites persisted property values with the default values being imported
         */
        OVERWRITE_PROPERTY_VALUES,

        /**
         * If entity represents a configuration table
         */
        CONFIGURATION_TABLE,

        /**
         * Skip writing out permissions
         */
        SKIP_PERMISSION_WRITES
    }
    
    public enum BinarySerializationOption implements SerializationOption {
    	/**
    	 * Includes an entity's ordinal in its binary serialized form.
    	 */
    	INCLUDE_ORDINAL;
    }

    public enum ExportOption implements SerializationOption {
        /**
         * Includes Source Control entry in the export for entities that are bound to source control
         */
        EXPORT_SOURCE_CONTROL_ENTITY
    }
}
