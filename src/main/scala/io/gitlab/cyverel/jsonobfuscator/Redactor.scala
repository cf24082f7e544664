/*
 * Supplies interchangeable strategies that replace a circe JSON value with a masked one, plus a
 * name-keyed lookup of them. The string and number strategies fall back to one fixed masked string
 * when given any other JSON type.
 */
package io.gitlab.cyverel.jsonobfuscator

import io.circe.Json

trait Redactor {
  def redact(value: Json): Json
}

object Keep extends Redactor {
  override def redact(value: Json): Json = value
}
object Pass extends Redactor {
  override def redact(value: Json): Json = value
}
object SimpleRedactor extends Redactor {
  /**
   * Shared fallback output, reused by the type-specific redactors below for values they cannot
   * mask.
   */
  val redacted     = Json.fromString("[*****]")
  override def redact(value: Json): Json = redacted
}

object First3Letters extends Redactor {
  override def redact(value: Json): Json =
    // "password" becomes "pas***"; strings of three characters or fewer are kept whole before the
    // stars.
    if (value.isString) value.mapString(_.take(3) + "***")
    else SimpleRedactor.redacted
}
object FirstLast3Letters extends Redactor {
  override def redact(value: Json): Json =
    if (value.isString)
      // Only strings longer than 9 characters show their tail: "abcdefghij" becomes "abc***hij",
      // while "abcdefghi" becomes "abc***".
      value.mapString(x => if (x.length > 9) x.take(3) + "***" + x.takeRight(3) else x.take(3) + "***")
    else SimpleRedactor.redacted
}

class RedactorConfigError(path: String, detail: Option[String]) extends Redactor {
  override def redact(value: Json): Json =
    // With path "a.b" and detail Some("x") the text ends "at a.b: x"; with None it ends "at a.b".
    Json.fromString(s"removed due to bad redactor config at ${path}${detail.map(": " + _).getOrElse("")}")
}

object ZeroNumber extends Redactor {
  override def redact(value: Json): Json =
    // Any number, integer or not, becomes zero.
    if (value.isNumber) Json.fromFloatOrNull(0) else SimpleRedactor.redacted
}

object Redactor {
  /**
   * Keys are the lowercased object names, e.g. "first3letters". Pass is absent, so config cannot
   * name it.
   */
  val redactors: Map[String, Redactor] = List[Redactor](
    First3Letters,
    FirstLast3Letters,
    ZeroNumber,
    SimpleRedactor,
    Keep
  ).map(cls => cls.getClass.getSimpleName.stripSuffix("$").toLowerCase -> cls).toMap ++ Map(
    "*****" -> SimpleRedactor,
    "***" -> SimpleRedactor,
    "*" -> SimpleRedactor
  );
}
