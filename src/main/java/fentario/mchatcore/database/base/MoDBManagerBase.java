package fentario.mchatcore.database.base;

/**
 * Base class for every DB manager
 * it provides a sqlite helper instance for every manager class
 */
public abstract class MoDBManagerBase {
    /**
     * Null until a subclass opens a database. Table classes reach it through getDBHelper.
     */
    public MoDBHelperBase mDbHelper = null;
}
