package com.ai.ipu.database.dao.impl;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.github.abel533.sql.SqlMapper;

import java.io.IOException;

/**
 * Runs its SQL in the current thread's session for the connection name, so that
 * SqlSessionManager's commit, rollback and close act on what the DAO did.
 */
public abstract class AbstractDao {

    protected SqlMapper sqlMapper;

    public AbstractDao(String connName) throws IOException {
        this.sqlMapper = new SqlMapper(SqlSessionManager.takeSqlSession(connName));
    }
}
