package com.excel.custom.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomFunctionsImplTest {

	@TempDir
	Path dir;

	private final CustomFunctions functions = new CustomFunctionsImpl();

	private String path(String name) {
		return dir.resolve(name).toString();
	}

	private static XSSFWorkbook reopen(String path) throws IOException {
		try (FileInputStream in = new FileInputStream(path)) {
			return new XSSFWorkbook(in);
		}
	}

	@Test
	void createSheetsMakesTheFileAndSkipsExistingAndEmptyNames() throws IOException {
		String book = path("book.xlsx");
		assertEquals(2, functions.d_createSheets(book, true, "Jan, Feb"));
		assertEquals(1, functions.d_createSheets(book, false, "Feb,, Mar ,"));
		try (XSSFWorkbook workbook = reopen(book)) {
			assertEquals(3, workbook.getNumberOfSheets());
			assertEquals("Mar", workbook.getSheetName(2));
		}
		String missing = path("missing.xlsx");
		assertEquals(0, functions.d_createSheets(missing, false, "Jan"));
		assertFalse(dir.resolve("missing.xlsx").toFile().exists());
	}
}
