/*
 * Declares the Excel workbook functions exposed as XPath functions: the class-level group
 * annotation places each one under the Excel prefix and namespace, and each method annotation
 * supplies its help text and parameter names. Functions prefixed d_ act on sheets, rows and cell
 * searches, while md_ functions read or write document properties. Every function takes the
 * workbook path first, and CustomFunctionsImpl reopens that file on each call, so no workbook
 * state survives between calls. Sheet and row pointers are zero-based indexes, and each by-name
 * variant looks the name up as a pointer and then does the same work as its pointer form.
 */
package com.excel.custom.functions;

import com.tibco.xml.cxf.common.annotations.XPathFunction;
import com.tibco.xml.cxf.common.annotations.XPathFunctionGroup;
import com.tibco.xml.cxf.common.annotations.XPathFunctionParameter;

/**
 * The prefix and namespace here qualify every function declared below, so changing either changes
 * the qualified name of all of them.
 */
@XPathFunctionGroup(category = "Excel Functions", prefix = "Excel", namespace = "http://my.excel.functions", helpText = "Custom defined Excel operation functions")
public abstract class CustomFunctions {
	
	 
	/**
	 * sheetNames is one comma-separated string whose entries are trimmed. Blank names and names
	 * already present are skipped, so the result counts only sheets actually added. A missing file
	 * yields 0 unless canCreateNewFile is true.
	 */
	@XPathFunction(helpText = "Function to Create Sheet. Returns the total number of sheets created.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "canCreateNewFile", optional = false),
			@XPathFunctionParameter(name = "sheetName1,sheetName2,...", optional = false) } )
    public abstract int d_createSheets(String excelFilePath, boolean canCreateNewFile, String sheetNames);
	
	
	/**
	 * Returns 1 when the named sheet was removed and 0 when no sheet has that name.
	 */
	@XPathFunction(helpText = "Function to Delete Sheet based on Sheet Name.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetName", optional = false) })
    public abstract int d_deleteSheetBySheetName(String excelFilePath, String sheetName);
	
	/**
	 * sheetPointer is the zero-based position in workbook order. A negative or too large pointer
	 * returns 0 and leaves the file unwritten.
	 */
	@XPathFunction(helpText = "Function to Delete Sheet based on Sheet Pointer.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetPointer", optional = false) })
    public abstract int d_deleteSheetBySheetPointer(String excelFilePath, int sheetPointer);


	/**
	 * Returns false without writing when the pointer is out of range or newSheetName is already
	 * used. The copy gets its own comments rather than sharing the source's.
	 */
	@XPathFunction(helpText = "Function to Clone Sheet based on Sheet Pointer.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetPointer", optional = false),
			@XPathFunctionParameter(name = "newSheetName", optional = false) })
    public abstract boolean d_cloneSheetBySheetPointer(String excelFilePath, int sheetPointer, String newSheetName);
	
	
	/**
	 * Same as the pointer variant once the name is looked up; an unknown name returns false.
	 */
	@XPathFunction(helpText = "Function to Clone Sheet based on Sheet Name.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetName", optional = false),
			@XPathFunctionParameter(name = "newSheetName", optional = false) })
    public abstract boolean d_cloneSheetBySheetName(String excelFilePath, String sheetName, String newSheetName);
	
	
	/**
	 * Deletes only the row at startRowPointer and moves the rows below it up by one. Returns 1, or
	 * 0 when the index is past the last defined row.
	 */
	@XPathFunction(helpText = "Function to Delete a single Row based on Sheet Pointer.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetPointer", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = false) })
	public abstract int d_deleteSingleRowBySheetPointer(String excelFilePath, int sheetPointer, int startRowPointer);
	
	/**
	 * The range is zero-based and inclusive at both ends, and rows after it move up to close the
	 * gap. The result counts indexes from startRowPointer to the smaller of endRowPointer and the
	 * last row. For example, rows 3 to 100 on a sheet whose last row is 5 give 5 - 3 + 1 = 3.
	 */
	@XPathFunction(helpText = "Function to Delete Rows based on Sheet Pointer.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetPointer", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = false),
			@XPathFunctionParameter(name = "endRowPointer", optional = false) })
	public abstract int d_deleteRowsBySheetPointer(String excelFilePath, int sheetPointer, int startRowPointer, int endRowPointer);

	/**
	 * Name-based form of the single-row delete; an unknown sheet name returns 0.
	 */
	@XPathFunction(helpText = "Function to Delete a single row based on Sheet Name.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetName", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = false) })
    public abstract int d_deleteSingleRowBySheetName(String excelFilePath, String sheetName, int startRowPointer);
	
	
	/**
	 * Name-based form of the range delete, with the same counting and shifting.
	 */
	@XPathFunction(helpText = "Function to Delete Rows based on Sheet Name.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetName", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = false),
			@XPathFunctionParameter(name = "endRowPointer", optional = false) })
    public abstract int d_deleteRowsBySheetName(String excelFilePath, String sheetName, int startRowPointer, int endRowPointer);
	
	
	/**
	 * Returns the zero-based number of the first row at or after startRowPointer that holds a cell
	 * whose displayed text equals searchString exactly, or -1 if there is none. The default of 1
	 * skips row 0.
	 */
	@XPathFunction(helpText = "Function to search for a cell value in an Excel sheet provided the Sheet Name.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetName", optional = false),
			@XPathFunctionParameter(name = "searchString", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = true, optionalValue = "1")})
    public abstract int d_searchCellValueBySheetName(String excelFilePath, String sheetName, String searchString, int startRowPointer);
	
	
	/**
	 * The comment text only has to contain searchString. Returns the lowest matching row at or
	 * after startRowPointer, or -1.
	 */
	@XPathFunction(helpText = "Function to search for a cell comment in an Excel sheet provided the Sheet Name.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetName", optional = false),
			@XPathFunctionParameter(name = "searchString", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = true, optionalValue = "1")})
    public abstract int d_searchCellCommentBySheetName(String excelFilePath, String sheetName, String searchString, int startRowPointer);
	
	
	/**
	 * Pointer form of the value search; an out-of-range pointer gives -1.
	 */
	@XPathFunction(helpText = "Function to search for a cell value in an Excel sheet provided Sheet Pointer.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetPointer", optional = false),
			@XPathFunctionParameter(name = "searchString", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = true, optionalValue = "1")})
    public abstract int d_searchCellValueBySheetPointer(String excelFilePath, int sheetPointer, String searchString, int startRowPointer);
	
	
	/**
	 * Pointer form of the comment search; an out-of-range pointer gives -1.
	 */
	@XPathFunction(helpText = "Function to search for a cell comment in an Excel sheet provided Sheet Pointer.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "sheetPointer", optional = false),
			@XPathFunctionParameter(name = "searchString", optional = false),
			@XPathFunctionParameter(name = "startRowPointer", optional = true, optionalValue = "1")})
    public abstract int d_searchCellCommentBySheetPointer(String excelFilePath, int sheetPointer, String searchString, int startRowPointer);
	
	
	/**
	 * Reads the core category property; like every getter here, it never changes the file.
	 */
	@XPathFunction(helpText = "Function to get Categories of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getCategories(String excelFilePath);
	
	/**
	 * Content Status is the core contentStatus property.
	 */
	@XPathFunction(helpText = "Function to get Content Status of an Excel", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getStatus(String excelFilePath);
	
	/**
	 * Author is the core creator property.
	 */
	@XPathFunction(helpText = "Function to get Author of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getAuthor(String excelFilePath);
	
	/**
	 * Comments is the core description property.
	 */
	@XPathFunction(helpText = "Function to get Comments of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getComments(String excelFilePath);
	
	/**
	 * Last ModifiedBy is the core lastModifiedBy property.
	 */
	@XPathFunction(helpText = "Function to get Last ModifiedBy of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getLastModifiedBy(String excelFilePath);
	
	@XPathFunction(helpText = "Function to get Revision of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getRevision(String excelFilePath);
	
	@XPathFunction(helpText = "Function to get Subject of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getSubject(String excelFilePath);
	
	@XPathFunction(helpText = "Function to get Title of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getTitle(String excelFilePath);
	
	/**
	 * Tags are the core keywords property.
	 */
	@XPathFunction(helpText = "Function to get Tags of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getTags(String excelFilePath);
	
	/**
	 * Company, Manager and Template come from the extended properties rather than the core ones.
	 */
	@XPathFunction(helpText = "Function to get Company of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getCompany(String excelFilePath);
	
	@XPathFunction(helpText = "Function to get Manager of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getManager(String excelFilePath);
	
	@XPathFunction(helpText = "Function to get Template of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) })
    public abstract String md_getTemplate(String excelFilePath);
	

	/**
	 * returnType dateTime marks the result as xs:dateTime. The value is in UTC, or null when the
	 * workbook records no creation date, and the typedContext parameter is hidden from callers.
	 */
	@XPathFunction(helpText = "Function to get Created Date of an Excel.", returnType = "dateTime", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name="typedContext", type="TypedContext", optional = true, hidden = true)}, displayName = "md_getCreatedDate")
	public abstract <A> A md_getCreatedDate(String excelFilePath, Object tc);


	/**
	 * Same as md_getCreatedDate, but for the last-modified timestamp.
	 */
	@XPathFunction(helpText = "Function to get Last Modified Date of an Excel.", returnType = "dateTime", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name="typedContext", type="TypedContext", optional = true, hidden = true)}, displayName = "md_getLastModifiedDate")
	public abstract <A> A md_getLastModifiedDate(String excelFilePath, Object tc);
	
	/**
	 * Each setter rewrites the workbook file even when the value is unchanged. It returns the
	 * value read back after setting rather than echoing the argument.
	 */
	@XPathFunction(helpText = "Function to set Category of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "categories", optional = false) })
    public abstract String md_setCategories(String excelFilePath, String category);
	
	/**
	 * status is stored as the core contentStatus property.
	 */
	@XPathFunction(helpText = "Function to set Content Status of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "status", optional = false)})
    public abstract String md_setStatus(String excelFilePath, String contentStatus);
	
	/**
	 * author is stored as the core creator property, which md_getAuthor reads.
	 */
	@XPathFunction(helpText = "Function to set Author of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "author", optional = false) })
    public abstract String md_setAuthor(String excelFilePath, String creator);
	
	/**
	 * comments are stored as the core description property.
	 */
	@XPathFunction(helpText = "Function to set Comments of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "comments", optional = false) })
    public abstract String md_setComments(String excelFilePath, String description);
	
	@XPathFunction(helpText = "Function to set Revision of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "revision", optional = false)})
    public abstract String md_setRevision(String excelFilePath, String revision);
	
	@XPathFunction(helpText = "Function to set Subject of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "subject", optional = false)})
    public abstract String md_setSubject(String excelFilePath, String subject);
	
	@XPathFunction(helpText = "Function to set Title of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "title", optional = false)})
    public abstract String md_setTitle(String excelFilePath, String title);
	
	/**
	 * tags are stored as the core keywords property.
	 */
	@XPathFunction(helpText = "Function to set Tags of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false),
			@XPathFunctionParameter(name = "tags", optional = false)})
    public abstract String md_setTags(String excelFilePath, String keywords);
	
	/**
	 * Company is written to the extended properties, as is Manager below.
	 */
	@XPathFunction(helpText = "Function to set Company of an Excel.", parameters = {
			@XPathFunctionParameter(name = "excelFilePath", optional = false) ,
			@XPathFunctionParameter(name = "company", optional = false) })
    public abstract String md_setCompany(String excelFilePath, String company);
	
	@XPathFunction(helpText = "Function to set Manager of an Excel.", parameters = {
		@XPathFunctionParameter(name = "excelFilePath", optional = false),
		@XPathFunctionParameter(name = "manager", optional = false) })
	public abstract String md_setManager(String excelFilePath, String manager);

}
