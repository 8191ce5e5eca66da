/*
 * Tests CustomFunctionsImpl against real .xlsx files written into a per-test temporary directory,
 * then reopens them with POI to check what was saved. Most tests build the fixture from book(), or
 * a one-sheet file through d_createSheets, before calling the d_ sheet, row and search functions
 * or the md_ property functions. The tests assert on the returned counts, row indexes and
 * read-back values.
 */
package com.excel.custom.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomFunctionsImplTest {

	/**
	 * JUnit fills this with a fresh directory for each test, so every test's "book.xlsx" starts
	 * out absent.
	 */
	@TempDir
	Path dir;

	private final CustomFunctions functions = new CustomFunctionsImpl();

	/**
	 * The functions take string paths, so names are resolved inside dir and turned into strings.
	 */
	private String path(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * The stream is closed once the workbook has been read; the caller owns the returned workbook
	 * and must close it.
	 */
	private static XSSFWorkbook reopen(String path) throws IOException {
		try (FileInputStream in = new FileInputStream(path)) {
			return new XSSFWorkbook(in);
		}
	}

	@Test
	void createSheetsMakesTheFileAndSkipsExistingAndEmptyNames() throws IOException {
		String book = path("book.xlsx");
		// With true the file is created; "Jan, Feb" splits on commas with spaces trimmed, giving
		// two sheets.
		assertEquals(2, functions.d_createSheets(book, true, "Jan, Feb"));
		// "Feb,, Mar ," yields Feb, which already exists, two empty parts that are skipped, and
		// "Mar" after trimming, so only one sheet is added.
		assertEquals(1, functions.d_createSheets(book, false, "Feb,, Mar ,"));
		try (XSSFWorkbook workbook = reopen(book)) {
			assertEquals(3, workbook.getNumberOfSheets());
			assertEquals("Mar", workbook.getSheetName(2));
		}
		String missing = path("missing.xlsx");
		// With false and no file, nothing is added and, per the next assertion, no file is
		// written.
		assertEquals(0, functions.d_createSheets(missing, false, "Jan"));
		assertFalse(dir.resolve("missing.xlsx").toFile().exists());
	}

	/**
	 * A workbook with the sheets Data and Other. Data's rows 0 to 4 hold "r0" to "r4" in column A,
	 * row 2 also 1234.5 shown as "1,234.50" in column C, and rows 0 and 3 a comment in column B.
	 */
	private String book() throws IOException {
		String book = path("book.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(book)) {
			XSSFSheet sheet = workbook.createSheet("Data");
			workbook.createSheet("Other");
			for (int row = 0; row < 5; row++) {
				sheet.createRow(row).createCell(0).setCellValue("r" + row);
			}
			XSSFCellStyle money = workbook.createCellStyle();
			// This format makes the cell display as "1,234.50", the text the search test matches.
			money.setDataFormat(workbook.createDataFormat().getFormat("#,##0.00"));
			sheet.getRow(2).createCell(2).setCellValue(1234.5);
			sheet.getRow(2).getCell(2).setCellStyle(money);
			XSSFDrawing drawing = sheet.createDrawingPatriarch();
			// Comments sit in column B (index 1) of rows 0 and 3; each text is "Author:\nnote "
			// plus the row number.
			for (int row : new int[] {0, 3}) {
				ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
				anchor.setRow1(row);
				anchor.setCol1(1);
				Comment comment = drawing.createCellComment(anchor);
				comment.setString(new XSSFRichTextString("Author:\nnote " + row));
			}
			workbook.write(out);
		}
		return book;
	}

	@Test
	void deleteSheetRemovesItOrDoesNothing() throws IOException {
		String book = book();
		assertEquals(1, functions.d_deleteSheetBySheetName(book, "Data"));
		// The sheet is already gone, so 0 is returned.
		assertEquals(0, functions.d_deleteSheetBySheetName(book, "Data"));
		// Only one sheet is left, so pointer 1 is out of range.
		assertEquals(0, functions.d_deleteSheetBySheetPointer(book, 1));
		try (XSSFWorkbook workbook = reopen(book)) {
			assertEquals(1, workbook.getNumberOfSheets());
			assertEquals("Other", workbook.getSheetName(0));
		}
	}

	@Test
	void cloneSheetCopiesCellsAndCommentsOfItsOwnUnlessTheNameIsTaken() throws IOException {
		String book = book();
		assertTrue(functions.d_cloneSheetBySheetName(book, "Data", "Copy"));
		// The name "Other" is taken, so the clone is refused.
		assertFalse(functions.d_cloneSheetBySheetPointer(book, 0, "Other"));
		// Three sheets exist (pointers 0 to 2), so pointer 3 fails.
		assertFalse(functions.d_cloneSheetBySheetPointer(book, 3, "More"));
		// Deleting Data's row 0 after cloning shows that Copy keeps its own rows and comments:
		// Copy's row 4 is still "r4".
		functions.d_deleteSingleRowBySheetName(book, "Data", 0);
		try (XSSFWorkbook workbook = reopen(book)) {
			XSSFSheet copy = workbook.getSheet("Copy");
			assertEquals(3, workbook.getNumberOfSheets());
			assertEquals("r4", copy.getRow(4).getCell(0).getStringCellValue());
			assertNotNull(copy.getCellComment(new CellAddress(3, 1)));
		}
	}

	@Test
	void deleteRowsMovesTheRowsBelowUp() throws IOException {
		String book = book();
		// Rows 1 to 2 inclusive are removed (r1, r2), leaving r0, r3 and r4 in rows 0 to 2.
		assertEquals(2, functions.d_deleteRowsBySheetPointer(book, 0, 1, 2));
		// A start after the end removes nothing.
		assertEquals(0, functions.d_deleteRowsBySheetName(book, "Data", 2, 1));
		assertEquals(0, functions.d_deleteSingleRowBySheetName(book, "Nope", 0));
		try (XSSFWorkbook workbook = reopen(book)) {
			XSSFSheet sheet = workbook.getSheet("Data");
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("r3", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("r4", sheet.getRow(2).getCell(0).getStringCellValue());
		}
		// Of rows 2 to 9, only row 2 exists, so one row goes, leaving r0 and r3.
		assertEquals(1, functions.d_deleteRowsBySheetName(book, "Data", 2, 9));
		assertEquals(1, functions.d_deleteSingleRowBySheetPointer(book, 0, 0));
		// Removing row 0 moved r3 up to row 0.
		assertEquals(0, functions.d_searchCellValueBySheetPointer(book, 0, "r3", 0));
	}

	@Test
	void searchCellValueMatchesTheShownTextFromTheStartRow() throws IOException {
		String book = book();
		// The match is against the formatted text, not the raw 1234.5, and the search starts at
		// row 1.
		assertEquals(2, functions.d_searchCellValueBySheetName(book, "Data", "1,234.50", 1));
		// r0 is in row 0, before the start row, so it is not found.
		assertEquals(-1, functions.d_searchCellValueBySheetName(book, "Data", "r0", 1));
		assertEquals(0, functions.d_searchCellValueBySheetPointer(book, 0, "r0", 0));
		assertEquals(-1, functions.d_searchCellValueBySheetName(book, "Nope", "r0", 0));
	}

	@Test
	void searchCellCommentFindsTextInTheCommentFromTheStartRow() throws IOException {
		String book = book();
		// "note" matches part of the comment text; starting at row 1 skips row 0's comment and
		// finds row 3's.
		assertEquals(3, functions.d_searchCellCommentBySheetName(book, "Data", "note", 1));
		assertEquals(0, functions.d_searchCellCommentBySheetPointer(book, 0, "note 0", 0));
		assertEquals(-1, functions.d_searchCellCommentBySheetPointer(book, 0, "note 0", 1));
		// Sheet 1 is Other, which has no comments.
		assertEquals(-1, functions.d_searchCellCommentBySheetPointer(book, 1, "note", 0));
	}

	@Test
	void setPropertiesAreStoredAndReadBack() {
		String book = path("book.xlsx");
		functions.d_createSheets(book, true, "Jan");
		// Each setter returns its value; all getters run after every setter, so each property must
		// survive the writes of the others.
		assertEquals("Reports", functions.md_setCategories(book, "Reports"));
		assertEquals("Draft", functions.md_setStatus(book, "Draft"));
		assertEquals("Ann", functions.md_setAuthor(book, "Ann"));
		assertEquals("Monthly", functions.md_setComments(book, "Monthly"));
		assertEquals("3", functions.md_setRevision(book, "3"));
		assertEquals("Sales", functions.md_setSubject(book, "Sales"));
		assertEquals("Jan 2026", functions.md_setTitle(book, "Jan 2026"));
		assertEquals("sales, jan", functions.md_setTags(book, "sales, jan"));
		assertEquals("Acme", functions.md_setCompany(book, "Acme"));
		assertEquals("Bob", functions.md_setManager(book, "Bob"));
		assertEquals("Reports", functions.md_getCategories(book));
		assertEquals("Draft", functions.md_getStatus(book));
		assertEquals("Ann", functions.md_getAuthor(book));
		assertEquals("Monthly", functions.md_getComments(book));
		assertEquals("3", functions.md_getRevision(book));
		assertEquals("Sales", functions.md_getSubject(book));
		assertEquals("Jan 2026", functions.md_getTitle(book));
		assertEquals("sales, jan", functions.md_getTags(book));
		assertEquals("Acme", functions.md_getCompany(book));
		assertEquals("Bob", functions.md_getManager(book));
	}

	@Test
	void unsetPropertiesReadAsNull() {
		String book = path("book.xlsx");
		functions.d_createSheets(book, true, "Jan");
		// On a freshly created file, the title, template and last-modified date read as null.
		assertNull(functions.md_getTitle(book));
		assertNull(functions.md_getTemplate(book));
		assertNull(functions.md_getLastModifiedDate(book, null));
	}

	@Test
	void datesReadAsDateTime() throws IOException {
		String book = book();
		try (XSSFWorkbook workbook = reopen(book); OutputStream out = new FileOutputStream(book)) {
			// reopen has already read the whole file into memory, so truncating the same path here
			// loses nothing.
			workbook.getProperties().getCoreProperties().setModified(Optional.of(Date.from(Instant.parse("2026-12-01T10:30:00Z"))));
			workbook.write(out);
		}
		XMLGregorianCalendar modified = functions.md_getLastModifiedDate(book, null);
		// The modified instant comes back in UTC with milliseconds.
		assertEquals("2026-12-01T10:30:00.000Z", modified.toXMLFormat());
		XMLGregorianCalendar created = functions.md_getCreatedDate(book, null);
		try (XSSFWorkbook workbook = reopen(book)) {
			// The created date is whatever POI wrote, so it is compared with POI's own reading of
			// the file.
			assertEquals(workbook.getProperties().getCoreProperties().getCreated(), created.toGregorianCalendar().getTime());
		}
	}
}
