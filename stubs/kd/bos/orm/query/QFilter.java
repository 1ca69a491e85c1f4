// Stand-in for the host platform: a filter on entity objects, evaluated in memory.
// A dotted property walks references and entry rows; a reference compares by its pk;
// numbers compare by value, and so does a numeric string with a number; text compares with text as text;
// a property that is a number literal is that number.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    /** A number written as text: a property that is one, or a string that compares by value with a number. */
    private static final String NUMBER = "-?\\d+(\\.\\d+)?";
    private final String property;
    private final String compare;
    private final Object value;
    /** Filters joined to this one, taken left to right; true for and, false for or. */
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject object) {
        boolean result = values(object, property).stream().anyMatch(v -> holds(v, compare, value));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(object) : result || nests.get(i).test(object);
        }
        return result;
    }

    /** True when every filter of the array holds; an empty or null array lets everything through. */
    public static boolean testAll(QFilter[] filters, DynamicObject object) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(object));
    }

    /** The values that a property path reaches from an object, one for each entry row that it walks. */
    public static List<Object> values(DynamicObject object, String path) {
        List<Object> found = new ArrayList<>();
        if (path.matches(NUMBER)) {
            found.add(new BigDecimal(path));
        } else {
            collect(object, path.split("\\."), 0, found);
        }
        return found;
    }

    private static void collect(Object current, String[] path, int index, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, index, found);
            }
        } else if (index == path.length || !(current instanceof DynamicObject)) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
        } else {
            collect(((DynamicObject) current).get(path[index]), path, index + 1, found);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean holds(Object left, String compare, Object right) {
        if ("in".equalsIgnoreCase(compare)) {
            Collection<?> options = right instanceof Collection ? (Collection<?>) right : Arrays.asList((Object[]) right);
            return options.stream().anyMatch(option -> holds(left, "=", option));
        }
        boolean text = left instanceof String && right instanceof String;
        Object a = text ? left : normal(left);
        Object b = text ? right : normal(right);
        boolean equal = a instanceof BigDecimal && b instanceof BigDecimal ? ((BigDecimal) a).compareTo((BigDecimal) b) == 0 : Objects.equals(a, b);
        if ("=".equals(compare)) {
            return equal;
        }
        if ("!=".equals(compare) || "<>".equals(compare)) {
            return !equal;
        }
        if (a == null || b == null || a.getClass() != b.getClass() || !(a instanceof Comparable)) {
            return false;
        }
        int order = ((Comparable<Object>) a).compareTo(b);
        switch (compare) {
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            default:
                // Only =, !=, <>, in, >, >=, < and <= are known to this stub, so any other compare
                // throws here. The platform's QFilter also accepts compares such as like and not
                // in.
                throw new IllegalArgumentException("Unknown compare: " + compare);
        }
    }

    private static Object normal(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number || value instanceof String && ((String) value).matches(NUMBER)) {
            return new BigDecimal(value.toString());
        }
        return value;
    }
}
