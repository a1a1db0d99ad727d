/*
 * Reads the first sheet of an Excel workbook into a list of row maps, picking cells by matching
 * the wanted titles against the header row's text. The header row is read once into a
 * text-to-column lookup. Each later row is then walked title by title, so map keys are positions
 * in titles rather than sheet columns, and any column order in the sheet works.
 */
package com.af.v4.system.common.excel.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;

public class ExcelService {
	// Rows below the titles, from title index to cell text
	public static List<Map<Integer, String>> importExcel(InputStream in, JSONArray titles) throws IOException {
		DataFormatter formatter = new DataFormatter();
		// Formula cells yield their last stored result instead of the formula text.
		formatter.setUseCachedValuesForFormulaCells(true);
		List<Map<Integer, String>> rows = new ArrayList<>();
		try (Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			Map<String, Integer> header = new HashMap<>();
			// A header text repeated in row 0 keeps only its rightmost column, because later puts
			// overwrite earlier ones.
			sheet.getRow(0).forEach(cell -> header.put(formatter.formatCellValue(cell), cell.getColumnIndex()));
			for (Row row : sheet) {
				if (row.getRowNum() == 0) {
					continue;
				}
				Map<Integer, String> data = new HashMap<>();
				for (int i = 0; i < titles.length(); i++) {
					Integer column = header.get(titles.getString(i));
					// A title absent from the header, or a missing cell, reads as empty and is
					// left out; e.g. header Phone,Age,Name with titles [Name, Age] maps row
					// 123,30,Tom to {0=Tom, 1=30}.
					String text = column == null ? "" : formatter.formatCellValue(row.getCell(column));
					if (!text.isEmpty()) {
						data.put(i, text);
					}
				}
				// Rows whose wanted cells are all blank are dropped, so positions in the result
				// need not match sheet rows.
				if (!data.isEmpty()) {
					rows.add(data);
				}
			}
		}
		return rows;
	}
}
