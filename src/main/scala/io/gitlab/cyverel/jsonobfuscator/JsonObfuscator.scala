package io.gitlab.cyverel.jsonobfuscator

import cats.syntax.either._
import com.typesafe.config.{ConfigObject, ConfigUtil, ConfigValueType}
import io.circe.parser.parse
import io.circe.{Json, JsonObject, Printer}

trait JsonObfuscator {
  def obfuscate(data: String): String
}

object JsonObfuscator {
  val disabled: JsonObfuscator = JsonObfuscationDisabled

  def enabled(config: JsonObfuscatorConfig): JsonObfuscator = new JsonObfuscatorImpl(config)
}

object JsonObfuscationDisabled extends JsonObfuscator {
  def obfuscate(data: String): String = data
}

class JsonObfuscatorImpl(config: JsonObfuscatorConfig) extends JsonObfuscator {

  def redactorFor(path: String): Redactor =
    if (config.obfuscationData.hasPath(path)) {
      // Nested config objects yield Pass; strings match Redactor.redactors case-insensitively;
      // other value types give a RedactorConfigError.
      config.obfuscationData.getValue(path) match {
        case _: ConfigObject => Pass
        case another if another.valueType == ConfigValueType.STRING =>
          val requestedValue = another.unwrapped().asInstanceOf[String].toLowerCase
          Redactor.redactors.getOrElse(
            requestedValue,
            new RedactorConfigError(path, Some(s"Value has to be one of (case insensitive): ${Redactor.redactors.keySet
              .mkString(",")}, got $requestedValue"))
          )
        case _ => new RedactorConfigError(path, None)
      }
    } else {
      // Paths absent from the config get SimpleRedactor only in Strict mode.
      config.obfuscationMode match {
        case Strict => SimpleRedactor
        case _      => Pass
      }
    }

  def redactorFor(current: String, next: String): Redactor = {
    // joinPath quotes the key, so a key like a.b stays one path segment.
    if (current.isEmpty) redactorFor(ConfigUtil.joinPath(next))
    else redactorFor(current + "." + ConfigUtil.joinPath(next))
  }

  /**
    * Will redact provided json per the rules in config
    * @param data input json
    * @return redacted json
    */
  def obfuscate(data: String): String = {
    (for {
      // On either failure the error message, not the input, is returned as the output string.
      parsedJson <- parse(data).leftMap("Got parsing failure for obfuscation: " + _)
      obfuscated <- Either
        .catchNonFatal(Printer.noSpaces.print(doObfuscate(Seq.empty, parsedJson)))
        .leftMap("Got failure during obfuscation: " + _)
    } yield obfuscated).fold(identity, identity) //pick error or successfully transformed value
  }

  private def doObfuscate(path: Seq[String], data: Json): Json = {
    val currentPath = path.map(ConfigUtil.joinPath(_)).mkString(".")
    data
      .mapArray(_.map(doObfuscate(path, _)).filterNot(_.isNull)) //filter out nulls
      .mapObject(obj => {
        // At the root currentPath is empty, so Keep is never checked there.
        if (currentPath.nonEmpty && redactorFor(currentPath) == Keep) obj
        else {
          val elements = obj.toList
            .map { case (k, v) =>
              // The value is redacted first, then the result is recursed into under the child
              // path.
              k -> doObfuscate(path :+ k, redactorFor(currentPath, k).redact(v))
            }
            .toMap
          JsonObject.fromMap(elements)
        }
      })
  }
}
