package com.galdevia.server.common.utilities.apache;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Escapes text with the XML entities of commons-lang.
 */
public class Entities {
	public static final Entities XML = new Entities();

	public String escape(String text) {
		return StringEscapeUtils.escapeXml(text);
	}
}
