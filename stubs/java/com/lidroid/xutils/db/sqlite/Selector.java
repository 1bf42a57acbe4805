// Stand-in for xUtils 2's Selector: a query on one entity class with AND-ed column conditions; values stay bound parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE");

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        return and(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        String operator = op.trim().toUpperCase();
        // IN, NOT IN and BETWEEN are rejected with an exception here, while xUtils's WhereBuilder
        // accepts them with collection or array values.
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(columnName.replace("\"", "\"\"")).append('"');
        if (value == null && (operator.equals("=") || operator.equals("!=") || operator.equals("<>"))) {
            where.append(operator.equals("=") ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(operator).append(" ?");
            args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The conditions with '?' placeholders, or null when there are none. */
    public String getWhereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return args.toArray(new String[args.size()]);
    }
}
