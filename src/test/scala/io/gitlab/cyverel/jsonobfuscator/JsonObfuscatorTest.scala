package io.gitlab.cyverel.jsonobfuscator

import com.typesafe.config.ConfigFactory
import io.circe.parser.parse
import org.junit.Assert._
import org.junit.Test

class JsonObfuscatorTest {
  /**
   * The .get throws if the config fails to load, which fails the calling test.
   */
  private def obfuscate(mode: String, rules: String, json: String): String =
    JsonObfuscatorConfig
      .load(ConfigFactory.parseString(s"obfuscation-mode = $mode, obfuscation-data { $rules }"))
      .map(JsonObfuscator.enabled(_).obfuscate(json))
      .toOption
      .get

  private def assertJson(expected: String, actual: String): Unit =
    // Passing the raw output as the message shows the exact string on failure.
    assertEquals(actual, parse(expected), parse(actual))

  /**
   * Expected results include first3letters turning "abcdef" into "abc***", and firstlast3letters
   * turning "abcdefghij" into "abc***hij" but nine-letter "abcdefghi" into "abc***". Rule names
   * match in any case. zeronumber turns 42 into 0 but gives "[*****]" for the string "42". The
   * null in the list is dropped from the output.
   */
  @Test def redactsEachPathByItsRule(): Unit = assertJson(
    """{"a":"abc***","b":"abc***hij","c":"abc***","d":0,"e":"[*****]","f":"[*****]","g":"[*****]",
      |"nested":{"x":"[*****]","y":"t"},"list":[{"name":"[*****]","o":1},{"o":2}]}""".stripMargin,
    obfuscate(
      "loose",
      """a = first3letters, b = FirstLast3Letters, c = firstlast3letters, d = zeronumber, e = zeronumber,
        |f = "*", g = first3letters, nested { x = simpleredactor }, list { name = "***" }""".stripMargin,
      """{"a":"abcdef","b":"abcdefghij","c":"abcdefghi","d":42,"e":"42","f":true,"g":5,
        |"nested":{"x":"s","y":"t"},"list":[{"name":"n","o":1},null,{"o":2}]}""".stripMargin
    )
  )

  /**
   * A quoted HOCON key is one literal JSON key, so "a.b" doesn't reach the nested a.b.
   */
  @Test def keyWithDotOrReservedCharacterIsOnePathElement(): Unit = assertJson(
    """{"a.b":"[*****]","a":{"b":"x"},"$c":"[*****]"}""",
    obfuscate("loose", """"a.b" = "*", a { b = keep }, "$c" = "*"""", """{"a.b":"x","a":{"b":"x"},"$c":"x"}""")
  )

  @Test def strictRedactsPathsWithNoRuleAndLooseLeavesThem(): Unit = {
    val rules = "a = keep, kept = keep"
    val json = """{"a":1,"b":"x","obj":{"c":1},"kept":{"p":1}}"""
    // In strict mode, obj has no rule and is replaced whole, while kept = keep keeps its whole
    // subtree.
    assertJson("""{"a":1,"b":"[*****]","obj":"[*****]","kept":{"p":1}}""", obfuscate("strict", rules, json))
    assertJson(json, obfuscate("loose", rules, json))
  }

  @Test def badRuleIsReportedInTheField(): Unit = {
    // An unknown rule name puts an error listing the valid names into the field. A non-string rule
    // such as 5 gives the message without any detail.
    val fields = parse(obfuscate("loose", "a = nosuch, b = 5", """{"a":"x","b":"y"}""")).toOption.get.hcursor
    val unknown = fields.get[String]("a").toOption.get
    assertTrue(unknown, unknown.startsWith("removed due to bad redactor config at a: "))
    assertTrue(unknown, unknown.contains("first3letters") && unknown.endsWith("got nosuch"))
    assertEquals(Right("removed due to bad redactor config at b"), fields.get[String]("b"))
  }

  @Test def badInputComesBackAsTheResult(): Unit = {
    // Invalid JSON returns a failure message as the result; nothing is thrown.
    assertTrue(obfuscate("loose", "", "{").startsWith("Got parsing failure for obfuscation: "))
    val unresolved = JsonObfuscator.enabled(JsonObfuscatorConfig(ConfigFactory.parseString("a = ${b}"), Loose))
    assertTrue(unresolved.obfuscate("""{"a":1}""").startsWith("Got failure during obfuscation: "))
  }

  @Test def disabledHandsTheInputBack(): Unit =
    assertEquals("{ not json", JsonObfuscator.disabled.obfuscate("{ not json"))
}
