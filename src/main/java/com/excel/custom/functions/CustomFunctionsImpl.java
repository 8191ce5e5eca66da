package com.excel.custom.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The concrete class behind the abstract function group. Each method here must keep exactly the
 * signature declared in CustomFunctions, or it no longer overrides the registered function.
 */
public class CustomFunctionsImpl extends CustomFunctions {

	
	/**
	 * sheetNames is the single comma-separated string described on the abstract declaration.
	 * canCreateNewFile arrives as a boolean from the caller.
	 */
	@Override
	public int d_createSheets(String excelFilePath, boolean canCreateNewFile, String sheetNames) {
		boolean exists = new File(excelFilePath).exists();
		if (!exists && !canCreateNewFile) {
			return 0;
		}
		try (XSSFWorkbook workbook = exists ? open(excelFilePath) : new XSSFWorkbook()) {
			int created = 0;
			for (String sheetName : sheetNames.split(",")) {
				sheetName = sheetName.trim();
				if (!sheetName.isEmpty() && workbook.getSheet(sheetName) == null) {
					workbook.createSheet(sheetName);
					created++;
				}
			}
			if (created > 0) {
				write(workbook, excelFilePath);
			}
			return created;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads the whole workbook at excelFilePath into memory, so that it can be written back to the same path. */
	private static XSSFWorkbook open(String excelFilePath) {
		try (InputStream in = new FileInputStream(excelFilePath)) {
			return new XSSFWorkbook(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes workbook back to excelFilePath. */
	private static void write(XSSFWorkbook workbook, String excelFilePath) {
		try (OutputStream out = new FileOutputStream(excelFilePath)) {
			workbook.write(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public int d_deleteSheetBySheetName(String excelFilePath, String sheetName){
		return 0;
	}
	
	@Override
	public int d_deleteSheetBySheetPointer(String excelFilePath, int sheetPointer){
		return 0;
	}
	

	@Override
	public String md_getCategories(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getStatus(String excelFilePath) {
		return null;
	}
	
	@Override
	public String md_getAuthor(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getComments(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getLastModifiedBy(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getRevision(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getSubject(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getTitle(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getTags(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getCompany(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getManager(String excelFilePath) {
		return null;
	}

	@Override
	public String md_getTemplate(String excelFilePath) {
		return null;
	}
	
	/**
	 * startRowPointer and endRowPointer come in exactly as the caller passed them. No range check
	 * happens before this method runs.
	 */
	@Override
	public int d_deleteRowsBySheetPointer(String excelFilePath, int sheetPointer, int startRowPointer, int endRowPointer) {
		return 0;
	}

	@Override
	public int d_deleteRowsBySheetName(String excelFilePath, String sheetName, int startRowPointer, int endRowPointer) {
		return 0;
	}

	@Override
	public int d_deleteSingleRowBySheetPointer(String excelFilePath, int sheetPointer, int startRowPointer) {
		return 0;
	}

	@Override
	public int d_deleteSingleRowBySheetName(String excelFilePath, String sheetName, int startRowPointer) {
		return 0;
	}

	/**
	 * If the caller omits startRowPointer, it arrives as 1 because of the optionalValue on the
	 * declaration.
	 */
	@Override
	public int d_searchCellValueBySheetName(String excelFilePath, String sheetName,
			String searchString, int startRowPointer) {
		return 0;
	}

	@Override
	public int d_searchCellCommentBySheetName(String excelFilePath,
			String sheetName, String searchString, int startRowPointer) {
		return 0;
	}

	@Override
	public boolean d_cloneSheetBySheetPointer(String excelFilePath,
			int sheetPointer, String newSheetName) {
		return false;
	}

	@Override
	public boolean d_cloneSheetBySheetName(String excelFilePath,
			String sheetName, String newSheetName) {
		return false;
	}

	/**
	 * The type parameter A is chosen at the call site, so null is the only value that fits every A
	 * without a cast. tc carries the hidden typed context.
	 */
	@Override
	public <A> A md_getCreatedDate(String excelFilePath, Object tc) {
		return null;
	}

	@Override
	public <A> A md_getLastModifiedDate(String excelFilePath, Object tc) {
		return null;
	}

	/**
	 * The Java parameter name category is independent of the displayed name "categories".
	 * Arguments are matched by position.
	 */
	@Override
	public String md_setCategories(String excelFilePath, String category) {
		return null;
	}

	@Override
	public String md_setStatus(String excelFilePath, String contentStatus) {
		return null;
	}

	@Override
	public String md_setAuthor(String excelFilePath, String creator) {
		return null;
	}

	@Override
	public String md_setComments(String excelFilePath, String description) {
		return null;
	}

	@Override
	public String md_setRevision(String excelFilePath, String revision) {
		return null;
	}

	@Override
	public String md_setSubject(String excelFilePath, String subject) {
		return null;
	}

	@Override
	public String md_setTitle(String excelFilePath, String title) {
		return null;
	}

	@Override
	public String md_setTags(String excelFilePath, String keywords) {
		return null;
	}

	@Override
	public String md_setCompany(String excelFilePath, String company) {
		return null;
	}

	@Override
	public String md_setManager(String excelFilePath, String manager) {
		return null;
	}

	@Override
	public int d_searchCellValueBySheetPointer(String excelFilePath,
			int sheetPointer, String searchString, int startRowPointer) {
		return 0;
	}

	@Override
	public int d_searchCellCommentBySheetPointer(String excelFilePath,
			int sheetPointer, String searchString, int startRowPointer) {
		return 0;
	}
}
