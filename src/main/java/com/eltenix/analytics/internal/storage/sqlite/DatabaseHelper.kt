/*
 * Owns the SQLite file eltenix.db at schema version 5 and builds its whole schema in one
 * repeatable routine. onCreate runs CREATE TABLE IF NOT EXISTS for each table, adds a missing
 * column to deviceIdentifiers, and rebuilds users when SQLite lists an index on it. onUpgrade
 * simply reruns onCreate, so each step must be harmless on a database that already holds data;
 * onDowngrade does nothing.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eltenix.analytics.internal.logger.Logger

/**
 * SQLiteOpenHelper compares 5 with the version stored in the file to choose onCreate, onUpgrade or
 * onDowngrade; raising it makes existing installs rerun onCreate through onUpgrade.
 */
internal class DatabaseHelper(context: Context) : SQLiteOpenHelper(
    context, "eltenix.db", null,
    5
) {
    /**
     * Runs for a new file and, through onUpgrade, for an existing one, so it must not assume empty
     * or missing tables.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Logger.debug("It's a clean launch of the SDK")
        Logger.debug(
            "[Database Module] Successfully opened connection to database at " + db.path,
            null
        )

        // IF NOT EXISTS turns each statement into a no-op for a table already present, so on an
        // upgrade a table keeps its old columns; a new column needs an ALTER step like the one
        // below.
        val createTableCommands = listOf(
            "CREATE TABLE IF NOT EXISTS projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\napplicationKey TEXT NOT NULL UNIQUE,\nactiveUserId INTEGER,\ntrackingAvailable INTEGER,\napplicationBundle TEXT,\napplicationVersion TEXT,\napplicationBuildVersion TEXT,\nconfiguration TEXT DEFAULT '{}' NOT NULL,\nisReferralSent TEXT,\nsavedTime INTEGER,\ncategoriesVersion INTEGER,\nisMigrated INTEGER DEFAULT 0 NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS users (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT users_projects_id_fk REFERENCES projects (_id),\nlevel INTEGER DEFAULT 1 NOT NULL,\nsessionId INTEGER,\nuserId TEXT,\npreviousUserId TEXT,\nlastForegroundTime INTEGER,\nlastBackgroundTime INTEGER,\nisDefaultUser INTEGER,\nisResourceAggregationEnable INTEGER \n);",
            "CREATE TABLE IF NOT EXISTS events (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT events_users_id_fk REFERENCES users(_id),\ncode TEXT,\neventJson TEXT\n);",
            "CREATE TABLE IF NOT EXISTS reports (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT reports_users_id_fk REFERENCES users(_id),\npackagesJson TEXT,\nuuid TEXT DEFAULT '{}' NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS levelResource (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT levelResource_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS currencyAccrualResources (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT currencyAccrualResources_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL,\nsource TEXT,\ntimestamp INTEGER NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS deviceIdentifiers (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\ndeviceIdentifier TEXT,\npreviousDeviceIdentifier TEXT,\neltenixId INTEGER,\ncrossPlatformEltenixId INTEGER,\nuuid TEXT\n);",
            "CREATE TABLE IF NOT EXISTS elteNixUuid (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuuid TEXT\n);",
            "CREATE TABLE IF NOT EXISTS paymentMarks (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER CONSTRAINT realPaymentMarks_projects_id_fk REFERENCES projects(_id),\norderId TEXT\n);",
            "CREATE TABLE IF NOT EXISTS tutorialMarkEntry (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT tutorialMarkEntry_users_id_fk REFERENCES users(_id),\nstep INTEGER\n);",
            "CREATE TABLE IF NOT EXISTS peopleCards (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT peopleCardEntry_users_id_fk REFERENCES  users(_id),\njson TEXT DEFAULT '[]',\nupdated INTEGER DEFAULT 0 NOT NULL,\ncleared INTEGER DEFAULT 0 NOT NULL,\nchangedKeys TEXT\n);",
            "CREATE TABLE IF NOT EXISTS messagingCategory (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nidentifier TEXT,\nbuttons TEXT);",
            "CREATE TABLE IF NOT EXISTS sdkTools (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nmetadata TEXT DEFAULT '[]');",
            "CREATE TABLE IF NOT EXISTS subscriptions (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\nalreadySendRestoreEvent INTEGER DEFAULT 0 NOT NULL \n);",
            "CREATE TABLE IF NOT EXISTS abTestProject (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT abTests_id_fk REFERENCES projects (_id),\nversion INTEGER NOT NULL,\nuserProperties TEXT\n);",
            "CREATE TABLE IF NOT EXISTS abTestExperiments (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT abtest_experiments_state_id_fk REFERENCES projects (_id),\nexperimentId INTEGER,\ncreationDate INTEGER, \nupdateDate INTEGER, \ncompletionDate INTEGER, \nisTesting INTEGER DEFAULT 0 NOT NULL, \nparameters TEXT, \nconditions TEXT \n);",
            "CREATE TABLE IF NOT EXISTS abTestExperimentsState (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuserId INTEGER CONSTRAINT experimentsStateEntry_users_id_fk REFERENCES users(_id) ,\nexperimentId INTEGER CONSTRAINT experimentsStateEntry_exp_id_fk REFERENCES abTestExperiments(_id) ,\nrunAbility TEXT, \ninvolvement TEXT \n);"
        )
        // execSQL runs a single statement per call, which is why the schema is kept as a list and
        // not one script.
        for (command in createTableCommands) {
            db.execSQL(command)
        }

        // Добавляет колонку eltenixIdTimestamp, если её ещё нет в таблице deviceIdentifiers
        val cursor = db.rawQuery("SELECT * FROM deviceIdentifiers", null)
        // Only the column names are needed, so the cursor is closed before reading any rows; the
        // names are available even when the table is empty.
        val names = cursor.columnNames
        cursor.close()
        // Running ALTER TABLE ADD COLUMN twice would fail with a duplicate column error, so it
        // runs only when eltenixIdTimestamp is missing.
        val alterTableCommands = if (!names.asSequence().contains("eltenixIdTimestamp")) {
            // Existing rows get NULL in the new column, which is appended after uuid.
            listOf("ALTER TABLE deviceIdentifiers ADD COLUMN eltenixIdTimestamp INTEGER")
        } else {
            emptyList()
        }
        // On a new file the CREATE above lacks eltenixIdTimestamp, so the list holds one ALTER; on
        // any later run of onCreate the column exists and the list is empty.
        alterTableCommands.forEach { db.execSQL(it) }

        val newTableCommands = listOf(
            "CREATE TABLE IF NOT EXISTS abTestProject (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT abTests_id_fk REFERENCES projects (_id),\nversion INTEGER NOT NULL,\nuserProperties TEXT\n);",
            "CREATE TABLE IF NOT EXISTS abTestExperiments (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT abtest_experiments_state_id_fk REFERENCES projects (_id),\nexperimentId INTEGER,\ncreationDate INTEGER, \nupdateDate INTEGER, \ncompletionDate INTEGER, \nisTesting INTEGER DEFAULT 0 NOT NULL, \nparameters TEXT, \nconditions TEXT \n);",
            "CREATE TABLE IF NOT EXISTS abTestExperimentsState (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuserId INTEGER CONSTRAINT experimentsStateEntry_users_id_fk REFERENCES users(_id) ,\nexperimentId INTEGER CONSTRAINT experimentsStateEntry_exp_id_fk REFERENCES abTestExperiments(_id) ,\nrunAbility TEXT, \ninvolvement TEXT \n);"
        )

        newTableCommands.forEach { db.execSQL(it) }

        // Пересоздаёт таблицу users, если на ней остался индекс
        var lastIndexName = ""
        val cursorForIndexCheck = db.rawQuery("PRAGMA INDEX_LIST('users')", null)
        if (cursorForIndexCheck.moveToFirst()) {
            do {
                // Only the last name is kept; the rebuild just needs to know whether any index
                // exists. With no indexes moveToFirst is false and lastIndexName stays empty.
                lastIndexName = cursorForIndexCheck.getString(cursorForIndexCheck.getColumnIndex("name"))
            } while (cursorForIndexCheck.moveToNext())
        }
        cursorForIndexCheck.close()
        // Copying the rows into a newly created table and renaming it leaves users with no index,
        // since INSERT ... SELECT carries only data.
        if (lastIndexName.isNotEmpty()) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS usersTemp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT users_projects_id_fk REFERENCES projects (_id),\nlevel INTEGER DEFAULT 1 NOT NULL,\nsessionId INTEGER,\nuserId TEXT,\npreviousUserId TEXT,\nlastForegroundTime INTEGER,\nlastBackgroundTime INTEGER,\nisDefaultUser INTEGER,\nisResourceAggregationEnable INTEGER \n);"
            )
            // SELECT * depends on users and usersTemp having the same columns in the same order; a
            // column added to one and not the other makes this insert fail.
            db.execSQL("INSERT INTO usersTemp SELECT * FROM users")
            // The old table must be gone before the rename, because renaming to a name that is
            // still taken fails.
            db.execSQL("DROP TABLE IF EXISTS users")
            db.execSQL("ALTER TABLE usersTemp RENAME TO users")
        }
    }

    /**
     * Every upgrade, from any old version, is handled by rerunning onCreate; oldVersion and
     * newVersion are not used.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /**
     * The empty override keeps SQLiteOpenHelper from throwing on a downgrade, so the file is
     * opened with its newer schema as it is.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }
}
