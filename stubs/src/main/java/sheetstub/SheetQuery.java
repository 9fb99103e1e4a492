// Stand-in for the Sheets v3 list feed's structured query ("sq" parameter):
// col=123, col="text", col<>x ... joined with and / or (and binds tighter).
package sheetstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class SheetQuery {

    static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    /** One comparison: column, operator, literal. */
    private record Test(int column, String op, String value) {
    }

    /** Alternatives (or) of conjunctions (and). */
    private final List<List<Test>> groups = new ArrayList<>();

    /** Parses sq against a sheet's columns; throws IllegalArgumentException on bad input. */
    static SheetQuery parse(String sq, SheetData.Sheet sheet) {
        SheetQuery q = new SheetQuery();
        List<String> t = tokens(sq);
        List<Test> group = new ArrayList<>();
        q.groups.add(group);
        int i = 0;
        while (i < t.size()) {
            if (i + 3 > t.size()) {
                throw new IllegalArgumentException("incomplete condition in sq: " + sq);
            }
            String col = t.get(i).toLowerCase(Locale.ROOT);
            String op = t.get(i + 1);
            String value = t.get(i + 2);
            if (!op.matches("=|==|<>|!=|<|>|<=|>=")) {
                throw new IllegalArgumentException("expected an operator after '" + col + "' in sq: " + sq);
            }
            int c = sheet.column(col);
            if (c < 0) {
                throw new IllegalArgumentException("unknown column '" + col + "' in sq: " + sq);
            }
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            group.add(new Test(c, op, value));
            i += 3;
            if (i < t.size()) {
                String join = t.get(i).toLowerCase(Locale.ROOT);
                if (join.equals("or")) {
                    group = new ArrayList<>();
                    q.groups.add(group);
                } else if (!join.equals("and")) {
                    throw new IllegalArgumentException("expected and/or, got '" + t.get(i) + "' in sq: " + sq);
                }
                i++;
                if (i >= t.size()) {
                    throw new IllegalArgumentException("sq ends after " + join);
                }
            }
        }
        return q;
    }

    /** Words, operators and quoted strings (kept with their opening quote). */
    private static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '"') {
                int end = s.indexOf('"', i + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed quote in sq: " + s);
                }
                out.add(s.substring(i, end));
                i = end + 1;
            } else if ("=<>!".indexOf(ch) >= 0) {
                int j = i + 1;
                while (j < s.length() && "=<>".indexOf(s.charAt(j)) >= 0) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j))
                        && "=<>!\"".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
            }
        }
        return out;
    }

    boolean matches(SheetData.Row row) {
        for (List<Test> group : groups) {
            boolean all = true;
            for (Test t : group) {
                all &= test(row.values[t.column()], t.op(), t.value());
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(String cell, String op, String value) {
        int cmp;
        if (NUMBER.matcher(cell.trim()).matches() && NUMBER.matcher(value.trim()).matches()) {
            cmp = Double.compare(Double.parseDouble(cell.trim()), Double.parseDouble(value.trim()));
        } else {
            cmp = cell.compareTo(value);
        }
        switch (op) {
            case "=", "==": return cmp == 0;
            case "<>", "!=": return cmp != 0;
            case "<": return cmp < 0;
            case ">": return cmp > 0;
            case "<=": return cmp <= 0;
            default: return cmp >= 0;
        }
    }
}
