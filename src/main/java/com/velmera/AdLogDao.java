/*
 * Storage contract for ad log events: insert, fetch a limited batch, and delete by id.
 */
package com.velmera;

import com.velmera.media.AdLog;

import java.util.List;

public interface AdLogDao {

    //删除事件
    void delete(List<Long> ids);

    //查询事件
    List<AdLog> query(int limit);

    //插入事件
    void insert(AdLog log);

}
