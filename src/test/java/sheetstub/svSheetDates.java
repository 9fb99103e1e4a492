package sheetstub;

import java.lang.reflect.Field;

/**
 * Books and worksheets whose names the app builds from today's date: the seeded ones carry the
 * names of the month they were written for, and a test gives them today's names.
 */
public class svSheetDates {

	/** Book pKey gets the title pTitle; with pSheet, its first worksheet also gets that title. */
	public static void rename(SheetServer pServer, String pKey, String pTitle, String pSheet) throws Exception {
		Field lData = SheetServer.class.getDeclaredField("data");
		lData.setAccessible(true);
		SheetData.Book lBook = ((SheetData) lData.get(pServer)).books.get(pKey);
		lBook.title = pTitle;
		if (pSheet != null)
			lBook.sheets.get(0).title = pSheet;
	}
}
