/*
 * Builds and caches one MyBatis SqlSessionFactory per connection name, each read from the same
 * classpath config file. It also exposes the DataSource behind a given session.
 */
package com.ai.ipu.database.uitl;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

public class MybatisUtil {

    private static final String CONFIG_FILE = "ipu-mybatis-config.xml";

    private static Map<String, SqlSessionFactory> sqlSessionFactorys = new ConcurrentHashMap<String, SqlSessionFactory>();

    /**
     * Double-checked: the lock is taken only on a cache miss, and the inner check means two
     * threads that both miss "main" build one factory, the later one finding the first's entry.
     */
    public static SqlSessionFactory takeSqlSessionFactory(String connName) throws IOException {
        if (sqlSessionFactorys.get(connName) == null) {
            synchronized (MybatisUtil.class) {
                if (sqlSessionFactorys.get(connName) == null) {
                    Reader reader = Resources.getResourceAsReader(CONFIG_FILE);
                    // The connection name is passed as the environment id, choosing which
                    // environment in the config file supplies the data source and transaction
                    // settings.
                    SqlSessionFactory sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, connName);
                    sqlSessionFactorys.put(connName, sqlSessionFactory);
                }
            }
        }
        return sqlSessionFactorys.get(connName);
    }

    static DataSource getDataSource(SqlSession sqlSession) {
        return sqlSession.getConfiguration().getEnvironment().getDataSource();
    }
}
