package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;

/*
 * Stand-in for Realm's RealmConfiguration (io.realm): Realm's native library can't load on the JVM.
 * Names the in-memory store (default.realm in the app's files directory) and its schema version.
 */
public class RealmConfiguration {

    private final String path;
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, builder.fileName).getAbsolutePath();
        this.schemaVersion = builder.schemaVersion;
    }

    public String getPath() {
        return path;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {

        private final File directory;
        private final String fileName = "default.realm";
        private long schemaVersion;

        public Builder() {
            directory = Realm.getDefaultDirectory();
        }

        /**
         * Each module must be a class annotated with @RealmModule.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            checkModule(baseModule);
            for (Object module : additionalModules) {
                checkModule(module);
            }
            // The modules are checked but not kept, so the built configuration does not narrow the
            // store to their classes, unlike Realm, whose schema holds only the modules' classes.
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        private static void checkModule(Object module) {
            if (!module.getClass().isAnnotationPresent(RealmModule.class)) {
                throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
        }
    }
}
