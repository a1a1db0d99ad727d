/*
 * Exposes a POST endpoint that imports spreadsheet rows according to the excelImportTemplate of a
 * named configuration. Titles and column keys from the template entries are concatenated, the file
 * is parsed into index-keyed rows, and each row becomes a JSON object keyed by column name.
 * Optional apiSlot logic names run before the save (and can stop it), in place of the default
 * save, and after it. Errors are returned as R.fail results instead of being thrown.
 */
package com.af.v4.system.common.excel.controller;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.core.exception.LogicException;
import com.af.v4.system.common.excel.service.ExcelService;
import com.af.v4.system.common.jpa.service.EntityService;
import com.af.v4.system.common.liuli.config.service.LiuLiConfigService;
import com.af.v4.system.common.log.annotation.Log;
import com.af.v4.system.common.log.enums.BusinessType;
import com.af.v4.system.common.logic.service.LogicService;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/crud")
public class CRUDFormConfigController {
	private static final Logger LOGGER = LoggerFactory.getLogger(CRUDFormConfigController.class);
	private final EntityService entityService;
	private final LogicService logicService;
	private final LiuLiConfigService liuLiConfigService;

	public CRUDFormConfigController(EntityService entityService,
			LogicService logicService, LiuLiConfigService liuLiConfigService) {
		this.entityService = entityService;
		this.logicService = logicService;
		this.liuLiConfigService = liuLiConfigService;
	}

	@Log(title = "通过excel导入数据", businessType = BusinessType.IMPORT)
	@PostMapping(value = "/importDataByExcel", produces = "application/json")
	public R<Object> importDataByExcel(@RequestParam("file") MultipartFile file,
			@RequestParam("queryParamsName") String queryParamsName,
			@RequestParam(value = "userData", required = false) String userDataString) {
		try {
			JSONObject config = liuLiConfigService.get(queryParamsName, true);
			JSONArray excelImportTemplate = config.optJSONArray("excelImportTemplate");

			if (excelImportTemplate == null || excelImportTemplate.isEmpty()) {
				return R.fail("导入失败，没有配置导入列");
			}

			JSONObject apiSlot = config.optJSONObject("apiSlot");

			JSONArray titles = new JSONArray();
			JSONArray columns = new JSONArray();
			JSONObject userData = new JSONObject();

			// If userData is malformed, a warning is logged and the import goes on with an empty
			// object.
			if (userDataString != null && !userDataString.isEmpty()) {
				try {
					userData = new JSONObject(userDataString);  // 尝试解析 userDataString
				} catch (JSONException ignored) {
					LOGGER.warn("操作人信息解析错误。");
				}
			}

			// 提取标题和列数据
			excelImportTemplate.forEach(item -> {
				JSONObject itemObj = (JSONObject) item;
				// Titles and column keys are collected in template order, so the i-th title lines
				// up with the i-th column key.
				titles.putAll(itemObj.get("title"));
				columns.putAll(itemObj.get("column"));
			});

			// 导入 Excel 数据
			List<Map<Integer, String>> dataList = ExcelService.importExcel(file.getInputStream(), titles);

			JSONArray datas = new JSONArray();

			// 根据字段数据转换数据为 JSONObject
			dataList.forEach(data -> {
				JSONObject entity = new JSONObject();
				// Column i takes the cell at index i. For example, columns ["name","age"] and row
				// {0:"Tom"} give {"name":"Tom"}, because org.json drops a key whose put value is
				// null.
				for (int i = 0; i < columns.length(); i++) {
					entity.put(columns.getString(i), data.get(i));
				}
				datas.put(entity);
			});

			JSONObject slotData = new JSONObject();

			// slotData stays empty when apiSlot is missing or empty. It is filled only when some
			// slot may read it.
			if (apiSlot != null && !apiSlot.isEmpty()) {
				slotData.put("config", config)
						.put("datas", datas)
						.put("userData", userData);
			}

			// 处理执行插槽：导入前执行操作
			if (apiSlot != null && apiSlot.has("excelImportTemplateBefore")) {
				JSONObject result = (JSONObject) logicService.run(apiSlot.getString("excelImportTemplateBefore"), slotData);
				// A status of "1" stops the import before anything is saved. If status is missing,
				// get throws, and the generic handler below reports the failure.
				if (result.get("status").toString().equals("1")) {
					return R.fail(result.optString("msg", "导入失败，数据校验失败"));
				}
			}

			// 执行导入逻辑或直接插入数据
			if (apiSlot != null && apiSlot.has("excelImportTemplateLogic")) {
				logicService.run(apiSlot.getString("excelImportTemplateLogic"), slotData);
			} else {
				// Each row is saved into each template table. A save error is wrapped so that it
				// reaches the generic catch, and the import then returns the generic failure
				// message.
				excelImportTemplate.forEach(importTable -> {
					JSONObject importTableObj = (JSONObject) importTable;
					String tableName = importTableObj.getString("tableName");
					LOGGER.info("导入表名：{}", tableName);
					datas.forEach(data -> {
						try {
							entityService.partialSave(tableName, (JSONObject) data);
						} catch (Exception e1) {
							throw new RuntimeException(e1);
						}
					});
				});
			}

			// 处理执行插槽：导入后执行操作
			if (apiSlot != null && apiSlot.has("excelImportTemplateAfter")) {
				logicService.run(apiSlot.getString("excelImportTemplateAfter"), slotData);
			}

			return R.ok("导入数据成功");
		} catch (LogicException le) {
			// Logic errors pass their own message back to the caller, while other exceptions get a
			// fixed message.
			LOGGER.error("导入数据失败：{}", le.getStack());
			return R.fail(le.getMessage());
		} catch (Exception e) {
			LOGGER.error("导入数据失败", e);
			return R.fail("导入数据失败");
		}
	}

}
