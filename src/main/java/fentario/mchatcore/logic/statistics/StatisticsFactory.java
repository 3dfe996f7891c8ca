/*
 * Creates three process-wide Statistics instances when the class is first loaded, each with its
 * own cache file name and upload worker. Two use a worker that builds UploadLogPVRequest and
 * passes the login flag along; the third uses a worker that builds UploadLogAPIRequest without it.
 */
package fentario.mchatcore.logic.statistics;

import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.UploadLogAPIRequest;
import fentario.mchatcore.net.http.fun.UploadLogPVRequest;

public class StatisticsFactory {
    private static final ILogUploadWorker pvWorker = new ILogUploadWorker() {
        @Override
        public AARequestWrapper getWorker(IRequestHandler handler, String filename,
                boolean isLogin) {
            return new UploadLogPVRequest(handler, filename, isLogin);
        }
    };

    private static final ILogUploadWorker apiWorker = new ILogUploadWorker() {
        @Override
        public AARequestWrapper getWorker(IRequestHandler handler, String filename,
                boolean isLogin) {
            return new UploadLogAPIRequest(handler, filename);
        }
    };

    /**
     * Each constructor counts lines in its file under CoreApp's cache directory, so CoreApp must
     * be available before this class is first touched.
     */
    private static final Statistics NON_LOGIN_STATISTICS =
            new Statistics("non_login_stat.log", false, pvWorker);
    private static final Statistics LOGIN_STATISTICS =
            new Statistics("login_stat.log", true, pvWorker);

    private static final Statistics API_STATISTICS =
            new Statistics("api_stat.log", true, apiWorker);

    public static Statistics getNonLoginStatIns() {
        return NON_LOGIN_STATISTICS;
    }

    public static Statistics getLoginStatIns() {
        return LOGIN_STATISTICS;
    }

    /**
     * Private, so the API instance is reachable only from inside this class.
     */
    private static Statistics getAPIStatsIns() {
        return API_STATISTICS;
    }
}
