/*
 * Runs SQL text through the inherited sqlMapper for the connection name given to the constructor.
 * Most methods pass the SQL and optional parameter map straight through and return the mapper's
 * result unchanged. The two paged selects wrap the query in PageHelper: startPage sets page number
 * and size for the next query on this thread, and the result comes back as a Page. Its rows are
 * then copied into a plain ArrayList before returning.
 */
package com.ai.ipu.database.dao.impl;

import com.ai.ipu.database.dao.ISqlDao;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SqlDao extends AbstractDao implements ISqlDao {

    /**
     * The connection name goes to the superclass constructor, which may throw IOException.
     */
    public SqlDao(String connName) throws IOException {
        super(connName);
    }

    @Override
    public Map<String, Object> executeSelectFirst(String sql) throws Exception {
        return this.sqlMapper.selectOne(sql);
    }

    @Override
    public Map<String, Object> executeSelectFirst(String sql, Map<String, Object> param) throws Exception {
        return this.sqlMapper.selectOne(sql, param);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql) throws Exception {
        return this.sqlMapper.selectList(sql);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, int pageNum, int pageSize) throws Exception {
        Page<Map<String, Object>> resultPage;
        try {
            PageHelper.startPage(pageNum, pageSize);
            // The cast depends on PageHelper returning its Page list for the query run right after
            // startPage on the same thread.
            resultPage = (Page<Map<String, Object>>) this.sqlMapper.selectList(sql);

        } finally {
            // Clearing in finally removes the paging settings even when the query throws, so they
            // cannot carry over to a later query on this thread.
            PageHelper.clearPage();
        }
        // A null result is returned as null, while an empty page yields an empty list.
        if (resultPage == null) {
            return null;
        }
        // Copying drops the Page wrapper and its paging totals; for pageNum 2 and pageSize 10 the
        // list holds at most the ten rows of the second page.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Object resultObject : resultPage.toArray()) {
            result.add((Map<String, Object>) resultObject);
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param) throws Exception {
        return this.sqlMapper.selectList(sql, param);
    }

    @Override
    public List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param, int pageNum, int pageSize) throws Exception {
        Page<Map<String, Object>> resultPage;
        try {
            PageHelper.startPage(pageNum, pageSize);
            resultPage = (Page<Map<String, Object>>) this.sqlMapper.selectList(sql, param);

        } finally {
            // Same finally-based cleanup as the unparameterised paged select, so a failing query
            // leaves no paging state behind.
            PageHelper.clearPage();
        }
        if (resultPage == null) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Object resultObject : resultPage.toArray()) {
            result.add((Map<String, Object>) resultObject);
        }
        return result;
    }

    @Override
    public int executeUpdate(String sql) throws Exception {
        return this.sqlMapper.update(sql);
    }

    @Override
    public int executeUpdate(String sql, Map<String, Object> param) throws Exception {
        return this.sqlMapper.update(sql, param);
    }

    @Override
    public int executeInsert(String sql) throws Exception {
        return this.sqlMapper.insert(sql);
    }

    @Override
    public int executeInsert(String sql, Map<String, Object> param) throws Exception {
        return this.sqlMapper.insert(sql, param);
    }

    @Override
    public int executeDelete(String sql) throws Exception {
        return this.sqlMapper.delete(sql);
    }

    @Override
    public int executeDelete(String sql, Map<String, Object> param) throws Exception {
        return this.sqlMapper.delete(sql, param);
    }
}
