/*
 * Checks how an anonymous MxStringExpander expands $(tag) arguments. A mark after $( picks an
 * encoding: backslash escapes, HTML entities, or double quotes turned single. Unknown or unclosed
 * tags stay as written, and backslash escapes give a literal $(, a tab and a newline.
 */
package com.gp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MxStringExpanderTest {
  private final MxStringExpander expander = new MxStringExpander() {};

  @Test
  void expandsTagsWithTheirEncodings() {
    expander.setArgument("name", "a \"b\" <c>");
    assertEquals("x=a \"b\" <c>;", expander.expand("x=$(name);"));
    assertEquals("\"a \\\"b\\\" <c>\"", expander.expand("\"$(\\name)\""));
    assertEquals("a &quot;b&quot; &lt;c&gt;", expander.expand("$(&name)"));
    assertEquals("'a 'b' <c>'", expander.expand("'$('name)'"));
  }

  @Test
  void leavesUnknownTagsAndEscapes() {
    assertEquals("$(missing) $(open", expander.expand("$(missing) $(open"));
    assertEquals("$(name)\t\n", expander.expand("\\$(name)\\t\\n"));
  }
}
