/*
 * Loads a named JSON configuration file from the configured directory, which defaults to liuli
 * relative to the working directory.
 */
package com.af.v4.system.common.liuli.config.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

// Stand-in for the config centre: reads <liuli.path>/<name>.json
@Service
public class LiuLiConfigService {
	@Value("${liuli.path:liuli}")
	private String path;

	public JSONObject get(String name, boolean required) throws IOException {
		Path file = Path.of(path, name + ".json");
		// An absent optional file gives null; an absent required file makes readString throw an
		// IOException.
		if (!required && !Files.exists(file)) {
			return null;
		}
		return new JSONObject(Files.readString(file));
	}
}
