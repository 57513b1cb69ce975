/*
 * Stand-in for the cloud data service's SDK query: filters, orders and pages the rows of one class
 * in the in-process store (see AVOSCloud). "objectId", "createdAt" and "updatedAt" work as keys.
 * Results are new objects copied from the rows.
 */
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Filters, sorts and pages one class's rows from the in-process store under the AVOSCloud class
 * lock, rather than sending the query to the service's server; matchingRows requires every
 * condition to hold, findInBackground then orders and slices the matches, and each result is a new
 * object built by AVObject.fromRow.
 */
public class AVQuery<T extends AVObject> {
    private static final int EQUAL = 0;
    private static final int CONTAINED_IN = 1;
    private static final int CONTAINS = 2;
    private static final int GREATER_THAN = 3;
    private static final int LESS_THAN = 4;

    private final String className;
    private final List<Condition> conditions = new ArrayList<Condition>();
    private String orderKey = null;
    private boolean descending = false;
    private int limit = -1;
    private int skip = 0;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Condition(key, EQUAL, value));
        return this;
    }

    public AVQuery<T> whereContainedIn(String key, Collection<? extends Object> values) {
        conditions.add(new Condition(key, CONTAINED_IN, values));
        return this;
    }

    /** The field is a string holding the given text. */
    public AVQuery<T> whereContains(String key, String substring) {
        conditions.add(new Condition(key, CONTAINS, substring));
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        conditions.add(new Condition(key, GREATER_THAN, value));
        return this;
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        conditions.add(new Condition(key, LESS_THAN, value));
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        return setLimit(limit);
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * The query runs on the caller's thread, unlike the real SDK's background request, and only
     * the callback is posted; with no setLimit every match comes back, where the real service caps
     * a query at 100 rows by default.
     */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        AVException error = null;
        synchronized (AVOSCloud.class) {
            try {
                List<JSONObject> rows = matchingRows();
                if (orderKey != null) {
                    Collections.sort(rows, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            int order = compareValues(AVObject.valueOf(a, orderKey), AVObject.valueOf(b, orderKey));
                            return descending ? -order : order;
                        }
                    });
                }
                int end = limit < 0 ? rows.size() : Math.min(rows.size(), skip + limit);
                found = new ArrayList<T>();
                for (int i = skip; i < end; i++) {
                    found.add(toResult(rows.get(i)));
                }
            } catch (JSONException e) {
                error = new AVException(AVException.OTHER_CAUSE, e.getMessage());
            }
        }
        final List<T> results = found;
        final AVException result = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(results, result);
            }
        });
    }

    /** Counts every match; limit and skip do not apply. */
    public void countInBackground(final CountCallback callback) {
        int matches = 0;
        AVException error = null;
        synchronized (AVOSCloud.class) {
            try {
                matches = matchingRows().size();
            } catch (JSONException e) {
                error = new AVException(AVException.OTHER_CAUSE, e.getMessage());
            }
        }
        final int count = matches;
        final AVException result = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(count, result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T toResult(JSONObject row) {
        return (T) AVObject.fromRow(className, row);
    }

    private List<JSONObject> matchingRows() throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : AVOSCloud.rows(className)) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private boolean matches(JSONObject row) {
        for (Condition condition : conditions) {
            Object value = AVObject.valueOf(row, condition.key);
            boolean ok;
            switch (condition.op) {
                case EQUAL:
                    ok = sameValue(value, condition.value);
                    break;
                case CONTAINED_IN:
                    ok = false;
                    for (Object item : (Collection<?>) condition.value) {
                        ok = ok || sameValue(value, item);
                    }
                    break;
                case CONTAINS:
                    ok = value instanceof String && ((String) value).contains((String) condition.value);
                    break;
                case GREATER_THAN:
                    ok = value != null && compareValues(value, condition.value) > 0;
                    break;
                default: // LESS_THAN
                    ok = value != null && compareValues(value, condition.value) < 0;
                    break;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    /** Numbers by value, dates by time, anything else by its text; a missing value sorts first. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static class Condition {
        final String key;
        final int op;
        final Object value;

        Condition(String key, int op, Object value) {
            this.key = key;
            this.op = op;
            this.value = value;
        }
    }
}
