/*
 * Implements each declared function with Apache POI's XSSF model, so only OOXML workbooks are
 * handled. Most calls go through edit, which loads the whole workbook, runs one job on it, writes
 * it back over the same path only when the job's result says something changed, and closes it;
 * read is edit that never writes. Functions addressed by sheet name first look the name up as a
 * zero-based pointer in a separate read and then call the pointer variant, so the file is opened
 * twice. No state is kept between calls, and IOExceptions from opening, writing or closing are
 * rethrown as UncheckedIOException.
 */
package com.excel.custom.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ooxml.POIXMLException;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRelation;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CustomFunctionsImpl extends CustomFunctions {

	
	/**
	 * Opens the workbook itself rather than through edit, because a missing file may need a fresh
	 * workbook and edit can only load one from disk.
	 */
	@Override
	public int d_createSheets(String excelFilePath, boolean canCreateNewFile, String sheetNames) {
		// A missing file with canCreateNewFile false returns 0 before anything is created or
		// written.
		boolean exists = new File(excelFilePath).exists();
		if (!exists && !canCreateNewFile) {
			return 0;
		}
		// An existing file is loaded whole; otherwise an empty in-memory workbook is used, which
		// reaches disk only if a sheet is created below.
		try (XSSFWorkbook workbook = exists ? open(excelFilePath) : new XSSFWorkbook()) {
			int created = 0;
			// Example: "Data, ,Summary,Data" creates Data and Summary and returns 2. The blank
			// entry is skipped, and the second Data finds the sheet just made.
			for (String sheetName : sheetNames.split(",")) {
				sheetName = sheetName.trim();
				if (!sheetName.isEmpty() && workbook.getSheet(sheetName) == null) {
					workbook.createSheet(sheetName);
					created++;
				}
			}
			// When nothing was created the file is left untouched, so a missing file stays missing
			// when every name is blank.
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
		// FileOutputStream truncates the file first, so the workbook must already be fully in
		// memory, as open ensures.
		try (OutputStream out = new FileOutputStream(excelFilePath)) {
			workbook.write(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public int d_deleteSheetBySheetName(String excelFilePath, String sheetName){
		// An unknown name gives pointer -1, which hasSheet rejects, so the result is 0 and nothing
		// is rewritten.
		return d_deleteSheetBySheetPointer(excelFilePath, sheetPointer(excelFilePath, sheetName));
	}
	
	@Override
	public int d_deleteSheetBySheetPointer(String excelFilePath, int sheetPointer){
		// Returns 1 or 0, and the predicate writes the file back only after an actual removal.
		return edit(excelFilePath, workbook -> {
			if (!hasSheet(workbook, sheetPointer)) {
				return 0;
			}
			workbook.removeSheetAt(sheetPointer);
			return 1;
		}, deleted -> deleted > 0);
	}
	

	/**
	 * Each getter below reads one property in a read-only pass.
	 */
	@Override
	public String md_getCategories(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getCategory());
	}

	@Override
	public String md_getStatus(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getContentStatus());
	}
	
	@Override
	public String md_getAuthor(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getCreator());
	}

	@Override
	public String md_getComments(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getDescription());
	}

	@Override
	public String md_getLastModifiedBy(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getLastModifiedByUser());
	}

	@Override
	public String md_getRevision(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getRevision());
	}

	@Override
	public String md_getSubject(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getSubject());
	}

	@Override
	public String md_getTitle(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getTitle());
	}

	@Override
	public String md_getTags(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getCoreProperties().getKeywords());
	}

	@Override
	public String md_getCompany(String excelFilePath) {
		// Company, Manager and Template are read from the extended properties, the getters above
		// from the core properties.
		return property(excelFilePath, properties -> properties.getExtendedProperties().getCompany());
	}

	@Override
	public String md_getManager(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getExtendedProperties().getManager());
	}

	@Override
	public String md_getTemplate(String excelFilePath) {
		return property(excelFilePath, properties -> properties.getExtendedProperties().getTemplate());
	}
	
	@Override
	public int d_deleteRowsBySheetPointer(String excelFilePath, int sheetPointer, int startRowPointer, int endRowPointer) {
		// An inverted range returns 0 without opening the file.
		if (startRowPointer > endRowPointer) {
			return 0;
		}
		return edit(excelFilePath, workbook -> {
			if (!hasSheet(workbook, sheetPointer)) {
				return 0;
			}
			XSSFSheet sheet = workbook.getSheetAt(sheetPointer);
			// lastRow is the highest defined zero-based row index, and it bounds both the count
			// and the shift.
			int lastRow = sheet.getLastRowNum();
			// Counts every index from startRowPointer up to min(endRowPointer, lastRow), defined
			// or not. Example: start 2, end 4, lastRow 9 gives 4 - 2 + 1 = 3, while start 12 gives
			// a negative value that is clamped to 0.
			int deleted = Math.max(0, Math.min(endRowPointer, lastRow) - startRowPointer + 1);
			for (int rowPointer = startRowPointer; rowPointer < startRowPointer + deleted; rowPointer++) {
				Row row = sheet.getRow(rowPointer);
				// An index with no row object has nothing to remove but still counts in deleted.
				if (row != null) {
					sheet.removeRow(row);
				}
			}
			if (endRowPointer < lastRow) {
				// Moves the rows after the range up by the range's length, because start - end - 1
				// is negative. Example: start 2, end 4 moves rows 5..9 by -3 to 2..6. When the
				// range reaches lastRow or beyond, nothing follows it and no shift is done.
				sheet.shiftRows(endRowPointer + 1, lastRow, startRowPointer - endRowPointer - 1);
			}
			// Zero means nothing was removed or moved, so edit skips the write.
			return deleted;
		}, deleted -> deleted > 0);
	}

	@Override
	public int d_deleteRowsBySheetName(String excelFilePath, String sheetName, int startRowPointer, int endRowPointer) {
		return d_deleteRowsBySheetPointer(excelFilePath, sheetPointer(excelFilePath, sheetName), startRowPointer, endRowPointer);
	}

	@Override
	public int d_deleteSingleRowBySheetPointer(String excelFilePath, int sheetPointer, int startRowPointer) {
		// A single row is the inclusive range from startRowPointer to itself.
		return d_deleteRowsBySheetPointer(excelFilePath, sheetPointer, startRowPointer, startRowPointer);
	}

	@Override
	public int d_deleteSingleRowBySheetName(String excelFilePath, String sheetName, int startRowPointer) {
		return d_deleteRowsBySheetName(excelFilePath, sheetName, startRowPointer, startRowPointer);
	}

	@Override
	public int d_searchCellValueBySheetName(String excelFilePath, String sheetName,
			String searchString, int startRowPointer) {
		// Looks the name up in one read and searches in a second; an unknown name becomes pointer
		// -1 and so a -1 result.
		return d_searchCellValueBySheetPointer(excelFilePath, sheetPointer(excelFilePath, sheetName), searchString, startRowPointer);
	}

	@Override
	public int d_searchCellCommentBySheetName(String excelFilePath,
			String sheetName, String searchString, int startRowPointer) {
		return d_searchCellCommentBySheetPointer(excelFilePath, sheetPointer(excelFilePath, sheetName), searchString, startRowPointer);
	}

	@Override
	public boolean d_cloneSheetBySheetPointer(String excelFilePath,
			int sheetPointer, String newSheetName) {
		return edit(excelFilePath, workbook -> {
			// A bad pointer or a newSheetName already present returns false before cloneSheet, and
			// false is what keeps edit from writing.
			if (!hasSheet(workbook, sheetPointer) || workbook.getSheetIndex(newSheetName) >= 0) {
				return false;
			}
			// Runs before edit writes the workbook, so the saved file already holds the copy's
			// separate comment parts.
			ownComments(workbook, workbook.cloneSheet(sheetPointer, newSheetName));
			return true;
		}, cloned -> cloned);
	}

	@Override
	public boolean d_cloneSheetBySheetName(String excelFilePath,
			String sheetName, String newSheetName) {
		return d_cloneSheetBySheetPointer(excelFilePath, sheetPointer(excelFilePath, sheetName), newSheetName);
	}

	/**
	 * The type parameter A is chosen at the call site: the date comes back as an xs:dateTime value,
	 * an XMLGregorianCalendar cast to A, or null when it is unset. tc carries the hidden typed
	 * context, which reading the date does not need.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <A> A md_getCreatedDate(String excelFilePath, Object tc) {
		return (A) property(excelFilePath, properties -> dateTime(properties.getCoreProperties().getCreated()));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <A> A md_getLastModifiedDate(String excelFilePath, Object tc) {
		return (A) property(excelFilePath, properties -> dateTime(properties.getCoreProperties().getModified()));
	}

	@Override
	public String md_setCategories(String excelFilePath, String category) {
		// Like every setter below, this writes the file on each call via setProperty and returns
		// the value read back.
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setCategory(category),
				properties -> properties.getCoreProperties().getCategory());
	}

	@Override
	public String md_setStatus(String excelFilePath, String contentStatus) {
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setContentStatus(contentStatus),
				properties -> properties.getCoreProperties().getContentStatus());
	}

	@Override
	public String md_setAuthor(String excelFilePath, String creator) {
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setCreator(creator),
				properties -> properties.getCoreProperties().getCreator());
	}

	@Override
	public String md_setComments(String excelFilePath, String description) {
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setDescription(description),
				properties -> properties.getCoreProperties().getDescription());
	}

	@Override
	public String md_setRevision(String excelFilePath, String revision) {
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setRevision(revision),
				properties -> properties.getCoreProperties().getRevision());
	}

	@Override
	public String md_setSubject(String excelFilePath, String subject) {
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setSubjectProperty(subject),
				properties -> properties.getCoreProperties().getSubject());
	}

	@Override
	public String md_setTitle(String excelFilePath, String title) {
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setTitle(title),
				properties -> properties.getCoreProperties().getTitle());
	}

	@Override
	public String md_setTags(String excelFilePath, String keywords) {
		return setProperty(excelFilePath, properties -> properties.getCoreProperties().setKeywords(keywords),
				properties -> properties.getCoreProperties().getKeywords());
	}

	@Override
	public String md_setCompany(String excelFilePath, String company) {
		// Company and Manager are written to the extended properties part.
		return setProperty(excelFilePath, properties -> properties.getExtendedProperties().setCompany(company),
				properties -> properties.getExtendedProperties().getCompany());
	}

	@Override
	public String md_setManager(String excelFilePath, String manager) {
		return setProperty(excelFilePath, properties -> properties.getExtendedProperties().setManager(manager),
				properties -> properties.getExtendedProperties().getManager());
	}

	@Override
	public int d_searchCellValueBySheetPointer(String excelFilePath,
			int sheetPointer, String searchString, int startRowPointer) {
		// Formula cells are compared by their last cached result as DataFormatter displays it, not
		// by their formula text, and no formula is recalculated.
		DataFormatter formatter = new DataFormatter();
		formatter.setUseCachedValuesForFormulaCells(true);
		return read(excelFilePath, workbook -> {
			if (hasSheet(workbook, sheetPointer)) {
				// The row iterator yields only defined rows in ascending order, so the first match
				// is the lowest matching row number.
				for (Row row : workbook.getSheetAt(sheetPointer)) {
					// Example: the default startRowPointer of 1 skips row 0, while 0 searches the
					// whole sheet.
					if (row.getRowNum() < startRowPointer) {
						continue;
					}
					for (Cell cell : row) {
						// The match is exact and case-sensitive on the displayed text, so "5" does
						// not match a cell displayed as "5.0".
						if (formatter.formatCellValue(cell).equals(searchString)) {
							return row.getRowNum();
						}
					}
				}
			}
			// -1 covers both a bad pointer and no match.
			return -1;
		});
	}

	@Override
	public int d_searchCellCommentBySheetPointer(String excelFilePath,
			int sheetPointer, String searchString, int startRowPointer) {
		// Comments match by substring, unlike values. min picks the lowest matching row whatever
		// order the comment map yields, and no match gives -1.
		return read(excelFilePath, workbook -> !hasSheet(workbook, sheetPointer) ? -1
				: workbook.getSheetAt(sheetPointer).getCellComments().entrySet().stream()
						.filter(comment -> comment.getKey().getRow() >= startRowPointer
								&& comment.getValue().getString().getString().contains(searchString))
						.mapToInt(comment -> comment.getKey().getRow()).min().orElse(-1));
	}

	/** Reads a value from the document properties of the workbook at excelFilePath. */
	private static <T> T property(String excelFilePath, Function<POIXMLProperties, T> getter) {
		return read(excelFilePath, workbook -> getter.apply(workbook.getProperties()));
	}

	/** Lets setter change the document properties, writes the workbook back, and returns getter's value as now stored. */
	private static String setProperty(String excelFilePath, Consumer<POIXMLProperties> setter,
			Function<POIXMLProperties, String> getter) {
		// value -> true makes edit write back unconditionally.
		return edit(excelFilePath, workbook -> {
			setter.accept(workbook.getProperties());
			// Reading back after the setter returns what will be saved, as POI stores it.
			return getter.apply(workbook.getProperties());
		}, value -> true);
	}

	/** The date as an xs:dateTime value in UTC, or null when it is unset. */
	private static XMLGregorianCalendar dateTime(Date date) {
		if (date == null) {
			return null;
		}
		// UTC gives the xs:dateTime a zero offset regardless of the JVM's default zone. Example:
		// the instant 0 ms becomes 1970-01-01T00:00:00.000Z.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTime(date);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * POI's cloneSheet leaves the copy linked to the source's own comments part and without the
	 * drawing that shows them: give the copy a copy of each, so that a change to one sheet's
	 * comments leaves the other's alone.
	 */
	private static void ownComments(XSSFWorkbook workbook, XSSFSheet copy) {
		try {
			// Handles the comments part first, then the VML drawing part; each relationship of
			// either type on the copy gets a part of its own.
			for (XSSFRelation relation : List.of(XSSFRelation.SHEET_COMMENTS, XSSFRelation.VML_DRAWINGS)) {
				for (PackageRelationship shared : copy.getPackagePart().getRelationshipsByType(relation.getRelation())) {
					// getNextPartNumber yields a number not yet used for this relation, so the new
					// part name does not collide with the source's.
					PackagePartName name = PackagingURIHelper.createPartName(relation.getFileName(workbook.getNextPartNumber(relation, 1)));
					PackagePart own = workbook.getPackage().createPart(name, relation.getContentType());
					try (InputStream in = copy.getPackagePart().getRelatedPart(shared).getInputStream();
							OutputStream out = own.getOutputStream()) {
						// Copies the bytes of the part the copy currently shares with the source.
						in.transferTo(out);
					}
					// The relationship is replaced under the same id, so any reference to that id
					// in the sheet XML now resolves to the new part.
					copy.getPackagePart().removeRelationship(shared.getId());
					copy.getPackagePart().addRelationship(name, TargetMode.INTERNAL, relation.getRelation(), shared.getId());
					if (relation == XSSFRelation.VML_DRAWINGS) {
						// Adds a legacyDrawing element pointing at that id, so the copied comments
						// are displayed.
						copy.getCTWorksheet().addNewLegacyDrawing().setId(shared.getId());
					}
				}
			}
		} catch (IOException | InvalidFormatException e) {
			// POIXMLException is unchecked and escapes the edit job, so edit skips the write.
			throw new POIXMLException(e);
		}
	}

	/** The pointer of the sheet named sheetName, or -1 when the workbook has none. */
	private static int sheetPointer(String excelFilePath, String sheetName) {
		// Opens the file in a read of its own; the caller then reopens it by pointer.
		return read(excelFilePath, workbook -> workbook.getSheetIndex(sheetName));
	}

	private static boolean hasSheet(XSSFWorkbook workbook, int sheetPointer) {
		// Guards every pointer-based path: both -1 from an unknown name and any index past the
		// last sheet fail here.
		return sheetPointer >= 0 && sheetPointer < workbook.getNumberOfSheets();
	}

	/** Opens the workbook at excelFilePath and returns what job finds in it. */
	private static <T> T read(String excelFilePath, Function<XSSFWorkbook, T> job) {
		// result -> false means the workbook is never written back.
		return edit(excelFilePath, job, result -> false);
	}

	/** Opens the workbook at excelFilePath, lets job change it, and writes it back when changed says job's result did. */
	private static <T> T edit(String excelFilePath, Function<XSSFWorkbook, T> job, Predicate<T> changed) {
		// The workbook is closed on every exit, including when job throws.
		try (XSSFWorkbook workbook = open(excelFilePath)) {
			T result = job.apply(workbook);
			// Only a result the predicate accepts triggers a write, so failed or no-op jobs leave
			// the file untouched.
			if (changed.test(result)) {
				write(workbook, excelFilePath);
			}
			return result;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
