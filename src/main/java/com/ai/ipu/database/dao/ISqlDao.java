/*
 * Declares queries and updates that take SQL text plus an optional map whose entries fill the #{}
 * placeholders by key. Selects give rows as column-to-value maps, and inserts, updates and deletes
 * give the number of rows they touched.
 */
package com.ai.ipu.database.dao;

import java.util.List;
import java.util.Map;

/**
 * Runs plain SQL text with #{} parameters, paged or not.
 */
public interface ISqlDao {

    /**
     * Gives the first row, or null when nothing matches, as SqlDaoTest expects.
     */
    Map<String, Object> executeSelectFirst(String sql) throws Exception;

    Map<String, Object> executeSelectFirst(String sql, Map<String, Object> param) throws Exception;

    List<Map<String, Object>> executeSelect(String sql) throws Exception;

    /**
     * pageNum counts from 1: with pageSize 2, page 2 holds the third and fourth rows.
     */
    List<Map<String, Object>> executeSelect(String sql, int pageNum, int pageSize) throws Exception;

    List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param) throws Exception;

    List<Map<String, Object>> executeSelect(String sql, Map<String, Object> param, int pageNum, int pageSize) throws Exception;

    int executeUpdate(String sql) throws Exception;

    int executeUpdate(String sql, Map<String, Object> param) throws Exception;

    int executeInsert(String sql) throws Exception;

    int executeInsert(String sql, Map<String, Object> param) throws Exception;

    int executeDelete(String sql) throws Exception;

    int executeDelete(String sql, Map<String, Object> param) throws Exception;
}
