/*
 * Kinds of business operation a Log annotation can record; only IMPORT exists.
 */
package com.af.v4.system.common.log.enums;

public enum BusinessType {
	IMPORT
}
