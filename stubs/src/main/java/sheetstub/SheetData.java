// Stand-in for the data held in Google Spreadsheets (books, worksheets, rows),
// read from the plain text files in stubs/data and kept in memory afterwards.
package sheetstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** All books, loaded from the *.tsv files of one folder. */
final class SheetData {

    /** One spreadsheet ("book"), found by its key. */
    static final class Book {
        final String key;
        String title;
        final List<Sheet> sheets = new ArrayList<>();
        long updated = System.currentTimeMillis();

        Book(String key) {
            this.key = key;
        }
    }

    /** One worksheet: its header row and its data rows. */
    static final class Sheet {
        final Book book;
        String id;
        String title;
        int number;
        List<String> headers = new ArrayList<>();
        /** gsx names, one per header, same order. */
        List<String> names = new ArrayList<>();
        final List<Row> rows = new ArrayList<>();
        int nextRowId = 1;
        long updated = System.currentTimeMillis();

        Sheet(Book book) {
            this.book = book;
        }

        int column(String gsxName) {
            return names.indexOf(gsxName);
        }

        Row row(String rowId) {
            for (Row r : rows) {
                if (r.id.equals(rowId)) {
                    return r;
                }
            }
            return null;
        }

        Row addRow(String[] values) {
            Row r = new Row("r" + (nextRowId++), Arrays.copyOf(values, names.size()));
            for (int i = 0; i < r.values.length; i++) {
                if (r.values[i] == null) {
                    r.values[i] = "";
                }
            }
            rows.add(r);
            touch(r);
            return r;
        }

        void touch(Row r) {
            long now = System.currentTimeMillis();
            if (r != null) {
                r.version++;
                r.updated = now;
            }
            updated = now;
            book.updated = now;
        }
    }

    /** One data row; version grows with every change. */
    static final class Row {
        final String id;
        final String[] values;
        int version;
        long updated;

        Row(String id, String[] values) {
            this.id = id;
            this.values = values;
        }

        String etag() {
            return "\"" + id + "v" + version + "\"";
        }
    }

    final Map<String, Book> books = new LinkedHashMap<>();

    static SheetData load(File dir) throws IOException {
        SheetData data = new SheetData();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".tsv"));
        if (files == null) {
            throw new IOException("no data folder: " + dir);
        }
        Arrays.sort(files);
        for (File f : files) {
            data.loadFile(f);
        }
        for (Book b : data.books.values()) {
            b.sheets.sort((x, y) -> Integer.compare(x.number, y.number));
        }
        return data;
    }

    private void loadFile(File f) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            lines.add(today(line));
        }
        Map<String, String> meta = new LinkedHashMap<>();
        int i = 0;
        for (; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int colon = line.indexOf(':');
            String name = colon > 0 ? line.substring(0, colon).trim().toLowerCase(Locale.ROOT) : "";
            if (!name.matches("key|title|sheet|number|id")) {
                break;
            }
            meta.put(name, line.substring(colon + 1).trim());
        }
        String key = meta.get("key");
        if (key == null || key.isEmpty() || i >= lines.size()) {
            throw new IOException(f + ": needs a 'key:' line and a header row");
        }
        // Several keys (comma-separated) name the same book.
        String[] keys = key.split("\\s*,\\s*");
        Book book = books.computeIfAbsent(keys[0], Book::new);
        for (String k : keys) {
            books.putIfAbsent(k, book);
        }
        if (meta.containsKey("title")) {
            book.title = meta.get("title");
        } else if (book.title == null) {
            book.title = key;
        }
        Sheet sheet = new Sheet(book);
        sheet.number = meta.containsKey("number")
                ? Integer.parseInt(meta.get("number")) : book.sheets.size() + 1;
        sheet.id = meta.getOrDefault("id", String.valueOf(sheet.number));
        sheet.title = meta.getOrDefault("sheet", "Sheet" + sheet.number);
        sheet.headers = new ArrayList<>(Arrays.asList(lines.get(i).split("\t", -1)));
        sheet.names = gsxNames(sheet.headers);
        for (i++; i < lines.size(); i++) {
            if (!lines.get(i).isEmpty()) {
                sheet.addRow(lines.get(i).split("\t", -1));
            }
        }
        book.sheets.add(sheet);
    }

    /**
     * Today's date in place of {D}, {M}, {Y} (day, month, year as numbers) and {DD}, {MM} (two
     * digits), for the books and rows the app names by date.
     */
    static String today(String line) {
        java.time.LocalDate d = java.time.LocalDate.now();
        return line.replace("{DD}", String.format("%02d", d.getDayOfMonth()))
                .replace("{MM}", String.format("%02d", d.getMonthValue()))
                .replace("{D}", "" + d.getDayOfMonth()).replace("{M}", "" + d.getMonthValue())
                .replace("{Y}", "" + d.getYear());
    }

    /** Column names as the list feed shows them: lower case, letters and digits only. */
    static List<String> gsxNames(List<String> headers) {
        List<String> names = new ArrayList<>();
        for (int c = 0; c < headers.size(); c++) {
            StringBuilder sb = new StringBuilder();
            for (char ch : headers.get(c).toLowerCase(Locale.ROOT).toCharArray()) {
                if (Character.isLetterOrDigit(ch)) {
                    sb.append(ch);
                }
            }
            if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
                sb.insert(0, '_'); // an XML element name cannot start with a digit
            }
            String base = sb.length() > 0 ? sb.toString() : "_c" + (c + 1);
            String name = base;
            for (int n = 2; names.contains(name); n++) {
                name = base + "_" + n;
            }
            names.add(name);
        }
        return names;
    }

    /** A worksheet of a book, by its id, its number or its title. */
    Sheet sheet(String key, String ws) {
        Book b = books.get(key);
        if (b == null) {
            return null;
        }
        for (Sheet s : b.sheets) {
            if (s.id.equals(ws)) {
                return s;
            }
        }
        for (Sheet s : b.sheets) {
            if (String.valueOf(s.number).equals(ws)) {
                return s;
            }
        }
        for (Sheet s : b.sheets) {
            if (s.title.equalsIgnoreCase(ws)) {
                return s;
            }
        }
        return null;
    }
}
