/*
 * Inserts one row into a named table from a JSON object, keeping only the keys that match a table
 * column. The column list comes from the table's own metadata, so unknown keys are dropped rather
 * than failing the insert.
 */
package com.af.v4.system.common.jpa.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class EntityService {
	private final JdbcTemplate jdbcTemplate;

	public EntityService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	// Saves the keys of data that are columns, case ignored
	public void partialSave(String tableName, JSONObject data) throws Exception {
		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		// The always-false condition returns no rows, only the result's column names.
		for (String column : jdbcTemplate.queryForRowSet("SELECT * FROM " + tableName + " WHERE 1 = 0")
				.getMetaData().getColumnNames()) {
			// Each column takes the first key equal to it ignoring case; e.g. keys name and extra
			// against columns NAME, AGE give INSERT INTO t (NAME) VALUES (?).
			data.keySet().stream().filter(column::equalsIgnoreCase).findFirst().ifPresent(key -> {
				columns.add(column);
				values.add(data.get(key));
			});
		}
		// Values are bound as parameters in column order, while the table and column names are
		// joined into the SQL text.
		jdbcTemplate.update("INSERT INTO " + tableName + " (" + String.join(", ", columns) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
	}
}
