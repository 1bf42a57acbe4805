/*
 * Keeps an in-memory list of contact birthday records, stores it in a local SQLite database, and
 * keeps it in line with the device contact book and a remote birthday service. init loads the
 * stored rows, recomputes each birthday and sorts the list. syncLocalContacts keeps only mobile
 * numbers, then deletes, updates and creates rows to match, and may start a batched server fetch
 * through LoadTask. Server results and user edits are written to both the list and the database,
 * and the list is re-sorted so records with a birthday come first. Listeners set through the two
 * setters receive the result of each sync.
 */
package com.iflytek.musicsearching.componet.birth;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cache.DiskCacheUtil;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.cache.TimeRecord;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.contact.ContactsFetcherController;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetBirthdayInfosRequest;
import com.iflytek.musicsearching.http.request.UpdateBirthdayInfoRequest;
import com.iflytek.musicsearching.util.FormatUtil;
import com.iflytek.musicsearching.util.LunarSolar.BirthWapperEntity;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BirthComponet {
    /**
     * Static, so the LoadTask callbacks and the outer methods log through the same instance.
     */
    public static Logger logger = Logger.log2File("BirthComponet");

    /**
     * Created on first use by globalInstance and kept for the life of the process.
     */
    private static BirthComponet instance;
    /**
     * 通讯录数据
     */
    private final List<ContactBirthInfoEntity> contactBirthInfoEntities;

    /**
     * Opened once in the constructor and shared by every read and write in this class.
     */
    private final DbUtils dbUtils;

    /**
     * Both listeners may stay null; every call site checks before calling them.
     */
    private ISyncContactCallBack iSyncContactCallBack;
    private ISyncBirthCallBack iSyncBirthCallBack;

    /**
     * The current batched server fetch; loadBirth replaces it only once isDone reports no request
     * in flight.
     */
    private LoadTask loadTask;
    /**
     * 有生日的数据
     */
    private int birthCount;

    /**
     * Shared by every BirthSortComparator, which orders records by their contact entity through
     * it.
     */
    private static ContactsFetcherController.PinyinComparator comparator = new ContactsFetcherController.PinyinComparator();
    /**
     * 登录用户
     */
    private ContactBirthInfoEntity loginUserBirth;

    /**
     * Check-then-create with no locking; every later call returns the same object.
     */
    public static BirthComponet globalInstance() {
        if (instance == null) {
            instance = new BirthComponet();
        }
        return instance;
    }

    private BirthComponet() {
        // Starts empty and is filled by init and createContact; sortByContacts clears and refills
        // it in place because the field is final.
        contactBirthInfoEntities = new ArrayList<>();
        String dbPath = DiskCacheUtil.getExternalCacheDir(MainApplication.globalContext()).getAbsolutePath();
        // The database file ContactBirthInfo.db lives in the external cache directory at schema
        // version 1; version changes go through upgradeDb.
        dbUtils = DbUtils.create(MainApplication.globalContext(), dbPath, "ContactBirthInfo.db", 1, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                upgradeDb(db, oldVersion, newVersion);
            }
        });
    }

    private void upgradeDb(DbUtils db, int oldVersion, int newVersion) {
        // 数据库升级操作策略在此添加
    }

    public void setiSyncContactCallBack(ISyncContactCallBack iSyncContactCallBack) {
        this.iSyncContactCallBack = iSyncContactCallBack;
    }

    public void setiSyncBirthCallBack(ISyncBirthCallBack iSyncBirthCallBack) {
        this.iSyncBirthCallBack = iSyncBirthCallBack;
    }

    /**
     * 按id查找通讯录生日数据，未找到返回null
     */
    public ContactBirthInfoEntity findEntityById(int id) {
        // Linear scan that returns the first record whose id matches.
        ContactBirthInfoEntity result = null;
        for (ContactBirthInfoEntity entity : contactBirthInfoEntities) {
            if (entity.getId() == id) {
                result = entity;
                break;
            }
        }
        return result;
    }

    /**
     * Must run before the list is read; it appends the stored rows without clearing, so a second
     * call would add them again.
     */
    public void init() {
        try {
            List<ContactBirthInfoEntity> all = dbUtils.findAll(ContactBirthInfoEntity.class);
            if (all != null) {
                contactBirthInfoEntities.addAll(all);
            }
            logger.d("初始化，读取DB 记录= " + contactBirthInfoEntities.size());
            // Each record's birthday data is recomputed first, then the list is put into display
            // order.
            adjustAllBirth();
            sortByContacts();
        } catch (DbException e) {
            e.printStackTrace();
            logger.e("初始化读取DB失败 DbException e=" + e.getMessage());
        }
        // The alarm service is started even when the database read failed.
        Intent intent = new Intent();
        intent.setClass(MainApplication.globalContext(), BirthAlarmStartService.class);
        MainApplication.globalContext().startService(intent);
    }

    public void syncLocalContacts() {
        logger.d("同步本地通讯录");
        // The load is asynchronous; all later work happens in OnSyncLoadComplete.
        ContactComponet.getInstance().syncLoadContact(new ContactComponet.ISyncLoadListener() {
            @Override
            public void OnSyncLoadComplete(List<ContactEntity> c) {
                //设置接口为空
                ContactComponet.getInstance().syncLoadContact(null);
                // Drops non-mobile numbers from c in place.
                filterContact(c);
                // Size is read here because onSyncLocalContacts later removes matched contacts
                // from c, so afterwards c would hold only the new ones.
                int size = c.size();
                onSyncLocalContacts(c);
                // Starts a server fetch only if five days have passed since the last full sync.
                syncRemoteBirthInfo(5);
                if (iSyncContactCallBack != null) {
                    // The listener gets the number of mobile contacts found, not the number of
                    // records changed.
                    iSyncContactCallBack.onSyncResult(size);
                }
            }
        });
    }

    /**
     * outDays is turned into seconds, e.g. 5 gives 5*24*60*60 = 432000. Returns true only when a
     * fetch was started or a running one was updated.
     */
    public boolean syncRemoteBirthInfo(int outDays) {
        boolean result = false;
        // The LASTUPDATEBIRTH label is set only after LoadTask finishes its last batch, so a
        // failed or canceled sync leaves the interval expired and the next call tries again.
        boolean outOfTime = TimeRecord.isOutOfTime(outDays * 24 * 60 * 60, "LASTUPDATEBIRTH");
        if (outOfTime) {
            result = loadBirth(outDays);
        } else {
            logger.d("未达到同步生日间隔时间 outDays = " + outDays);
        }
        return result;
    }

    public void cancelSync() {
        logger.d("取消 同步服务端生日信息");
        // cancel also nulls the task's request, so isDone is true afterwards and loadBirth will
        // build a new task.
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    /**
     * 调整所有生日信息
     */
    public void adjustAllBirth() {
        logger.d("更新计算生日列表信息");
        for (ContactBirthInfoEntity entity : contactBirthInfoEntities) {
            entity.adjustBirthInfo();
        }
    }

    /**
     * days == 0 returns every record, including those without a birthday. Otherwise only records
     * within that many days are kept, e.g. with days 7 a birthday 3 days away is kept and one 10
     * days away is not.
     */
    public List<ContactBirthInfoEntity> getLatestBirthInfos(int days, boolean bSort) {
        // Reset here, so getBirthCount only reflects the most recent call of this method.
        birthCount = 0;
        List<ContactBirthInfoEntity> entities = new ArrayList<>();
        for (ContactBirthInfoEntity entity : contactBirthInfoEntities) {
            BirthWapperEntity birthWapperEntity = entity.getBirthWapperEntity();
            if (birthWapperEntity != null) {
                // Recomputed before daysWithNow is read below, so the filter uses current values.
                entity.adjustBirthInfo();
                birthCount++;
            }
            //不限范围 或者符合筛选条件
            if (days == 0 || (birthWapperEntity != null && birthWapperEntity.daysWithNow <= days)) {
                entities.add(entity);
            }
        }
        if (bSort) {
            sortBirthInfo(entities);
        }
        logger.d("获取指定范围生日列表 days =" + days + "  result = " + entities.size());
        return entities;
    }

    /**
     * 获取有生日的通讯人数
     */
    public int getBirthCount() {
        // Zero until getLatestBirthInfos has run.
        return birthCount;
    }

    /**
     * 获取所有通信录人数
     */
    public int getAllCount() {
        // Counts every record, with or without a birthday.
        return contactBirthInfoEntities != null ? contactBirthInfoEntities.size() : 0;
    }

    public static void sortBirthInfo(List<ContactBirthInfoEntity> collection) {
        // Ascending by days until the birthday, e.g. 3 and 10 give 3 - 10 = -7, so the nearer one
        // sorts first. Records without a birthday go last, and two such records compare equal, so
        // the stable sort keeps their order.
        Collections.sort(collection, new Comparator<ContactBirthInfoEntity>() {
            @Override
            public int compare(ContactBirthInfoEntity t1, ContactBirthInfoEntity t2) {
                int result = 0;
                BirthWapperEntity e1 = t1.getBirthWapperEntity();
                BirthWapperEntity e2 = t2.getBirthWapperEntity();
                if (e1 != null && e2 != null) {
                    result = (int) (e1.daysWithNow - e2.daysWithNow);
                } else if (e1 == null && e2 != null) {
                    result = 1;
                } else if (e1 != null && e2 == null) {
                    result = -1;
                }
                return result;
            }
        });
    }

    /**
     * 获取登录用户生日信息
     */
    public ContactBirthInfoEntity getUserInfo() {
        // Returns null when no user is logged in.
        if (UserCenter.gloablInstance().isLogin()) {
            UserInfo userInfo = UserCenter.gloablInstance().getUserInfo();
            // The cached entity is reused while the logged-in phone number is unchanged and
            // rebuilt when it differs.
            if (loginUserBirth == null || !StringUtil.equals(userInfo.telNo, loginUserBirth.getTelno())) {
                loginUserBirth = new ContactBirthInfoEntity(userInfo.telNo, userInfo.nickName, userInfo.birthtype, userInfo.birthday);
            }
            // The user's birthday is applied on every call and marked as a user edit.
            loginUserBirth.setBirthInfo(userInfo.birthtype, userInfo.birthday, true);
            loginUserBirth.adjustBirthInfo();
        } else {
            loginUserBirth = null;
        }
        return loginUserBirth;
    }


    /**
     * 设置用户手机号 对应生日，同步设置本地通讯录数据库
     *
     * @param entity    通讯录
     * @param birthtype 生日类型
     * @param birthday  生日
     */
    public void setBirthInfo(ContactBirthInfoEntity entity, String birthtype, String birthday, boolean bUserEdit) {
        // The passed entity is updated and saved first. The loop below then updates and saves
        // every listed record with the same number, e.g. one number stored under two names.
        entity.setBirthInfo(birthtype, birthday, bUserEdit);
        logger.d("设置生日信息 entity =" + entity + "   bUserEdit= " + bUserEdit);
        saveOrUpdateToDb(entity);
        //设置重复通讯录
        for (ContactBirthInfoEntity item : contactBirthInfoEntities) {
            if (StringUtil.equals(item.getTelno(), entity.getTelno())) {
                item.setBirthInfo(birthtype, birthday, bUserEdit);
                logger.d("设置生日信息 同步修改的item =" + item);
                saveOrUpdateToDb(item);
            }
        }
        // The server update is sent once per number, however many records share it; its result is
        // only logged.
        updateBirth(entity.getTelno(), birthday, birthtype);
        // Re-sorted because setting a birthday can move a record into the group with birthdays.
        sortByContacts();
    }

    /**
     * A database error is logged and dropped; the in-memory change stays.
     */
    private void saveOrUpdateToDb(ContactBirthInfoEntity entity) {
        try {
            dbUtils.saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
            logger.e("saveOrUpdateToDb DbException e=" + e.getMessage());
        }
    }

    private void filterContact(List<ContactEntity> contactEntities) {
        // Removal goes through the iterator so the list can be changed while it is being walked.
        for (Iterator<ContactEntity> iterator = contactEntities.iterator(); iterator.hasNext(); ) {
            ContactEntity entity = iterator.next();
            if (!FormatUtil.isMobileNumber(entity.mPhoneNumber)) {
                iterator.remove();
            }
        }
    }

    /**
     * 同步本地通讯录 生成数据
     */
    private int onSyncLocalContacts(List<ContactEntity> contactEntities) {
        logger.d("同步本地通讯录 通讯录记录 size =" + contactEntities.size());
        int changeCount = 0;
        // An empty contact list returns at once, so an empty contact book never deletes stored
        // records.
        if (contactEntities.size() == 0) {
            return changeCount;
        }
        try {
            // Order matters: updateContact removes matched contacts from the input, so
            // createContact gets only numbers not yet stored.
            removeNotInContact(contactEntities);
            updateContact(contactEntities);
            changeCount = createContact(contactEntities);
            sortByContacts();
            logger.d("同步本地通讯录 完成 changeCount = " + changeCount);
        } catch (DbException e) {
            e.printStackTrace();
            logger.e("同步本地通讯录 DbException e=" + e.getMessage());
        }
        return changeCount;
    }

    /**
     * 删除本地存在但是通讯录中不存在的项
     */
    private int removeNotInContact(List<ContactEntity> contactEntities) throws DbException {
        // Compares every stored record with every contact by phone number. Unmatched records leave
        // the list at once and are deleted from the database in a single deleteAll.
        int result =0;
        List<ContactBirthInfoEntity> tempForDelete = new ArrayList<>();
        for (Iterator<ContactBirthInfoEntity> iterator = contactBirthInfoEntities.iterator(); iterator.hasNext(); ) {
            ContactBirthInfoEntity item = iterator.next();
            boolean bHas = false;
            for (ContactEntity contactEntity : contactEntities) {
                if (StringUtil.equals(item.getTelno(), contactEntity.mPhoneNumber)) {
                    bHas = true;
                    break;
                }
            }
            if (!bHas) {
                logger.d("同步本地通讯录 删除 item = " + item);
                tempForDelete.add(item);
                iterator.remove();
            }
        }
        result = tempForDelete.size();
        if (result > 0) {
            dbUtils.deleteAll(tempForDelete);
        }
        return result;
    }

    /**
     * 更新存在的通讯录数据 并从源数据移除已存在的
     */
    private int updateContact(List<ContactEntity> contactEntities) throws DbException {
        // Each stored record uses up at most one input contact with the same number, so duplicate
        // numbers are paired one to one.
        int result =0;
        List<ContactBirthInfoEntity> tempForUpdate = new ArrayList<>();
        for (ContactBirthInfoEntity item : contactBirthInfoEntities) {
            for (Iterator<ContactEntity> iterator = contactEntities.iterator(); iterator.hasNext(); ) {
                ContactEntity contactEntity = iterator.next();
                if (StringUtil.equals(item.getTelno(), contactEntity.mPhoneNumber)) {
                    // Only records whose contact data actually changed are written back.
                    boolean bChange = item.setContactEntity(contactEntity);
                    if (bChange) {
                        logger.d("同步本地通讯录 更新信息 item = " + item);
                        tempForUpdate.add(item);
                    }
                    // Matched contacts are removed even when unchanged, so createContact does not
                    // add them again.
                    iterator.remove();
                    break;
                }
            }
        }
        result = tempForUpdate.size();
        if (result > 0) {
            dbUtils.saveOrUpdateAll(tempForUpdate);
        }
        return  result;
    }

    /**
     * 增加不存在的通讯录数据
     */
    private int createContact(List<ContactEntity> contactEntities) throws DbException {
        // Every contact left in the input becomes a new record; the return value is the count
        // created.
        for (ContactEntity contactEntity : contactEntities) {
            ContactBirthInfoEntity entity = new ContactBirthInfoEntity(contactEntity);
            dbUtils.save(entity);
            // Read back by number and name so the listed object holds what the database stored,
            // such as the id that findEntityById matches on.
            ContactBirthInfoEntity entityInDB = dbUtils.findFirst(Selector.from(ContactBirthInfoEntity.class).where("telno", "=", entity.getTelno()).and("name", "=", entity.getName()));
            logger.d("同步本地通讯录 新建 item = " + entityInDB);
            contactBirthInfoEntities.add(entityInDB);
        }
        return contactEntities.size();
    }

    /**
     * Splits the records into those with and without a birthday, sorts each group with the contact
     * comparator, and rebuilds the list with the first group ahead of the second.
     */
    private void sortByContacts() {
        logger.d("排序本地通讯录");
        List<ContactBirthInfoEntity> temp1 = new ArrayList<>();
        List<ContactBirthInfoEntity> temp2 = new ArrayList<>();
        for (ContactBirthInfoEntity item : contactBirthInfoEntities) {
            if (item.getBirthWapperEntity() != null) {
                temp1.add(item);
            } else {
                temp2.add(item);
            }
        }
        Collections.sort(temp1, new BirthSortComparator());
        Collections.sort(temp2, new BirthSortComparator());
        contactBirthInfoEntities.clear();
        contactBirthInfoEntities.addAll(temp1);
        contactBirthInfoEntities.addAll(temp2);
        logger.d("排序本地通讯录 完成排序 有生日size = " + temp1.size() + " 无生日size = " + temp2.size());
    }

    private void updateBirth(final String telNo, String birth, String birthtype) {
        logger.d("设置生日信息 更新到服务端 telNo = " + telNo + "  birth = " + birth + "  birthtype = " + birthtype);
        // Every update is sent with this fixed type value.
        String updateType = "2";
        // No retry is made; success, failure and network error are only logged.
        new UpdateBirthdayInfoRequest(updateType, telNo, birthtype, birth, new DefaultResponseDelivery<ResponseEntity<UpdateBirthdayInfoRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<UpdateBirthdayInfoRequest.Result>>() {
            @Override
            public void onResponseSuccess(ResponseEntity<UpdateBirthdayInfoRequest.Result> response) {
                logger.d("设置生日信息 更新到服务端 Success telNo = " + telNo);
            }

            @Override
            public void onResponseFailed(ResponseEntity<UpdateBirthdayInfoRequest.Result> response) {
                logger.w("设置生日信息 更新到服务端 Failed telNo = " + telNo + "  error = " + response.Base.description);
            }
        }), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                logger.w("设置生日信息 更新到服务端 ERROR telNo = " + telNo + "  error = " + volleyError.getMessage());
            }
        }).postRequest();
    }

    private boolean loadBirth(int outDays) {
        boolean result = true;
        logger.d("同步服务端生日列表信息 outDays = " + outDays);
        // While a task still has a request in flight, only its outDays is updated and true is
        // returned; no new numbers are added.
        if (loadTask != null && !loadTask.isDone()) {
            loadTask.setOutDays(outDays);
        } else {
            ArrayList<String> telNos = new ArrayList<>();
            for (ContactBirthInfoEntity entity : contactBirthInfoEntities) {
                String telno = entity.getTelno();
                if (entity.isNeedSync()) {
                    if (!telNos.contains(telno)) {
                        // Each entry joins the number and the contact name with a '|'.
                        telNos.add(telno + "|" + entity.getName());
                    }
                }
            }
            logger.d("同步服务端生日列表信息 telNos size = " + telNos.size());
            // With no record needing sync, false is returned and the sync listener is not called.
            if (telNos.size() == 0) {
                result = false;
            } else {
                loadTask = new LoadTask(telNos, outDays);
                loadTask.execute();
            }
        }
        return result;
    }

    /**
     * Copies each server result onto every local record that still needs sync and has the same
     * number. The change is marked as not user edited, so user-entered birthdays are not
     * overwritten.
     */
    private void onLoadBirth(List<ContactBirthInfoEntity> resultEntities) {
        List<ContactBirthInfoEntity> tempForUpdate = new ArrayList<>();
        for (ContactBirthInfoEntity entity : contactBirthInfoEntities) {
            if (entity.isNeedSync()) {
                for (ContactBirthInfoEntity result : resultEntities) {
                    if (StringUtil.equals(entity.getTelno(), result.getTelno())) {
                        entity.setBirthInfo(result.getBirthtype(), result.getBirthday(), false);
                        tempForUpdate.add(entity);
                        logger.d("同步服务端生日列表 修改 entity= " + entity);
                    }
                }
            }
        }
        // Saves and re-sorts only when at least one record changed.
        if (tempForUpdate.size() > 0) {
            //数据库保存修改项
            try {
                dbUtils.saveOrUpdateAll(tempForUpdate);
            } catch (DbException e) {
                e.printStackTrace();
                logger.d("同步服务端生日列表 修改保存DbException = " + e.getMessage());
            }
            sortByContacts();
        }
    }

    /**
     * Sends the numbers in batches, one request at a time. The next batch is sent from the success
     * callback, and request stays non-null while a batch is in flight.
     */
    private class LoadTask {
        private List<String> telNos;
        private int outDays;
        private JsonRequest<GetBirthdayInfosRequest.Result> request;
        private int syncCount;
        private int step;

        public LoadTask(List<String> telNos, int outDays) {
            this.outDays = outDays;
            // Works on its own copy of the numbers, so later changes to the caller's list do not
            // affect it.
            this.telNos = new ArrayList<>();
            this.telNos.addAll(telNos);
            this.syncCount = 0;
            String configStep = CommonConfig.getConfig("BIRTH_SYNCNUM");
            // Batch size comes from the BIRTH_SYNCNUM setting, with 50 as the fallback. With 120
            // numbers and a step of 50, the batches hold 50, 50 and 20.
            this.step = StringUtil.getIntegerFromStr(configStep, 50);
        }

        public void setOutDays(int outDays) {
            this.outDays = outDays;
        }

        public boolean isDone() {
            // Also true before the first execute and after any failure, error or cancel.
            return request == null;
        }

        public void addTask(ContactBirthInfoEntity entity) {
            // Adds the plain number only when the record needs sync and the number is not yet
            // queued.
            if (entity.isNeedSync() && !telNos.contains(entity.getTelno())) {
                logger.d("同步服务端生日列表 添加任务 entity= " + entity);
                telNos.add(entity.getTelno());
            }
        }

        public void cancel() {
            // Clearing the queue stops further batches even if a response still arrives.
            telNos.clear();
            if (request != null) {
                request.cancel();
                request = null;
            }
        }

        public void execute() {
            // With nothing queued it returns without a request or a callback.
            if (telNos.isEmpty()) {
                return;
            }
            List<String> temp = new ArrayList<>();
            // Takes the first step entries, or all of them if fewer remain.
            int count = telNos.size() >= step ? step : telNos.size();
            temp.addAll(telNos.subList(0, count));
            // Removes the taken entries from the queue, along with any equal entries later in it.
            telNos.removeAll(temp);
            logger.d("同步服务端生日列表 开始同步 temp= " + temp.size());
            request = new GetBirthdayInfosRequest(temp, new DefaultResponseDelivery<ResponseEntity<GetBirthdayInfosRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetBirthdayInfosRequest.Result>>() {
                @Override
                public void onResponseSuccess(ResponseEntity<GetBirthdayInfosRequest.Result> response) {
                    // A success response with no Result or no enities counts as a batch with no
                    // birthdays, so the task still moves on and reports its end.
                    if (response.Result != null && response.Result.enities != null) {
                        int size = response.Result.enities.size();
                        // Accumulates across batches, so the final callback reports the total for
                        // the whole task.
                        syncCount += size;
                        logger.d("同步服务端生日列表 结果 enities= " + size + "  剩余 size = " + telNos.size());
                        onLoadBirth(response.Result.enities);
                    }
                        if (telNos.isEmpty()) {
                            //任务完毕
                            request = null;
                            // Recording the time only here means a partial sync never resets the
                            // interval.
                            TimeRecord.setTimeLabel("LASTUPDATEBIRTH");
                            if (iSyncBirthCallBack != null) {
                                iSyncBirthCallBack.onSyncBirthResult(outDays, syncCount, "");
                            }
                        } else {
                            // Sends the next batch from inside this callback, so the batches run
                            // one after another.
                            execute();
                        }
                }

                @Override
                public void onResponseFailed(ResponseEntity<GetBirthdayInfosRequest.Result> response) {
                    logger.d("同步服务端生日列表 onResponseFailed= " + response.Base.returncode);
                    // A failure ends the whole task; the numbers still queued are not sent, and
                    // the listener gets -1 with the server's description or a generic message.
                    request = null;
                    String errorMsg = StringUtil.isNotBlank(response.Base.description) ? response.Base.description : ResourceUtil.getString(R.string.server_error);
                    if (iSyncBirthCallBack != null) {
                        iSyncBirthCallBack.onSyncBirthResult(outDays, -1, errorMsg);
                    }
                }
            }), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    logger.d("同步服务端生日列表 onErrorResponse = " + volleyError.getMessage());
                    // A network error also ends the task and reports -1 with a connection error
                    // message.
                    request = null;
                    if (iSyncBirthCallBack != null) {
                        iSyncBirthCallBack.onSyncBirthResult(outDays, -1, ResourceUtil.getString(R.string.connect_error));
                    }
                }
            }).postRequest();
        }
    }

    /**
     * Orders records by their contact entities through the shared static comparator.
     */
    private static class BirthSortComparator implements Comparator<ContactBirthInfoEntity> {
        @Override
        public int compare(ContactBirthInfoEntity o1, ContactBirthInfoEntity o2) {
            return comparator.compare(o1.getContactEntity(), o2.getContactEntity());
        }
    }

    public interface ISyncContactCallBack {
        /**
         * Receives the number of mobile contacts found in the device contact book.
         */
        void onSyncResult(int result);
    }

    public interface ISyncBirthCallBack {
        /**
         * syncCount is the total number of records returned by the server, or -1 with a message
         * when a batch fails.
         */
        void onSyncBirthResult(int outDays, int syncCount, String msg);
    }
}
