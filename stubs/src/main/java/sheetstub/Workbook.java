// Stand-in for the document service's conversion of an uploaded workbook (.xlsx, or comma-separated
// text) into a spreadsheet: reads the workbook's first sheet with the JDK's zip and XML parsers and adds it
// to the served data as a new book.
package sheetstub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Workbook {

    static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    private Workbook() {
    }

    /**
     * A new book titled title (key "upload1", "upload2", ...) holding the first sheet of the
     * workbook xlsx (or the lines of comma-separated text): its first row is the header row, the
     * others are the rows.
     */
    static SheetData.Book addBook(SheetData data, String title, byte[] xlsx) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        String sheetTitle = "Sheet1";
        if (xlsx.length < 2 || xlsx[0] != 'P' || xlsx[1] != 'K') {
            // Not a zip: comma-separated text, which the service converted as well.
            for (String line : new String(xlsx, StandardCharsets.UTF_8).split("\r?\n")) {
                if (!line.isEmpty()) {
                    rows.add(new ArrayList<>(List.of(line.split(",", -1))));
                }
            }
        } else {
            Map<String, byte[]> parts = new HashMap<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(xlsx))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    parts.put(e.getName(), zip.readAllBytes());
                }
            }
            if (!parts.containsKey("xl/workbook.xml")) {
                throw new IllegalArgumentException("not a workbook (.xlsx)");
            }
            Element first = (Element) parse(parts, "xl/workbook.xml").getElementsByTagNameNS(MAIN, "sheet").item(0);
            String path = null;
            NodeList rels = parse(parts, "xl/_rels/workbook.xml.rels").getElementsByTagNameNS("*", "Relationship");
            for (int i = 0; i < rels.getLength(); i++) {
                Element r = (Element) rels.item(i);
                if (r.getAttribute("Id").equals(first.getAttributeNS(REL, "id"))) {
                    String target = r.getAttribute("Target");
                    path = target.startsWith("/") ? target.substring(1) : "xl/" + target;
                }
            }
            List<String> shared = new ArrayList<>();
            if (parts.containsKey("xl/sharedStrings.xml")) {
                NodeList si = parse(parts, "xl/sharedStrings.xml").getElementsByTagNameNS(MAIN, "si");
                for (int i = 0; i < si.getLength(); i++) {
                    shared.add(si.item(i).getTextContent());
                }
            }
            sheetTitle = first.getAttribute("name");
            NodeList rowNodes = parse(parts, path).getElementsByTagNameNS(MAIN, "row");
            for (int i = 0; i < rowNodes.getLength(); i++) {
                List<String> cells = new ArrayList<>();
                NodeList cellNodes = ((Element) rowNodes.item(i)).getElementsByTagNameNS(MAIN, "c");
                for (int j = 0; j < cellNodes.getLength(); j++) {
                    Element c = (Element) cellNodes.item(j);
                    int col = c.hasAttribute("r") ? column(c.getAttribute("r")) : cells.size();
                    while (cells.size() <= col) {
                        cells.add("");
                    }
                    cells.set(col, value(c, shared));
                }
                rows.add(cells);
            }
        }
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("the workbook's first sheet has no header row");
        }
        String key = "upload1";
        for (int n = 2; data.books.containsKey(key); n++) {
            key = "upload" + n;
        }
        SheetData.Book book = new SheetData.Book(key);
        book.title = title;
        SheetData.Sheet sheet = new SheetData.Sheet(book);
        sheet.number = 1;
        sheet.id = "1";
        sheet.title = sheetTitle;
        sheet.headers = rows.get(0);
        sheet.names = SheetData.gsxNames(sheet.headers);
        for (List<String> row : rows.subList(1, rows.size())) {
            sheet.addRow(row.toArray(new String[0]));
        }
        book.sheets.add(sheet);
        data.books.put(key, book);
        return book;
    }

    private static Document parse(Map<String, byte[]> parts, String name) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(parts.get(name)));
    }

    /** "C7" gives 2. */
    private static int column(String ref) {
        int col = 0;
        for (char ch : ref.toCharArray()) {
            if (Character.isLetter(ch)) {
                col = col * 26 + (Character.toUpperCase(ch) - 'A' + 1);
            }
        }
        return col - 1;
    }

    /** A cell's text: an inline string, a shared string (t="s") or the value as written. */
    private static String value(Element c, List<String> shared) {
        if (c.getAttribute("t").equals("inlineStr")) {
            return c.getTextContent();
        }
        NodeList v = c.getElementsByTagNameNS(MAIN, "v");
        if (v.getLength() == 0) {
            return "";
        }
        String text = v.item(0).getTextContent();
        return c.getAttribute("t").equals("s") ? shared.get(Integer.parseInt(text.trim())) : text;
    }
}
