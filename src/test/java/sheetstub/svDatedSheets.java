package sheetstub;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Adds to a running stand-in server the worksheets whose names the app builds from today's date
 * (e.g. book attendance_12_2026, sheet 12): the text is a stubs/data file without its key: lines.
 */
public class svDatedSheets {

	public static void add(SheetServer pServer, String pKey, String pSheet, String pRows) throws Exception {
		File lDir = Files.createTempDirectory("dated").toFile();
		File lFile = new File(lDir, "s.tsv");
		Files.write(lFile.toPath(), ("key: " + pKey + "\nsheet: " + pSheet + "\n" + pRows).getBytes(StandardCharsets.UTF_8));
		SheetData lNew = SheetData.load(lDir);
		lFile.delete();
		lDir.delete();
		Field lField = SheetServer.class.getDeclaredField("data");
		lField.setAccessible(true);
		SheetData lData = (SheetData) lField.get(pServer);
		synchronized (pServer) {
			SheetData.Book lBook = lData.books.get(pKey);
			if (lBook == null) {
				lData.books.put(pKey, lNew.books.get(pKey));
			} else {
				SheetData.Sheet lSheet = lNew.books.get(pKey).sheets.get(0);
				lSheet.number = lBook.sheets.size() + 1;
				lSheet.id = "" + lSheet.number;
				lBook.sheets.add(lSheet);
			}
		}
	}
}
