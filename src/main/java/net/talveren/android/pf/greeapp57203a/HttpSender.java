/*
 * Static entry points that turn each server call into a task object and run it off the calling
 * thread. Most methods wrap their arguments in a request object and pass it to HttpExecutor, which
 * starts a fresh AsyncRunner for it; results come back through each task's own native callbacks,
 * not through these methods. HttpAddUserLog instead posts a UserLogMessage to the shared
 * MessageHandler, which runs the log send on the thread that built the handler. That handler is
 * created by the constructor, so an HttpSender must be constructed before HttpAddUserLog is
 * called.
 */
package net.talveren.android.pf.greeapp57203a;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

class HttpSender {
    /**
     * Built with no Looper argument, the handler binds to the constructing thread's looper, so
     * posted tasks run on that thread one at a time in posting order.
     */
    final class MessageHandler extends Handler {
        abstract class MessageTask {
            protected abstract void execute();
        }

        /**
         * The UserLog is built when the message is posted; only send runs later on the handler's
         * thread.
         */
        final class UserLogMessage extends MessageTask {
            UserLog request = null;

            public UserLogMessage(String text, int flag, int event, int checkpointId, int duration) {
                super();
                request = new UserLog(text, flag, event, checkpointId, duration);
            }

            @Override
            protected final void execute() {
                request.send();
            }
        }

        public final void post(MessageTask task) {
            Message msg = new Message();
            // -1 marks messages that carry a MessageTask.
            msg.what = -1;
            msg.obj = task;
            sendMessage(msg);
        }

        @Override
        public final void handleMessage(Message msg) {
            MessageTask task = (MessageTask) msg.obj;
            // Messages with another what value or no task are dropped without action.
            if (msg.what == -1 && task != null) {
                task.execute();
            } else {
                return;
            }
        }
    }

    public HttpSender() {
        // Each construction replaces the static handler, so the last constructed instance's thread
        // receives all later user-log messages.
        mHandler = new MessageHandler();
    }

    private static void HttpExecutor(HttpTask request) {
        // A new runner per request, since an AsyncTask instance can be executed only once.
        AsyncRunner runner = new AsyncRunner();
        // From API 11 a plain execute runs AsyncTasks one after another, so the thread pool is
        // named to let requests run in parallel; older versions use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            runner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            runner.execute(request);
        }
    }

    static final class AsyncRunner extends AsyncTask<HttpTask, Integer, Integer> {
        @Override
        protected final Integer doInBackground(HttpTask[] request) {
            // Runs only the first task passed; the null return means nothing flows back through
            // onPostExecute.
            request[0].execute();
            return null;
        }
    }

    private static MessageHandler mHandler;

    public static void HttpGetFile(String text, int responder) {
        HttpExecutor(new Http_GetFile(text, responder));
    }

    public static void HttpGetData(int handle, String index, int responder) {
        HttpExecutor(new Http_GetData(handle, index, responder));
    }

    public static void HttpEntryData(int handle, int flag, byte[] data, int responder) {
        HttpExecutor(new Http_EntryData(handle, flag, data, responder));
    }

    // フレンド情報取得
    public static void HttpFriendInf(int responder) {
        HttpExecutor(new Http_FriendInf(responder));
    }

    // 友達登録
    public static void HttpSendFriendRequest(String id, int responder) {
        HttpExecutor(new Http_SendFriendRequest(id, responder));
    }

    // フレンド承認可否
    public static void HttpSetFriendStatus(String id, int status, int responder) {
        HttpExecutor(new Http_SetFriendStatus(id, status, responder));
    }

    public static void HttpRankingSetScoreData(int mode, int data0, int data1, int data2, int data3, int data4, int data5, byte[] data, int responder) {
        HttpExecutor(new Http_Ranking_SetScoreData(mode, data0, data1, data2, data3, data4, data5, data, responder));
    }

    public static void HttpRankingGetSummary(int category, int responder) {
        HttpExecutor(new Http_Ranking_GetSummary(category, responder));
    }

    // id...ユーザーID
    public static void HttpRequestUserData(int handle, String id, int responder) {
        HttpExecutor(new Http_RequestUserData(handle, id, responder));
    }

    public static void HttpEntryUserData(int handle, int responder) {
        HttpExecutor(new Http_EntryUserData(handle, responder));
    }

    public static void HttpGetRegistCode(String registCode, int responder) {
        HttpExecutor(new Http_GetRegistCode(registCode, responder));
    }

    public static void HttpGetServerDate(int responder) {
        HttpExecutor(new Http_GetServerDate(responder));
    }

    public static void HttpRankingGetLeaderBoard1(int category, int mode, int start, int responder) {
        HttpExecutor(new Http_Ranking_GetLeaderBoard1(category, mode, start, responder));
    }

    public static void HttpRankingGetRank(int category, String userId, int term, int requestCount, int responder) {
        HttpExecutor(new Http_Ranking_GetRank(category, userId, term, requestCount, responder));
    }

    public static void HttpRankingGetLeaderBoard2(int category, int term, int startRank, int requestCount, int responder) {
        HttpExecutor(new Http_Ranking_GetLeaderBoard2(category, term, startRank, requestCount, responder));
    }

    public static void HttpRankingGetLeaderBoard3(int category, int term, int startRank, int requestCount, int responder) {
        HttpExecutor(new Http_Ranking_GetLeaderBoard3(category, term, startRank, requestCount, responder));
    }

    public static void HttpPresentSet(String aid, int eid, int itemId, int quantity, String mes, int handler) {
        HttpExecutor(new Http_PresentSet(aid, eid, itemId, quantity, mes, handler));
    }

    public static void HttpFameSet(int key, int value) {
        // The value is always stored for the current user, whose id is read when the call is made.
        HttpExecutor(new Http_FameSet(GreeSdkUty.GetUserId(), key, value));
    }

    public static void HttpFameGet(String aid, int responder) {
        // A null or empty id means the current user.
        if (aid == null || aid.length() == 0) {
            aid = GreeSdkUty.GetUserId();
        }
        HttpExecutor(new Http_FameGet(aid, responder));
    }

    public static void HttpNotice(int responder) {
        HttpExecutor(new Http_Notice(responder));
    }

    public static void HttpPaymentIdInquiry(String paymentId, String itemId, byte[] itemName, int quantity, int responder) {
        HttpExecutor(new Http_PaymentIdInquiry(paymentId, itemId, itemName, quantity, responder));
    }

    public static void HttpSendUserLog() {
        HttpExecutor(new SendUserLogRequest());
    }

    public static void HttpAddUserLog(String text, int flag, int event, int checkpointId, int duration) {
        // Goes through the handler rather than the pool, so user-log entries are added in call
        // order on the handler's thread; mHandler must already be set by the constructor.
        mHandler.post(mHandler.new UserLogMessage(text, flag, event, checkpointId, duration));
    }

    public static void HttpPresentList(int responder) {
        HttpExecutor(new Http_PresentList(responder));
    }

    public static void HttpPresentUse(int presentId, int responder) {
        HttpExecutor(new Http_PresentUse(presentId, responder));
    }

    public static void HttpBattleReward(int battleId, int responder) {
        HttpExecutor(new Http_BattleReward(battleId, responder));
    }

    // 推奨フレンド
    public static void HttpRecommendedFriend(int responder) {
        HttpExecutor(new Http_RecommendedFriend(responder));
    }

    // PvP スコア登録
    public static void HttpPvPSetScore(String text, int a, int b, String data, int responder) {
        HttpExecutor(new Http_PvP_SetScore(text, a, b, data, responder));
    }

    // PvP スコア取得
    public static void HttpPvPGetScore(int responder) {
        HttpExecutor(new Http_PvP_GetScore(responder));
    }

    public static void HttpPvPReqRival(int a, int b, boolean friendsOnly, int responder) {
        HttpExecutor(new Http_PvP_ReqRival(a, b, friendsOnly, responder));
    }

    public static void HttpSetWorldCount(int worldId, int value, int ignoreExpired, int responder) {
        HttpExecutor(new Http_SetWorldCount(worldId, value, ignoreExpired, responder));
    }
}
