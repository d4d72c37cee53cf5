/*
 * Checks each SqlDao call against an item table that holds ids 1 to 5 and an empty copy table at
 * the start of every test. The tables are made before each test and dropped after it, and the
 * thread's sessions are then closed, so no test sees another's rows. Nothing is committed, so all
 * reads run in the same uncommitted session.
 */
package com.ai.ipu.database;

import static org.junit.Assert.*;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.impl.SqlDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlDaoTest {

    private SqlDao dao;

    @Before
    public void createRows() throws Exception {
        dao = new SqlDao("base");
        dao.executeUpdate("create table item (id int)");
        dao.executeUpdate("create table copy (id int)");
        for (int id = 1; id <= 5; id++) {
            dao.executeInsert("insert into item values (#{id})", id(id));
        }
    }

    @After
    public void dropTables() throws Exception {
        dao.executeUpdate("drop table item");
        dao.executeUpdate("drop table copy");
        // Closing after the drops releases this thread's sessions, so the next test's SqlDao gets
        // a new one.
        SqlSessionManager.closeAll();
    }

    /**
     * The map is read-only, which is enough because the DAO only reads parameters.
     */
    private static Map<String, Object> id(int id) {
        return Collections.<String, Object>singletonMap("id", id);
    }

    @Test
    public void selectFirstGivesTheRowOrNull() throws Exception {
        // Column keys come back in upper case, and count(*) comes back as a Long, hence 5L and not
        // 5.
        assertEquals(3, dao.executeSelectFirst("select id from item where id = #{id}", id(3)).get("ID"));
        assertEquals(5L, dao.executeSelectFirst("select count(*) c from item").get("C"));
        // No matching row gives null, not an exception.
        assertNull(dao.executeSelectFirst("select * from item where id = #{id}", id(9)));
    }

    @Test
    public void selectGivesAllRows() throws Exception {
        assertEquals(5, dao.executeSelect("select * from item").size());
        assertEquals("[{ID=4}, {ID=5}]", dao.executeSelect("select * from item where id > #{id} order by id", id(3)).toString());
    }

    @Test
    public void pagedSelectGivesOneSliceAndLeavesLaterQueriesUnpaged() throws Exception {
        List<Map<String, Object>> page = dao.executeSelect("select * from item order by id", 2, 2);
        // The page must be a plain ArrayList, not a special list type.
        assertEquals(ArrayList.class, page.getClass());
        assertEquals("[{ID=3}, {ID=4}]", page.toString());
        // The filter id > 0 keeps all five rows, so page 3 of size 2 covers rows 5 and 6 and holds
        // only id 5.
        assertEquals("[{ID=5}]", dao.executeSelect("select * from item where id > #{id} order by id", id(0), 3, 2).toString());
        // Page 4 of size 2 starts at row 7, past the five rows, so it is empty.
        assertTrue(dao.executeSelect("select * from item", 4, 2).isEmpty());
        try {
            dao.executeSelect(null, 1, 2);
            fail();
        } catch (Exception expected) {
        }
        // A failed paged call must leave no paging behind, so this unpaged select still returns
        // all five rows.
        assertEquals(5, dao.executeSelect("select * from item").size());
    }

    @Test
    public void insertGivesTheCount() throws Exception {
        assertEquals(5, dao.executeInsert("insert into copy select * from item"));
        assertEquals(1, dao.executeInsert("insert into copy values (#{id})", id(6)));
        assertEquals(6, dao.executeSelect("select * from copy").size());
    }

    @Test
    public void updateGivesTheCount() throws Exception {
        assertEquals(1, dao.executeUpdate("update item set id = id + id where id = #{id}", id(2)));
        // After the first update the ids are 1, 4, 3, 4, 5, and doubling them all gives 2, 8, 6,
        // 8, 10, shown sorted below.
        assertEquals(5, dao.executeUpdate("update item set id = id + id"));
        assertEquals("[{ID=2}, {ID=6}, {ID=8}, {ID=8}, {ID=10}]", dao.executeSelect("select * from item order by id").toString());
    }

    @Test
    public void deleteGivesTheCount() throws Exception {
        assertEquals(1, dao.executeDelete("delete from item where id = #{id}", id(1)));
        // The first delete removed id 1, so four rows remain to be counted.
        assertEquals(4, dao.executeDelete("delete from item"));
        assertTrue(dao.executeSelect("select * from item").isEmpty());
    }
}
