// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), which no package registry serves.
// The library's annotation processor would generate a holder listing every database and table; the
// tree has only the generated PhotoDatabase, its $Provider and each table's $Adapter. So this
// FlowManager finds them by those names: every BaseContentProvider in the manifest named
// "<pkg>.<Db>$Provider" stands for the database class "<pkg>.<Db>" (constants NAME and VERSION),
// the tables of a database are the model classes of its package, and the adapter of model class M
// is "M$Adapter".
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app context, the databases and the model adapters.
 */
public class FlowManager {

    private static Context sContext;

    private static final Map<String, BaseDatabaseDefinition> sDatabases = new HashMap<>();

    private static final Map<Class<?>, ModelAdapter<?>> sAdapters = new HashMap<>();

    /**
     * Keeps the application context and finds the databases the manifest declares providers for.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != sContext) {
            // A new application (a new process, or a new test) opens its own files.
            sDatabases.clear();
            sAdapters.clear();
            sContext = appContext;
        }
        findDatabases();
    }

    public static synchronized Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return sContext;
    }

    /**
     * @return The database with the given name (the NAME constant of its class).
     */
    public static synchronized BaseDatabaseDefinition getDatabase(String databaseName) {
        BaseDatabaseDefinition database = sDatabases.get(databaseName);
        if (database == null) {
            throw new IllegalArgumentException("Unknown database " + databaseName);
        }
        return database;
    }

    /**
     * @return The database that holds the table of the given model class.
     */
    public static synchronized BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        String pkg = packageOf(table.getName());
        for (BaseDatabaseDefinition database : sDatabases.values()) {
            if (database.getPackageName().equals(pkg)) {
                return database;
            }
        }
        // With one database, any model class falls to it here; DBFlow throws for a table no
        // database holds.
        if (sDatabases.size() == 1) {
            return sDatabases.values().iterator().next();
        }
        throw new IllegalArgumentException("No database holds " + table.getName());
    }

    /**
     * @return The model class of the table with the given name in the given database.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends Model> getTableClassForName(String databaseName, String tableName) {
        String className = getDatabase(databaseName).getPackageName() + "." + tableName;
        try {
            return (Class<? extends Model>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No table " + tableName + " in " + databaseName, e);
        }
    }

    /**
     * @return The generated adapter of the model class. Its table is created on first use.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <M extends Model> ModelAdapter<M> getModelAdapter(Class<M> modelClass) {
        ModelAdapter<M> adapter = (ModelAdapter<M>) sAdapters.get(modelClass);
        if (adapter == null) {
            try {
                adapter = (ModelAdapter<M>) Class.forName(modelClass.getName() + "$Adapter")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No model adapter for " + modelClass.getName(), e);
            }
            getDatabaseForTable(modelClass).addTable(adapter);
            sAdapters.put(modelClass, adapter);
        }
        return adapter;
    }

    private static void findDatabases() {
        PackageInfo info;
        try {
            info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(),
                    PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (info.providers == null) {
            return;
        }
        for (ProviderInfo provider : info.providers) {
            if (!provider.name.endsWith("$Provider")) {
                continue;
            }
            try {
                if (!BaseContentProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                    continue;
                }
                Class<?> databaseClass = Class.forName(
                        provider.name.substring(0, provider.name.length() - "$Provider".length()));
                String name = (String) databaseClass.getField("NAME").get(null);
                if (!sDatabases.containsKey(name)) {
                    int version = databaseClass.getField("VERSION").getInt(null);
                    sDatabases.put(name, new BaseDatabaseDefinition(sContext, name, version,
                            packageOf(databaseClass.getName())));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Bad database provider " + provider.name, e);
            }
        }
    }

    private static String packageOf(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }
}
