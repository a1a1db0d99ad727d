/*
 * Runtime-retained annotation holding an operation's title and business type, so both can be read
 * through reflection.
 */
package com.af.v4.system.common.log.annotation;

import com.af.v4.system.common.log.enums.BusinessType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Log {
	String title();

	BusinessType businessType();
}
