package com.brilabex.common.utils;

import com.brilabex.common.utils.SerializationOptions.ImportOption;
import com.brilabex.common.utils.SerializationOptions.ModeOption;

import java.util.ArrayList;
import java.util.List;

/**
 * How an entity's values are read on import (or written on export): which values are in
 * universal form (the universal flag names as SerializationUtilities.getSerializedUniversalOptions
 * writes them; "password" means passwords are plain text rather than ciphertext of this server's
 * key) and whether passwords must be migrated from the legacy scheme.
 */
public class EntityImportOptions {

    private final String universal;
    private final boolean migratePasswords;

    public EntityImportOptions(String universal, boolean migratePasswords) {
        this.universal = universal;
        this.migratePasswords = migratePasswords;
    }

    /**
     * The SerializationOptions for an IMPORT or EXPORT in this form: the named universal options,
     * and MIGRATE_PASSWORDS on import when asked for. Unknown flag names are ignored.
     */
    public SerializationOptions toSerializationOptions(ModeOption mode) {
        List<SerializationOption> options = new ArrayList<>();
        options.add(mode);
        if (universal != null) {
            options.addAll(SerializationUtilities.getDeserializedUniversalOptions(universal));
        }
        if (migratePasswords && mode == ModeOption.IMPORT) {
            options.add(ImportOption.MIGRATE_PASSWORDS);
        }
        return new SerializationOptions(options);
    }
}
