/*
 * Creates a fruit table on the "base" connection, inserts four rows with prices 10, 20, 30 and 40,
 * and commits them. It then reads one row, all rows and one page, updates and deletes rows, and
 * rolls those changes back. Every DAO call and every SqlSessionManager call here acts on the same
 * session for "base" on this thread.
 */
import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.database.dao.impl.SqlDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each job of SqlDao and SqlSessionManager once on the "base" connection and prints the results.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        SqlDao dao = new SqlDao("base");
        dao.executeUpdate("create table fruit (id int primary key, name varchar(20), price int)");
        String[] names = {"apple", "banana", "cherry", "date"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("id", i + 1);
            row.put("name", names[i]);
            row.put("price", (i + 1) * 10);
            System.out.println("inserted: " + dao.executeInsert("insert into fruit values (#{id}, #{name}, #{price})", row));
        }
        // This commit is what the later rollback falls back to, so the four inserted rows survive
        // it.
        SqlSessionManager.commit("base");

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", 2);
        System.out.println("first: " + dao.executeSelectFirst("select * from fruit where id = #{id}", param));
        System.out.println("all: " + dao.executeSelect("select * from fruit order by id"));
        // Pages count from 1, so page 2 of size 3 starts at the fourth row and holds only "date".
        System.out.println("page 2 of 3 rows: " + dao.executeSelect("select * from fruit order by id", 2, 3));

        // The id 2 from the earlier lookup is still in the map, so only banana's price becomes 99.
        param.put("price", 99);
        System.out.println("updated: " + dao.executeUpdate("update fruit set price = #{price} where id = #{id}", param));
        System.out.println("deleted: " + dao.executeDelete("delete from fruit"));
        // This undoes the update and the delete made since the commit, so all four rows with their
        // first prices come back.
        SqlSessionManager.rollback("base");
        System.out.println("after rollback: " + dao.executeSelect("select * from fruit order by id"));
        SqlSessionManager.closeAll();
    }
}
