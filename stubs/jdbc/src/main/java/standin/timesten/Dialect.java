/*
 * Part of the stand-in for the subscriber database's SQL server (see Driver). Rewrites the
 * constructs of that server's SQL dialect that H2 lacks into H2's; everything else is handed on
 * as written:
 *   SELECT FIRST n ...                  -> SELECT TOP n ...
 *   DELETE FIRST n FROM t ...           -> DELETE FROM t ... FETCH FIRST n ROWS ONLY
 *   UPDATE FIRST n t ...                -> UPDATE t ... FETCH FIRST n ROWS ONLY
 *   [a.]ROWID = ?                       -> [a.]_ROWID_ = CAST(? AS BIGINT)
 *   [a.]ROWID                           -> CAST([a.]_ROWID_ AS VARBINARY(8))  (row ids are bytes)
 *   FROM t1 S, t2 A WHERE A.c(+) = S.c  -> FROM t1 S LEFT JOIN t2 A ON A.c = S.c
 *                                          (A.ROWID of an outer joined table becomes A.c, which
 *                                          is null exactly when no row joined)
 *   CREATE TABLE ... UNIQUE HASH ON (...) PAGES=n -> CREATE TABLE ...
 *   ALTER TABLE t USE HASH INDEX PAGES=n, {CALL ttXxx(...)} -> nothing (tuning, locking and
 *                                          diagnostics of the server itself)
 *   SYS.PLAN                            -> an empty table of the same columns
 * A table or index named owner.name creates the owner's schema first, as the server does, and
 * a trailing ';' is dropped.
 */
package standin.timesten;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Dialect {

    private static final String NOOP = "SET @STANDIN_NOOP = 0";

    private static final Pattern CALL = Pattern.compile("\\{\\s*CALL\\s+tt\\w*.*\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern USE_HASH = Pattern.compile("ALTER\\s+TABLE\\s+\\S+\\s+USE\\s+HASH\\s+INDEX\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HASH_CLAUSE = Pattern.compile("\\bUNIQUE\\s+HASH\\s+ON\\s*\\([^)]*\\)\\s*PAGES\\s*=\\s*\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern OWNER = Pattern.compile("^\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX)\\s+(\\w+)\\.", Pattern.CASE_INSENSITIVE);
    private static final Pattern SYS_PLAN = Pattern.compile("\\bSYS\\.PLAN\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SELECT_FIRST = Pattern.compile("\\bSELECT\\s+FIRST\\s+(\\d+|\\?)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHANGE_FIRST = Pattern.compile("^(\\s*(?:DELETE|UPDATE))\\s+FIRST\\s+(\\d+|\\?)\\s+", Pattern.CASE_INSENSITIVE);
    private static final Pattern ROWID_PARAMETER = Pattern.compile("\\b(\\w+\\.)?ROWID\\s*=\\s*(?:\\(\\s*\\?\\s*\\)|\\?)", Pattern.CASE_INSENSITIVE);
    private static final Pattern ROWID = Pattern.compile("\\b(\\w+\\.)?ROWID\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern OUTER_COLUMN = Pattern.compile("(\\w+)\\.(\\w+)\\s*\\(\\+\\)");

    static class Rewrite {
        String sql;
        String[] preamble = new String[0];
        // new place of each parameter, by old place, or null when they keep their places
        int[] parameterMap;
    }

    static Rewrite rewrite(String sql) {
        Rewrite result = new Rewrite();
        String text = sql.trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        if (CALL.matcher(text).matches() || USE_HASH.matcher(text).matches()) {
            result.sql = NOOP;
            return result;
        }
        List<String> preamble = new ArrayList<String>();
        Matcher owner = OWNER.matcher(text);
        if (owner.find()) {
            preamble.add("CREATE SCHEMA IF NOT EXISTS " + owner.group(1));
        }
        if (SYS_PLAN.matcher(text).find()) {
            preamble.add("CREATE SCHEMA IF NOT EXISTS SYS");
            preamble.add("CREATE TABLE IF NOT EXISTS SYS.PLAN (STEP INTEGER, LEVEL INTEGER, OPERATION VARCHAR(31), "
                    + "TBLNAME VARCHAR(31), IXNAME VARCHAR(31), PRED VARCHAR(1024), OTHERPRED VARCHAR(1024))");
        }
        result.preamble = preamble.toArray(new String[preamble.size()]);

        text = HASH_CLAUSE.matcher(text).replaceAll("");
        if (text.indexOf("(+)") >= 0) {
            text = outerJoins(text);
        }
        text = SELECT_FIRST.matcher(text).replaceAll("SELECT TOP $1");
        Matcher first = CHANGE_FIRST.matcher(text);
        if (first.find()) {
            String count = first.group(2);
            if (count.equals("?")) {
                result.parameterMap = moveParameterToEnd(text, first.start(2));
            }
            text = first.group(1) + ' ' + text.substring(first.end()) + " FETCH FIRST " + count + " ROWS ONLY";
        }
        text = ROWID_PARAMETER.matcher(text).replaceAll("$1_ROWID_ = CAST(? AS BIGINT)");
        Matcher rowid = ROWID.matcher(text);
        StringBuffer rowids = new StringBuffer();
        while (rowid.find()) {
            String alias = rowid.group(1) == null ? "" : rowid.group(1);
            rowid.appendReplacement(rowids, "CAST(" + alias + "_ROWID_ AS VARBINARY(8))");
        }
        rowid.appendTail(rowids);
        result.sql = rowids.toString();
        return result;
    }

    /**
     * The parameter at offset goes last and the ones after it move up one place.
     */
    private static int[] moveParameterToEnd(String text, int offset) {
        int count = 0;
        int moved = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '?') {
                count++;
                if (i == offset) moved = count;
            }
        }
        int[] map = new int[count];
        for (int i = 1; i <= count; i++) {
            map[i - 1] = i < moved ? i : (i == moved ? count : i - 1);
        }
        return map;
    }

    /**
     * Turns the tables whose columns are marked (+) into LEFT JOINs on the conditions that mark
     * them, after the other tables of the FROM list.
     */
    private static String outerJoins(String text) {
        String upper = text.toUpperCase();
        int from = indexOfWord(upper, "FROM", 0);
        int where = indexOfWord(upper, "WHERE", from);
        int end = indexOfWord(upper, "ORDER BY", where);
        int groupBy = indexOfWord(upper, "GROUP BY", where);
        if (end < 0 || (groupBy >= 0 && groupBy < end)) end = groupBy;
        if (end < 0) end = text.length();

        List<String> tables = split(text.substring(from + 4, where), ",");
        List<String> conditions = split(text.substring(where + 5, end), "AND");
        List<String> outerAliases = new ArrayList<String>();
        List<String> outerColumns = new ArrayList<String>();
        List<List<String>> joinConditions = new ArrayList<List<String>>();
        List<String> rest = new ArrayList<String>();
        for (String condition : conditions) {
            Matcher outer = OUTER_COLUMN.matcher(condition);
            if (!outer.find()) {
                rest.add(condition);
                continue;
            }
            String alias = outer.group(1).toUpperCase();
            int index = outerAliases.indexOf(alias);
            if (index < 0) {
                outerAliases.add(alias);
                outerColumns.add(outer.group(1) + '.' + outer.group(2));
                joinConditions.add(new ArrayList<String>());
                index = outerAliases.size() - 1;
            }
            joinConditions.get(index).add(condition.replace("(+)", ""));
        }

        StringBuilder fromList = new StringBuilder();
        StringBuilder joins = new StringBuilder();
        for (String table : tables) {
            String[] words = table.trim().split("\\s+");
            String alias = words[words.length - 1];
            alias = alias.substring(alias.lastIndexOf('.') + 1).toUpperCase();
            int index = outerAliases.indexOf(alias);
            if (index < 0) {
                fromList.append(fromList.length() == 0 ? " " : " CROSS JOIN ").append(table.trim());
            } else {
                joins.append(" LEFT JOIN ").append(table.trim()).append(" ON ").append(String.join(" AND ", joinConditions.get(index)));
            }
        }
        StringBuilder sql = new StringBuilder(text.substring(0, from + 4)).append(fromList).append(joins);
        if (!rest.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", rest));
        }
        sql.append(' ').append(text.substring(end));
        String result = sql.toString();
        // a row id of a table that joined no row is null
        for (int i = 0; i < outerAliases.size(); i++) {
            result = Pattern.compile("\\b" + outerAliases.get(i) + "\\.ROWID\\b", Pattern.CASE_INSENSITIVE)
                    .matcher(result).replaceAll(outerColumns.get(i));
        }
        return result;
    }

    /**
     * The first place of word at parenthesis depth 0 from start, or -1.
     */
    private static int indexOfWord(String upper, String word, int start) {
        if (start < 0) return -1;
        boolean isWord = Character.isLetter(word.charAt(0));
        int depth = 0;
        for (int i = start; i < upper.length(); i++) {
            char c = upper.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (depth == 0 && upper.startsWith(word, i)
                    && (!isWord || i == 0 || !Character.isLetterOrDigit(upper.charAt(i - 1)))
                    && (!isWord || i + word.length() == upper.length() || !Character.isLetterOrDigit(upper.charAt(i + word.length())))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits at separator (a word or a character) at parenthesis depth 0.
     */
    private static List<String> split(String text, String separator) {
        List<String> parts = new ArrayList<String>();
        String upper = text.toUpperCase();
        int start = 0;
        int next;
        while ((next = indexOfWord(upper, separator, start)) >= 0) {
            parts.add(text.substring(start, next).trim());
            start = next + separator.length();
        }
        parts.add(text.substring(start).trim());
        return parts;
    }
}
