/*
 * Checks how the database list is stored as one preference string and how one server is copied as
 * XML. In the stored form, each server is its four fields (driver, URL, user, password), each
 * followed by ;#!;, and servers are joined by :#!:. The tests pin down the order, the empty and
 * malformed cases, and that DbServer equality covers all four fields.
 */
package com.cisco.p3.apps.reporter.prefs.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.p3.apps.reporter.db.DbServer;

import java.util.ArrayList;

import org.eclipse.core.runtime.AssertionFailedException;
import org.junit.jupiter.api.Test;

/**
 * The stored list of databases (preference reporter.databases.list) and the clipboard form of one.
 */
public class DatabasesPreferencePageTest {

    /**
     * Expected values that the decoded entries must equal field by field.
     */
    private static final DbServer MYSQL = new DbServer("com.mysql.jdbc.Driver", "jdbc:mysql://db1:3306/apricot",
            "pqb_admin", "pqb_admin");

    private static final DbServer ORACLE = new DbServer("oracle.jdbc.OracleDriver",
            "jdbc:oracle:thin:@db2:1521:apricot", "scott", "tiger");

    @Test
    public void storedListDecodesToTheServersInOrder() {
        // Two servers joined by the :#!: separator decode to a list in the order they are written.
        ArrayList dbs = DatabasesPreferencePage.decodePrefString(
                "com.mysql.jdbc.Driver;#!;jdbc:mysql://db1:3306/apricot;#!;pqb_admin;#!;pqb_admin;#!;"
                + ":#!:oracle.jdbc.OracleDriver;#!;jdbc:oracle:thin:@db2:1521:apricot;#!;scott;#!;tiger;#!;");
        assertEquals(2, dbs.size());
        assertEquals(MYSQL, dbs.get(0));
        assertEquals(ORACLE, dbs.get(1));
        // The password survives decoding even though equality alone would already cover it.
        assertEquals("tiger", ((DbServer) dbs.get(1)).getPassword());
        // the list finds a server again by value, as adding one that is already there relies on
        assertTrue(dbs.contains(new DbServer("com.mysql.jdbc.Driver", "jdbc:mysql://db1:3306/apricot", "pqb_admin",
                "pqb_admin", true)));
        // Only the password differs here, so equals compares it; the extra true in the constructor
        // above does not take part in equality.
        assertFalse(dbs.contains(new DbServer("com.mysql.jdbc.Driver", "jdbc:mysql://db1:3306/apricot", "pqb_admin",
                "other")));
    }

    @Test
    public void emptyOrMalformedStoredValues() {
        // An empty list string gives an empty list, while an empty server string gives null rather
        // than an exception.
        assertTrue(DatabasesPreferencePage.decodePrefString("").isEmpty());
        assertNull(DatabasesPreferencePage.decodeDBString(""));
        // Only two of the four fields are present, which fails an Eclipse runtime assertion
        // instead of returning null.
        assertThrows(AssertionFailedException.class,
                () -> DatabasesPreferencePage.decodeDBString("com.mysql.jdbc.Driver;#!;jdbc:mysql://db1/apricot;#!;"));
    }

    @Test
    public void aServerWithAnEmptyPasswordDecodes() {
        // The empty text between the last two separators is kept as an empty password, not dropped
        // or read as null.
        DbServer db = DatabasesPreferencePage.decodeDBString(
                "com.mysql.jdbc.Driver;#!;jdbc:mysql://127.0.0.1:3306/apricot;#!;root;#!;;#!;");
        assertEquals(new DbServer("com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/apricot", "root", ""), db);
        assertEquals("", db.getPassword());
    }

    @Test
    public void clipboardFormRoundTrips() {
        // The URL, user and password hold characters that are special in XML, so the round trip
        // shows they are escaped and restored.
        DbServer odd = new DbServer("d", "jdbc:x://h/db?a=1&b=\"2\"", "u<1>", "p'w");
        DbServer copy = DbServer.fromXmlString(odd.toXmlString());
        assertEquals(odd, copy);
        assertEquals("jdbc:x://h/db?a=1&b=\"2\"", copy.getUrl());
        // The activate flag is not carried over, so a copy read back is inactive.
        assertFalse(copy.getActivate());
        // Text that is not XML, or an element of another name, gives null.
        assertNull(DbServer.fromXmlString("not a server"));
        assertNull(DbServer.fromXmlString("<other url=\"x\"/>"));
    }
}
