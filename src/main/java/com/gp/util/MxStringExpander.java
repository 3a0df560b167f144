package com.gp.util;

import java.util.HashMap;

public abstract class MxStringExpander {
	private final StringBuffer out;

	private final HashMap map;

	public MxStringExpander() {
		this.out = new StringBuffer();
		this.map = new HashMap();
	}

	public void reset() {
		this.map.clear();
	}

	public void setArgument(String name, Object value) {
		this.map.put(name, value);
	}

	public Object getArgument(String name) {
		return this.map.get(name);
	}

	public String expand(String text) {
		this.out.setLength(0);

		for (int ii = 0; ii < text.length(); ii++) {
			switch (text.charAt(ii)) {
			default:
				this.out.append(text.charAt(ii));
				break;

			case '\\':
				if ((ii < text.length() - 1) && (text.charAt(ii + 1) == '$')) {
					this.out.append('$');
					ii++;
				} else if ((ii < text.length() - 1) && (text.charAt(ii + 1) == 't')) {
					this.out.append('\t');
					ii++;
				} else if ((ii < text.length() - 1) && (text.charAt(ii + 1) == 'n')) {
					this.out.append('\n');
					ii++;
				} else {
					this.out.append(text.charAt(ii));
				}
				break;

			case '$':
				if ((ii < text.length() - 1) && (text.charAt(ii + 1) == '(')) {
					int end = text.indexOf(')', ii + 2);

					if (end != -1) {
						expandtag(text, ii + 2, end - ii - 2);

						ii = end;
					} else {
						this.out.append(text.charAt(ii));
					}
				} else {
					this.out.append(text.charAt(ii));
				}
				break;
			}
		}

		return this.out.toString();
	}

	/*
	 * A tag may start with '\' (Java string escaping), '&' (HTML encoding) or
	 * '\'' (escaping with double quotes turned into single quotes).
	 */
	private void expandtag(String text, int offset, int length) {
		boolean javaString = (text.charAt(offset) == '\\') ? true : false;
		boolean htmlEncode = (text.charAt(offset) == '&') ? true : false;
		boolean javaScript = (text.charAt(offset) == '\'') ? true : false;

		String key = (javaString || htmlEncode || javaScript) ? text.substring(offset + 1, offset + length) : text.substring(offset, offset + length);

		Object value = this.map.get(key);

		if (value != null) {
			if (value.equals("\u0000"))
				this.out.append("\\0");
			else if (javaString || javaScript)
				escape(this.out, value.toString(), javaString);
			else if (htmlEncode)
				encode(this.out, value.toString());
			else
				this.out.append(value.toString());
		} else {
			this.out.append("$(");

			for (int ii = 0; ii < length; ii++) {
				this.out.append(text.charAt(offset + ii));
			}

			this.out.append(')');
		}
	}

	@Override
	public String toString() {
		return this.out.toString();
	}

	private static void escape(StringBuffer buffer, String text, boolean javaString) {
		for (int ii = 0; ii < text.length(); ii++) {
			switch (text.charAt(ii)) {
			default:
				buffer.append(text.charAt(ii));
				break;

			case '\u0000':
				buffer.append("\\\u0000");
				break;

			case '\t':
				buffer.append("\t");
				break;

			case '\r':
				buffer.append(" ");
				break;

			case '\n':
				buffer.append("\\n");
				break;

			case '\\':
				buffer.append("\\\\");
				break;

			case '"':
				if (javaString)
					buffer.append("\\\"");
				else
					buffer.append('\'');
				break;
			}
		}
	}

	private static void encode(StringBuffer buffer, String text) {
		for (int ii = 0; ii < text.length(); ii++) {
			switch (text.charAt(ii)) {
			default:
				buffer.append(text.charAt(ii));
				break;

			case '<':
				buffer.append("&lt;");
				break;

			case '>':
				buffer.append("&gt;");
				break;

			case '"':
				buffer.append("&quot;");
				break;

			case '\'':
				buffer.append("&apos;");
				break;
			}
		}
	}
}
