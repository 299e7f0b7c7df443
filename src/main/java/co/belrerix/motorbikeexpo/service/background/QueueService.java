/*
 * Replays requests stored in a local queue table against remote services, from a started Android
 * service, and removes each entry once its status code is final. onCreate starts a HandlerThread
 * with a Handler on its looper, then starts DaemonThread once as an ordinary thread. At the end of
 * every pass the same runnable is posted to that handler 10 seconds later, so the first pass runs
 * on DaemonThread and later passes run on the handler's thread. Each pass reads a snapshot of the
 * queue and dispatches every entry by its method name, compared without regard to case, to one of
 * the lib service classes; some kinds first get a revision or root filled in from local tables. A
 * 503 ends the pass early, five other failures in a row drop the entry and its module's entries,
 * and onDestroy cancels the pending repost and quits the looper.
 */
package co.belrerix.motorbikeexpo.service.background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.EmailTable;
import co.belrerix.lib.database.table.EventUGCDataTable;
import co.belrerix.lib.database.table.QueueTable;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.QueueSupport;
import co.belrerix.lib.service.BCardLocalService;
import co.belrerix.lib.service.BCardMyService;
import co.belrerix.lib.service.BCardReceivedService;
import co.belrerix.lib.service.BCardSentService;
import co.belrerix.lib.service.EventDeleteService;
import co.belrerix.lib.service.PartnerService;
import co.belrerix.lib.service.ScheduleService;
import co.belrerix.lib.service.UserService;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The polling loop lives in the inner DaemonThread, which reaches handler and
 * getApplicationContext through the enclosing instance, so every pass belongs to this service
 * object.
 */
public class QueueService extends Service {


    /**
     * The runnable for every pass. It is started once as a thread in onCreate and afterwards
     * reposted as a plain Runnable, so onDestroy can cancel the pending pass through this same
     * reference.
     */
    private DaemonThread thread;
    /**
     * Owns the looper that handler posts to; it has to be started before the Handler is built,
     * because getLooper returns null for a thread that is not alive.
     */
    private HandlerThread handlerThread;
    /**
     * Created in onCreate on a background looper, so reposted passes run off the main thread.
     */
    Handler handler;

    /**
     * Used both as the log tag and as the name given to the HandlerThread.
     */
    private static final String TAG = QueueService.class.getSimpleName();


    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service only runs while it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service creating");
        // The looper thread and the handler are set up before the first pass starts, because that
        // pass ends by posting to handler and would fail on a null field.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // start() runs the first pass at once on its own thread; that thread ends when run
        // returns, and every later pass comes through handler instead.
        thread = new DaemonThread();
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroying");
        // Removes only a pass that is waiting in the handler's queue, matched by the same runnable
        // that was posted; a pass that is already running is not interrupted.
        handler.removeCallbacks(thread);
        // Quits the looper after the cancel, so no pass that was reposted before the cancel is
        // left to run on it.
        handlerThread.quit();
    }



    class DaemonThread extends Thread {
        /**
         * One pass over the queue: it sends entries in list order, removes the finished ones, and
         * always ends by scheduling the next pass on handler.
         */
        public void run() {
            // The policy applies to whichever thread runs this pass. Passes reposted through the
            // handler run on its background looper, where the network and disk calls below are
            // not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // A new table object and a fresh list are read on each pass, so entries added while a
            // pass runs are picked up by the next one.
            QueueTable queueTable = new QueueTable();
            ArrayList<Queue> queueList = queueTable.getQueue();

                    // count is the number of counted failures in a row for the entry at i. It is
                    // reset after a success and after a drop, and, being local, it starts from 0
                    // on each pass, so failures never carry over between passes.
                    int count = 0;
                    // i only moves on a final code; after a drop the list shrinks instead, so the
                    // loop still ends when i reaches the shrinking size or when a 503 breaks out.
                    int i = 0;
                    // The index only advances on success; a failed entry is retried until it
                    // has failed five times, then it is dropped together with its module's entries.
                    while (i < queueList.size()) {
                        // Each branch below builds a new service object and passes it the
                        // application context and the whole entry; the status code it returns is
                        // the only thing the rest of the loop looks at.
                        Queue queue = queueList.get(i);
                        if (queue.getMethodName().equalsIgnoreCase(QueueSupport.CREATE_MY_BCARD)) {
                            BCardMyService bCardMyService = new BCardMyService();
                            // For this kind the entry's call field is used as a file path, as the
                            // success path below shows.
                            int code = bCardMyService.createMyBCard(getApplicationContext(), queue);
                            // 200, 400, 401, 403 and 404 are final: the entry leaves the table and
                            // the index moves on. 503 ends the pass without counting, and the
                            // entry is sent again with the next pass. Any other code adds one to
                            // count, and the same entry is sent again. Every branch below follows
                            // this rule.
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                // Counted failures are retried at once, with no pause between
                                // attempts; the only wait in this service is the 10 seconds
                                // between passes. Example: codes 500, 500, 503 leave count at 2
                                // and end the pass, and the next pass starts over from count 0.
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    // The file is deleted on every final code, including 400, 401,
                                    // 403 and 404, not only on 200. File.delete returns false for
                                    // a missing file, and that result is ignored.
                                    File file = new File(queue.getCall());
                                    file.delete();
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.SEND_MY_BCARD)) {
                            BCardMyService bCardMyService = new BCardMyService();
                            BusinessCardTable businessCardTable = new BusinessCardTable();
                            // The id is checked for numeric form before the call, because it
                            // decides both what the entry carries and what goes as the third
                            // argument.
                            String idLocal = queue.getIdLocal();
                            boolean idLocalIsInteger = true;
                            try {
                                // Parsed only to test its form. Null, empty or non-numeric text
                                // throws NumberFormatException and selects the other path.
                                Integer.parseInt(idLocal);
                            } catch (NumberFormatException e) {
                                idLocalIsInteger = false;

                            }

                            // Non-numeric id: the entry keeps the id it had, and the third
                            // argument becomes the module's local revision, turned into text by
                            // the string concatenation.
                            if (!idLocalIsInteger) {
                                queue.setIdLocal(idLocal);
                                idLocal = "" + businessCardTable.getLocalRevision(queue.getIdModule());
                            } else {
                                // Numeric id: the entry's id field is replaced by the card's
                                // revision number for that module and id, while the local idLocal
                                // still holds the numeric text. For example, an id of "7" sends an
                                // entry carrying card 7's revision, with "7" as the third
                                // argument.
                                queue.setIdLocal(businessCardTable.getRevisionNumberBCard(queue.getIdModule(), queue.getIdLocal()));
                            }

                            int code = bCardMyService.sendBCard(getApplicationContext(), queue, idLocal);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    // Unlike the card create and update branches, nothing is
                                    // deleted from disk here; only the queue row goes.
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_MY_BCARD)) {
                            BCardMyService bCardMyService = new BCardMyService();
                            // The update goes through the same card service as the create and send
                            // kinds.
                            int code = bCardMyService.updateMyBCard(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    // The same file cleanup as for creation, since for this kind
                                    // the call field also holds a file path.
                                    File file = new File(queue.getCall());
                                    file.delete();
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.CREATE_LOCAL_BCARD)) {
                            BCardLocalService bCardLocalService = new BCardLocalService();
                            // Local card kinds go to BCardLocalService, and they follow the same
                            // code rules as the user's own cards.
                            int code = bCardLocalService.createLocalBCard(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    // The call field is a file path for local card creation too,
                                    // and the file is removed on any final code.
                                    File file = new File(queue.getCall());
                                    file.delete();
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_LOCAL_BCARD)) {
                            BCardLocalService bCardLocalService = new BCardLocalService();

                            // Local card updates clean up their file the same way as local card
                            // creation does.
                            int code = bCardLocalService.updateLocalBCard(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    File file = new File(queue.getCall());
                                    file.delete();
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_LOCAL_BCARD)) {
                            BCardLocalService bCardLocalService = new BCardLocalService();
                            // Deletions send the entry as stored, with no lookup beforehand, and
                            // leave no file to clean up.
                            int code = bCardLocalService.deleteLocalBCard(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_MY_BCARD)) {
                            BCardMyService bCardMyService = new BCardMyService();
                            // The user's own card deletion uses the same service as its create,
                            // send and update kinds.
                            int code = bCardMyService.deleteMyBCard(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_RECEIVED_BCARD)) {
                            BCardReceivedService bCardReceivedService = new BCardReceivedService();
                            // Received card deletion is sent through BCardReceivedService, which
                            // also handles the received card note kinds further down.
                            int code = bCardReceivedService.deleteReceivedBCard(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_SENT_BCARD)) {
                            BCardSentService bCardSentService = new BCardSentService();
                            BusinessCardHandleTable businessCardHandleTable = new BusinessCardHandleTable();
                            // The root comes from two lookups in the handle table: first the
                            // revision for module, local id and call, then the root for module,
                            // that revision and call. Both lookups run again on every retry,
                            // because the branch runs again each time.
                            queue.setRoot(businessCardHandleTable.getRoot(queue.getIdModule(),
                                    businessCardHandleTable.getRevision(queue.getIdModule(), queue.getIdLocal(), queue.getCall()),
                                    queue.getCall()));
                            // The entry goes out with the root just set on it.
                            int code = bCardSentService.deleteSentBCard(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.ADD_EMAIL)) {
                            UserService userService = new UserService();
                            // Email kinds go through UserService, with no local lookup before the
                            // call.
                            int code = userService.addEmail(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_EMAIL)) {
                            UserService userService = new UserService();
                            int code = userService.deleteEmail(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {

                                    // On any final code, the local email row is deleted using the
                                    // entry's module id, so it goes even when the server answered
                                    // 400 or 404.
                                    EmailTable emailTable = new EmailTable();
                                    emailTable.deleteEmail(queue.getIdModule());

                                    queueTable.deleteQueueById(queue.getId());

                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_EMAIL)) {
                            UserService userService = new UserService();
                            // Email updates leave the local email table as it is; only the queue
                            // row is removed.
                            int code = userService.updateEmail(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.CREATE_RECEIVED_BCARD_NOTE)) {
                            BCardReceivedService bCardReceivedService = new BCardReceivedService();
                            // Note creation sends the stored body as it is; only the note update
                            // kinds add a revision first.
                            int code = bCardReceivedService.createReceivedBCardNote(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_RECEIVED_BCARD_NOTE)) {
                            BCardReceivedService bCardReceivedService = new BCardReceivedService();
                            BusinessCardTable businessCardTable = new BusinessCardTable();
                            JSONObject jsonObject = null;
                            try {
                                // Adds or replaces _rev in the stored JSON body with the note's
                                // current local revision. The same entry object is reused on
                                // retries, and put replaces an existing key, so a retry overwrites
                                // the _rev written by the last attempt instead of adding another.
                                jsonObject = new JSONObject(queue.getCall()).put("_rev", businessCardTable.getRevisionNumberNote(queue.getIdModule(), queue.getIdLocal()));
                                queue.setCall(jsonObject.toString());
                            } catch (JSONException e) {
                                // A body that is not valid JSON is only logged. The call is still
                                // made with the body unchanged, and its code is handled like any
                                // other.
                                e.printStackTrace();
                            }

                            // The request carries the body rewritten above, because setCall
                            // changed the entry itself.
                            int code = bCardReceivedService.updateReceivedBCardNote(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }
                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_RECEIVED_BCARD_NOTE)) {
                            BCardReceivedService bCardReceivedService = new BCardReceivedService();
                            // Received note deletion needs no revision and is sent as stored.
                            int code = bCardReceivedService.deleteReceivedBCardNote(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }
                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.CREATE_LOCAL_BCARD_NOTE)) {
                            BCardLocalService bCardLocalService = new BCardLocalService();
                            // Local note kinds go to BCardLocalService, the same service that
                            // handles local cards.
                            int code = bCardLocalService.createLocalBCardNote(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_LOCAL_BCARD_NOTE)) {
                            BCardLocalService bCardLocalService = new BCardLocalService();
                            BusinessCardTable businessCardTable = new BusinessCardTable();
                            JSONObject jsonObject = null;
                            try {
                                // The same _rev refresh as for received notes, from the same note
                                // revision lookup keyed by module and local id.
                                jsonObject = new JSONObject(queue.getCall()).put("_rev", businessCardTable.getRevisionNumberNote(queue.getIdModule(), queue.getIdLocal()));
                                queue.setCall(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // On a JSON failure above, this still sends the body that was stored.
                            int code = bCardLocalService.updateLocalBCardNote(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_LOCAL_BCARD_NOTE)) {
                            BCardLocalService bCardLocalService = new BCardLocalService();
                            // Local note deletion is sent as stored and finishes like the other
                            // deletions.
                            int code = bCardLocalService.deleteLocalBCardNote(getApplicationContext(), queue);
                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_EVENT)) {
                            EventDeleteService eventService = new EventDeleteService();
                            // Event deletion has no local cleanup here; a final code only removes
                            // the queue row.
                            int code = eventService.deleteEvent(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.INSERT_FAVOURITE_PARTNER)) {
                            PartnerService partnerService = new PartnerService();
                            // Partner and schedule kinds key their local lookups by module id
                            // only, unlike the card note kinds, which also use the local id.
                            int code = partnerService.createFavouritePartner(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_FAVOURITE_PARTNER)) {
                            PartnerService partnerService = new PartnerService();
                            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
                            JSONObject jsonObject = null;
                            try {
                                // Favourite partner updates take _rev from the module's favourite
                                // revision in the UGC table, not from a note revision.
                                jsonObject = new JSONObject(queue.getCall()).put("_rev", eventUGCDataTable.getFavouriteRevision(queue.getIdModule()));
                                queue.setCall(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sent with the revised body, or with the stored body if parsing
                            // failed.
                            int code = partnerService.updateFavouritePartner(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.CREATE_PARTNER_NOTE)) {
                            PartnerService partnerService = new PartnerService();
                            // Partner notes are created and changed through the annotation methods
                            // of PartnerService.
                            int code = partnerService.createAnnotationPartner(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_PARTNER_NOTE)) {
                            PartnerService partnerService = new PartnerService();
                            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
                            JSONObject jsonObject = null;
                            try {
                                // Partner note updates take _rev from the note revision kept for
                                // the module in the UGC table.
                                jsonObject = new JSONObject(queue.getCall()).put("_rev", eventUGCDataTable.getNoteRevision(queue.getIdModule()));
                                queue.setCall(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int code = partnerService.updateAnnotationPartner(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_PARTNER_NOTE)) {
                            PartnerService partnerService = new PartnerService();
                            // Partner note deletion sends the entry with no revision lookup.
                            int code = partnerService.deleteAnnotationPartner(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.INSERT_FAVOURITE_SCHEDULE)) {
                            ScheduleService scheduleService = new ScheduleService();
                            // Schedule kinds mirror the partner kinds, but through
                            // ScheduleService.
                            int code = scheduleService.createFavouriteSchedule(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_FAVOURITE_SCHEDULE)) {
                            ScheduleService scheduleService = new ScheduleService();
                            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
                            JSONObject jsonObject = null;
                            try {
                                // Schedule favourites use the same favourite revision lookup as
                                // partner favourites; only the module id selects the record.
                                jsonObject = new JSONObject(queue.getCall()).put("_rev", eventUGCDataTable.getFavouriteRevision(queue.getIdModule()));
                                queue.setCall(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int code = scheduleService.updateFavouriteSchedule(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.CREATE_SCHEDULE_NOTE)) {
                            ScheduleService scheduleService = new ScheduleService();
                            // Schedule note creation sends the stored body without a revision.
                            int code = scheduleService.createAnnotationSchedule(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.UPDATE_SCHEDULE_NOTE)) {
                            ScheduleService scheduleService = new ScheduleService();
                            EventUGCDataTable eventUGCDataTable = new EventUGCDataTable();
                            JSONObject jsonObject = null;
                            try {
                                // Schedule note updates use the same note revision lookup as
                                // partner notes.
                                jsonObject = new JSONObject(queue.getCall()).put("_rev", eventUGCDataTable.getNoteRevision(queue.getIdModule()));
                                queue.setCall(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int code = scheduleService.updateAnnotationSchedule(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }

                        } else if (queue.getMethodName().equalsIgnoreCase(QueueSupport.DELETE_SCHEDULE_NOTE)) {
                            ScheduleService scheduleService = new ScheduleService();
                            // Schedule note deletion is the last kind in the chain.
                            int code = scheduleService.deleteAnnotationSchedule(getApplicationContext(), queue);

                            if (code != 200 && code != 400 && code != 401 && code != 403 && code != 404) {
                                if (code != 503)
                                    count++;
                                else
                                    break;
                            } else {
                                    queueTable.deleteQueueById(queue.getId());
                                    i++;
                                    count = 0;
                            }
                        }

                        // Five counted failures in a row drop the entry without sending it again.
                        // Every later entry with the same module id is dropped with it, both from
                        // this pass's list and from the table; the entries before i are already
                        // done. This check also runs after successes, where count has just been
                        // reset to 0.
                        if (count == 5) {
                            // Removing the entry shifts the list down by one, so i now points at
                            // the next entry without being incremented.
                            queueList.remove(queueList.get(i));
                            // Example: with [A of m1, B of m2, C of m1] and A dropped at i 0, the
                            // list becomes [B, C]; k 0 keeps B, k 1 removes C, and the pass goes
                            // on with B at index 0.
                            for (int k = i; k < queueList.size(); k++) {
                                // Both module ids must be non-null to match, and they are compared
                                // without regard to case; an entry with no module id is dropped
                                // alone.
                                if (queueList.get(k).getIdModule() != null && queue.getIdModule() != null && queueList.get(k).getIdModule().equalsIgnoreCase(queue.getIdModule())) {
                                    // The k-- makes the next iteration look at the element that
                                    // has just slid into position k, so neighbouring matches are
                                    // not skipped.
                                    queueList.remove(k--);
                                }
                            }
                            // The entry is removed by its own id first, and then every stored
                            // entry of its module, if it has one. Later passes therefore do not
                            // see any of them again.
                            queueTable.deleteQueueById(queue.getId());
                            // This guard keeps an entry with no module id from triggering a
                            // module-wide delete.
                            if (queue.getIdModule() != null)
                                queueTable.deleteQueueByIdModule(queue.getIdModule());
                            // The reset lets the next entry at i start with its own count of zero.
                            count = 0;
                        }
                    }

            // Reposts this same runnable to run 10000 ms later on the handler's thread, whether
            // the pass emptied the list or broke out on a 503; the entries still stored then make
            // up the next snapshot.
            handler.postDelayed(this, 10000);
        }
    }


}
