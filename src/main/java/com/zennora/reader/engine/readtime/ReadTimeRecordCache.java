/*
 * Keeps finished reading-time records in memory under sequential int ids until they are uploaded.
 * insert stores a record at status 0, getPendingRecords returns the status-0 ones, updateStatus
 * marks a batch and removeByIds drops it. Every cache access locks on the id counter, and when
 * more than max records are held the least recently used one is evicted and logged.
 */
package com.zennora.reader.engine.readtime;

import android.util.LruCache;

import com.zennora.reader.database.model.ReadTimeRecordModel;
import com.zennora.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ReadTimeRecordCache {

    /**
     * Capacity is the constructor's max; sizeOf is not overridden, so each entry counts as one and
     * count() is the number of records held.
     */
    private LruCache<Integer, ReadTimeRecordModel> cache;
    /**
     * Yields ids starting at 1, and its monitor also guards every cache read and write in this
     * class.
     */
    private final AtomicInteger idSequence = new AtomicInteger();

    public ReadTimeRecordCache(int max){
        cache = new LruCache<Integer, ReadTimeRecordModel>(max){
            @Override
            protected void entryRemoved(boolean evicted, Integer key, ReadTimeRecordModel oldValue, ReadTimeRecordModel newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                LogUtil.d("BenefitDataSources", "key = " + key + "\"old\" : [" + oldValue + "] \n "
                        + "\"new\" [" + newValue + "]");
            }
        };
    }

    public int removeByIds(List<String> ids){
        if(ids == null || ids.size() <= 0){
            return 0;
        }

        int deleteCount = 0;
        for(int i = 0; i < ids.size(); i++){
            int id;
            try {
                // An id that does not parse as an int throws, is caught and is skipped without
                // being counted.
                id = Integer.parseInt(ids.get(i));
                synchronized (idSequence) {
                    cache.remove(id);
                }
                // Counted once parsed, whether or not that id was still held.
                deleteCount ++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deleteCount;
    }

    public List<ReadTimeRecordModel> getPendingRecords(){
        List<ReadTimeRecordModel> list = new ArrayList<>();
        synchronized (idSequence){
            Map<Integer, ReadTimeRecordModel> map = cache.snapshot();
            for(Map.Entry<Integer, ReadTimeRecordModel> entry : map.entrySet()){
                // Records marked 1 for an upload in progress are left out until they are set back
                // to 0 or removed.
                if(entry.getValue() != null && entry.getValue().getStatus() == 0){
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    public int count(){
        return cache.size();
    }

    public int updateStatus(List<String> ids, int status){
        if(ids == null || ids.size() <= 0){
            return 0;
        }

        int updateCount = 0;
        for(int i = 0; i < ids.size(); i++){
            int id;
            try {
                id = Integer.parseInt(ids.get(i));
                synchronized (idSequence) {
                    // An id no longer cached makes get return null, the call throws, and that id
                    // is not counted.
                    cache.get(id).setStatus(status);
                }
                updateCount ++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return updateCount;
    }

    public int insert(int chapterId, int pageStyle, long startTime, long endTime, long duration){
        // Taken before locking; incrementAndGet keeps ids unique across threads.
        int id = idSequence.incrementAndGet();
        ReadTimeRecordModel readTimeRecordModel = ReadTimeRecordModel.create(id, chapterId, startTime, endTime, duration, pageStyle);
        synchronized (idSequence) {
            cache.put(id, readTimeRecordModel);
        }
        return id;
    }


}
