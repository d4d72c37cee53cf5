/*
 * Keeps, per thread, one MyBatis SqlSession for each connection name. Each session is opened
 * lazily with auto-commit off, from the factory MybatisUtil builds for that name. Callers take a
 * session, work through it, commit or roll back by name or for all sessions, then close. Commit
 * and rollback leave sessions in the thread's map for reuse, while close and closeAll remove them
 * so the next take opens a new one. Every method other than takeSqlSession returns without acting
 * when the current thread has no map yet.
 */
package com.ai.ipu.database.conn;

import com.ai.ipu.basic.thread.ThreadLocalManager;
import com.ai.ipu.database.uitl.MybatisUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class SqlSessionManager {

    /**
     * Holds the current thread's map from connection name to open session; takeSqlSession creates
     * the map on first use in each thread.
     */
    private static ThreadLocal<Map> threadLocalSqlSessions = ThreadLocalManager.getThreadLocal("threadLocalSqlSessions", Map.class);

    public static SqlSession takeSqlSession(String connName) throws IOException {

        if (threadLocalSqlSessions.get() == null) {
            threadLocalSqlSessions.set(new HashMap());
        }

        SqlSession sqlSession = (SqlSession) threadLocalSqlSessions.get().get(connName);

        if (sqlSession == null) {//获取不到时创建
            // Auto-commit is off, so changes stay pending until commit or commitAll runs on this
            // session.
            sqlSession = MybatisUtil.takeSqlSessionFactory(connName).openSession(false);
            threadLocalSqlSessions.get().put(connName, sqlSession);
        }

        return sqlSession;

    }

    public static void commit(String connName) {

        if (threadLocalSqlSessions.get() == null) {
            return;
        }

        SqlSession sqlSession = (SqlSession) threadLocalSqlSessions.get().get(connName);
        if (sqlSession != null) {
            sqlSession.commit();
        }
    }

    public static void commitAll() {

        if (threadLocalSqlSessions.get() == null) {
            return;
        }

        for (SqlSession sqlSession : (Collection<SqlSession>) threadLocalSqlSessions.get().values()) {
            sqlSession.commit();
        }
    }

    public static void close(String connName) {

        if (threadLocalSqlSessions.get() == null) {
            return;
        }

        SqlSession sqlSession = (SqlSession) threadLocalSqlSessions.get().get(connName);
        if (sqlSession != null) {
            sqlSession.close();
            // Removing the entry stops a closed session from being handed out again; the next
            // takeSqlSession for this name opens a fresh one.
            threadLocalSqlSessions.get().remove(connName);
        }
    }

    public static void closeAll() {

        if (threadLocalSqlSessions.get() == null) {
            return;
        }

        for (SqlSession sqlSession : (Collection<SqlSession>) threadLocalSqlSessions.get().values()) {
            sqlSession.close();
        }

        // Clearing after the loop, not inside it, avoids changing the map while its values view is
        // being iterated, which a HashMap rejects.
        threadLocalSqlSessions.get().clear();
    }

    public static void rollback(String connName) {

        if (threadLocalSqlSessions.get() == null) {
            return;
        }

        SqlSession sqlSession = (SqlSession) threadLocalSqlSessions.get().get(connName);
        if (sqlSession != null) {
            sqlSession.rollback();
        }
    }

    public static void rollbackAll() {

        if (threadLocalSqlSessions.get() == null) {
            return;
        }

        for (SqlSession sqlSession : (Collection<SqlSession>) threadLocalSqlSessions.get().values()) {
            sqlSession.rollback();
        }
    }
}
