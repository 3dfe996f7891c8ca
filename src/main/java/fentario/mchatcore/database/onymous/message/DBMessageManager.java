/*
 * Keeps one process-wide manager that opens a per-user message database, named from a fixed prefix
 * plus the user id. Calling initDataBase again for the same user keeps the open helper. Switching
 * users closes the old helper, creates a DBMessagesHelper for the new name and then calls
 * Configs.InitNextMsgId.
 */
package fentario.mchatcore.database.onymous.message;

import android.content.Context;

import fentario.mchatcore.Configs;
import fentario.mchatcore.database.base.MoDBManagerBase;
import fentario.mchatcore.util.MoLog;

public class DBMessageManager extends MoDBManagerBase
{
    final static String DB_NAME_MESSAGE_PREFIX = "msg_";
    private static final String TAG            = "DBMessageManager";
    private static           DBMessageManager _ins;

    public static synchronized DBMessageManager getIns()
    {
        if (_ins == null)
        {
            _ins = new DBMessageManager();
        }
        return _ins;
    }

    public void initDataBase(Context context, String userId)
    {
        String db_name = DB_NAME_MESSAGE_PREFIX + userId;
        if (Configs.IsDebug())
            MoLog.i(TAG, "initDataBase: db name:" + db_name);

        // An early return here skips both the reopen and InitNextMsgId. That call runs only when a
        // new helper is actually created.
        if (mDbHelper != null && db_name.equals(mDbHelper.mDatabaseName))
            return;
        if (mDbHelper != null)
        {
            mDbHelper.close();
            mDbHelper = null;
        }
        mDbHelper = new DBMessagesHelper(context, db_name);
        Configs.InitNextMsgId();
    }
}
