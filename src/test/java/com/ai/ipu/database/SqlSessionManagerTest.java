/*
 * Checks that SqlSessionManager keeps one session per connection name and thread, and that commit,
 * rollback and close act only on that session. It also checks that MybatisUtil builds one factory
 * per name. Two names, "base" and "log", each get their own note table. onOtherThread runs a job
 * on a new thread, which has its own sessions, so it only sees committed rows.
 */
package com.ai.ipu.database;

import static org.junit.Assert.*;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.impl.SqlDao;
import com.ai.ipu.database.uitl.MybatisUtil;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlSessionManagerTest {

    @Before
    public void createTables() throws Exception {
        new SqlDao("base").executeUpdate("create table note (id int)");
        new SqlDao("log").executeUpdate("create table note (id int)");
    }

    @After
    public void dropTables() throws Exception {
        // Closing first drops this test's uncommitted work, so the drops run on new sessions. The
        // second closeAll then releases those sessions.
        SqlSessionManager.closeAll();
        new SqlDao("base").executeUpdate("drop table note");
        new SqlDao("log").executeUpdate("drop table note");
        SqlSessionManager.closeAll();
    }

    private static void insert(String name, int id) throws Exception {
        new SqlDao(name).executeInsert("insert into note values (#{id})", Collections.<String, Object>singletonMap("id", id));
    }

    private static int count(String name) throws Exception {
        return new SqlDao(name).executeSelect("select * from note").size();
    }

    /**
     * Runs the job on a single new thread and returns its result, rethrowing any failure through
     * get().
     */
    private static <T> T onOtherThread(Callable<T> job) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(() -> {
                try {
                    return job.call();
                } finally {
                    // The helper thread's sessions are closed before its result comes back.
                    SqlSessionManager.closeAll();
                }
            }).get();
        } finally {
            thread.shutdown();
        }
    }

    @Test
    public void factoryIsBuiltOncePerNameFromItsEnvironment() throws Exception {
        assertSame(MybatisUtil.takeSqlSessionFactory("base"), MybatisUtil.takeSqlSessionFactory("base"));
        assertEquals("log", MybatisUtil.takeSqlSessionFactory("log").getConfiguration().getEnvironment().getId());
        // The barrier releases all eight threads at once. Each passes its own new String equal to
        // "fresh", so all threads must still get the one cached factory.
        CyclicBarrier together = new CyclicBarrier(8);
        ExecutorService threads = Executors.newFixedThreadPool(8);
        try {
            for (Future<SqlSessionFactory> factory : threads.invokeAll(Collections.nCopies(8, (Callable<SqlSessionFactory>) () -> {
                together.await();
                return MybatisUtil.takeSqlSessionFactory(new String("fresh"));
            }))) {
                assertSame(MybatisUtil.takeSqlSessionFactory("fresh"), factory.get());
            }
        } finally {
            threads.shutdown();
        }
    }

    @Test
    public void oneSessionPerNameAndThreadUntilClosed() throws Exception {
        SqlSession session = SqlSessionManager.takeSqlSession("base");
        assertSame(session, SqlSessionManager.takeSqlSession("base"));
        assertNotSame(session, SqlSessionManager.takeSqlSession("log"));
        // Another thread asking for the same name gets a different session.
        assertNotSame(session, onOtherThread(() -> SqlSessionManager.takeSqlSession("base")));
        SqlSessionManager.close("base");
        // After close, the same name on this thread yields a new session.
        assertNotSame(session, SqlSessionManager.takeSqlSession("base"));
    }

    @Test
    public void commitMakesChangesSeenByOtherThreads() throws Exception {
        insert("base", 1);
        // The insert is not committed yet, so a session on another thread counts 0 rows.
        assertEquals(0, (int) onOtherThread(() -> count("base")));
        SqlSessionManager.commit("base");
        assertEquals(1, (int) onOtherThread(() -> count("base")));
    }

    @Test
    public void rollbackUndoesChangesSinceLastCommit() throws Exception {
        insert("base", 1);
        SqlSessionManager.commit("base");
        insert("base", 2);
        // Only the insert of id 2 came after the commit, so one row is left.
        SqlSessionManager.rollback("base");
        assertEquals(1, count("base"));
    }

    @Test
    public void allVariantsActOnBothNames() throws Exception {
        // The session is kept so that closeAll can later be shown to replace it.
        SqlSession base = SqlSessionManager.takeSqlSession("base");
        insert("base", 1);
        insert("log", 1);
        SqlSessionManager.commitAll();
        insert("base", 2);
        insert("log", 2);
        SqlSessionManager.rollbackAll();
        // Both names committed id 1 and rolled back id 2, so each table holds one committed row.
        assertEquals(1, (int) onOtherThread(() -> count("base")));
        assertEquals(1, (int) onOtherThread(() -> count("log")));
        SqlSessionManager.closeAll();
        assertNotSame(base, SqlSessionManager.takeSqlSession("base"));
    }

    @Test
    public void closeForgetsTheSessionAndDoesNothingOnThreadsWithout() throws Exception {
        insert("base", 1);
        SqlSessionManager.close("base");
        // The insert was never committed, so closing the session discards it and a new session
        // counts 0.
        assertEquals(0, count("base"));
        // A thread that never opened a session must be able to call every commit, rollback and
        // close variant without an exception.
        onOtherThread(() -> {
            SqlSessionManager.commit("base");
            SqlSessionManager.rollback("base");
            SqlSessionManager.close("base");
            SqlSessionManager.commitAll();
            SqlSessionManager.rollbackAll();
            return null;
        });
    }
}
