/*
 * Integration tests that import a small generated spreadsheet through the controller under several
 * named configurations, then check the response and the rows written to the database.
 * Configuration and logic files are read from test resources, and each test's writes are rolled
 * back with its transaction.
 */
package com.af.v4.system.common.excel.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.af.v4.system.common.core.domain.R;

import java.io.ByteArrayOutputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest(properties = {"liuli.path=src/test/resources/liuli", "logic.path=src/test/resources/logic"})
@Transactional
class CRUDFormConfigControllerTest {
	@Autowired
	private CRUDFormConfigController controller;
	@Autowired
	private JdbcTemplate jdbc;

	// Columns in another order than the titles, one cell blank
	private R<Object> post(String config) throws Exception {
		var book = new XSSFWorkbook();
		// The header lists Phone first, so the columns differ from the title order; split keeps
		// the leading empty string of the last line, which gives Ann a blank Phone cell.
		String[] lines = {"Phone,Age,Name", "123,30,Tom", ",5,Ann"};
		var sheet = book.createSheet();
		for (int r = 0; r < lines.length; r++) {
			var cells = lines[r].split(",");
			var row = sheet.createRow(r);
			for (int c = 0; c < cells.length; c++) {
				row.createCell(c).setCellValue(cells[c]);
			}
		}
		var out = new ByteArrayOutputStream();
		book.write(out);
		// The third argument carries user Zoe, which the slot test later finds in the creator
		// column.
		return controller.importDataByExcel(new MockMultipartFile("file", out.toByteArray()), config, "{\"user\": \"Zoe\"}");
	}

	private String select(String sql) {
		return jdbc.queryForList(sql).toString();
	}

	@Test
	void importsEveryRowIntoEveryTable() throws Exception {
		assertEquals(200, post("two").code());
		// Both data rows reach t_a, and ordering by age puts Ann's row first.
		assertEquals("[{NAME=Ann, AGE=5}, {NAME=Tom, AGE=30}]", select("SELECT name, age FROM t_a ORDER BY age"));
		// Ann's blank Phone cell leaves PHONE null in t_b, while Tom's text 123 is stored.
		assertEquals("[{NAME=Ann, PHONE=null}, {NAME=Tom, PHONE=123}]", select("SELECT * FROM t_b ORDER BY name"));
		// A configuration named empty gets the message meaning that the import failed because no
		// import columns are configured.
		assertEquals("导入失败，没有配置导入列", post("empty").msg());
	}

	@Test
	void runsTheSlotLogics() throws Exception {
		// The message from the stop logic is returned, and the next check shows nothing reached
		// t_a.
		assertEquals("too many", post("stop").msg());
		assertEquals("[]", select("SELECT * FROM t_a"));
		// The logic saves the rows, then the after-logic throws
		assertEquals("一次最多导入3行", post("slot").msg());
		// Both rows stay saved despite the later error, and each is stamped with creator Zoe from
		// the request.
		assertEquals("[{NAME=Ann, CREATOR=Zoe}, {NAME=Tom, CREATOR=Zoe}]", select("SELECT name, creator FROM t_a ORDER BY name"));
	}
}
