/*
 * Stand-in for the JDBC driver of the commercial in-memory SQL server that holds the subscriber
 * database (see README, Stand-ins). It hands every connection on to an H2 database and rewrites
 * on the way only the SQL constructs of that server's dialect that H2 lacks (see Dialect).
 *
 * URL: jdbc:ttstandin:<H2 database>, e.g. jdbc:ttstandin:mem:main or jdbc:ttstandin:./db/main,
 * with H2 settings after ';' as in an H2 URL.
 */
package standin.timesten;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

    public static final String URL_PREFIX = "jdbc:ttstandin:";

    // H2's code for a unique constraint violation, and the code the callers look for
    private static final int H2_DUPLICATE_KEY = 23505;
    private static final int UNIQUE_CONSTRAINT_VIOLATED = 907;

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String h2Url = "jdbc:h2:" + url.substring(URL_PREFIX.length());
        // "value" is a column name in the dialect, a keyword in H2
        if (h2Url.toUpperCase().indexOf("NON_KEYWORDS") < 0) {
            h2Url += ";NON_KEYWORDS=VALUE";
        }
        Connection con = new org.h2.Driver().connect(h2Url, info);
        return (Connection) wrap(Connection.class, con, null);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static Object wrap(Class type, Object target, int[] parameterMap) {
        return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[] {type},
                new Handler(target, parameterMap));
    }

    /**
     * Rewrites the SQL handed to a connection or statement, moves the parameters of a rewritten
     * prepared statement to their new places, and reports H2's unique constraint violations
     * under the dialect's error code.
     */
    private static class Handler implements InvocationHandler {

        private final Object target;
        private final int[] parameterMap;

        Handler(Object target, int[] parameterMap) {
            this.target = target;
            this.parameterMap = parameterMap;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            Dialect.Rewrite rewrite = null;
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("execute") || name.equals("addBatch") || name.startsWith("prepare")
                            || name.equals("nativeSQL"))) {
                rewrite = Dialect.rewrite((String) args[0]);
                Connection con = target instanceof Connection ? (Connection) target : ((Statement) target).getConnection();
                for (int i = 0; i < rewrite.preamble.length; i++) {
                    Statement stmt = con.createStatement();
                    try {
                        stmt.execute(rewrite.preamble[i]);
                    } finally {
                        stmt.close();
                    }
                }
                args[0] = rewrite.sql;
            }
            if (parameterMap != null && name.startsWith("set") && args != null && args.length > 1
                    && args[0] instanceof Integer) {
                int index = ((Integer) args[0]).intValue();
                if (index >= 1 && index <= parameterMap.length) {
                    args[0] = Integer.valueOf(parameterMap[index - 1]);
                }
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof SQLException && ((SQLException) cause).getErrorCode() == H2_DUPLICATE_KEY) {
                    SQLException ex = (SQLException) cause;
                    throw new SQLException(ex.getMessage(), ex.getSQLState(), UNIQUE_CONSTRAINT_VIOLATED, ex);
                }
                throw cause;
            }
            if (result instanceof PreparedStatement && name.startsWith("prepare")) {
                return wrap(PreparedStatement.class, result, rewrite.parameterMap);
            }
            if (result instanceof Statement && name.equals("createStatement")) {
                return wrap(Statement.class, result, null);
            }
            return result;
        }
    }
}
