/*
 * Runs a named JavaScript file from the configured directory on one shared Nashorn engine, giving
 * the script the input data and the entity saver, and converts its result or failure. The script
 * is read from disk again on every call.
 */
package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.core.exception.LogicException;
import com.af.v4.system.common.jpa.service.EntityService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.json.JSONObject;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

// Stand-in for the logic engine: runs <logic.path>/<name>.js with Nashorn
@Service
public class LogicService {
	private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
	private final EntityService entityService;
	@Value("${logic.path:logic}")
	private String path;

	public LogicService(EntityService entityService) {
		this.entityService = entityService;
	}

	public Object run(String name, JSONObject data) throws IOException {
		// Fresh bindings per run give each script its own globals, so variables left by one run
		// are not seen by the next.
		Bindings bindings = engine.createBindings();
		bindings.put("data", data);
		bindings.put("entity", entityService);
		try {
			Object result = engine.eval(Files.readString(Path.of(path, name + ".js")), bindings);
			// The result is the value of the script's last statement; script objects arrive as
			// Maps and are wrapped as JSONObject, while strings, numbers and other values pass
			// through unchanged.
			return result instanceof Map<?, ?> map ? new JSONObject(map) : result;
		} catch (ScriptException e) {
			throw new LogicException(e.getCause().getMessage(), name + ".js:" + e.getLineNumber());
		}
	}
}
