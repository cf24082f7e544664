package io.gitlab.cyverel.jsonobfuscator

import com.typesafe.config.Config
import pureconfig.{ConfigReader, ConfigSource}
import pureconfig.error.KeyNotFound

/**
 * Only values found in json array or json object will be changed.
 *
 * `json values --> obfuscated json values` is always 1 to 1
 */
case object Strict extends ObfuscatorMode
/**
 * All values from json array or json object can be exchanged with another from the entire input `json values set`
 *
 * `json values --> obfuscated json values` can be N to 1, so after obfuscating there may be many equal values
 */
case object Loose extends ObfuscatorMode

sealed trait ObfuscatorMode extends Product
object ObfuscatorMode {
  // keys are lower-cased object names, e.g. "strict", "loose"
  val entries: Map[String, ObfuscatorMode] = List[ObfuscatorMode](Strict, Loose)
    .map { c => c.getClass.getSimpleName.toLowerCase.stripSuffix("$") -> c }
    .toMap
  implicit val pureconfigReader: ConfigReader[ObfuscatorMode] =
    ConfigReader.fromString[ObfuscatorMode] { value =>
      // Input is lower-cased before lookup, so "STRICT" and "Strict" both match; any other value
      // fails with KeyNotFound listing the accepted keys.
      entries.get(value.toLowerCase).toRight(KeyNotFound(value, entries.keySet))
    }
}

/**
 * Main configuration case class
 *
 * @param obfuscationData  hocon Config with the data used for obfuscation
 * @param obfuscationMode  desired obfuscation mode
 */
case class JsonObfuscatorConfig(
  obfuscationData: Config
  , obfuscationMode: ObfuscatorMode
)

object JsonObfuscatorConfig {
  /**
   * The keys are hyphenated rather than the field names, and their order must match the apply
   * parameters: data first, then mode.
   */
  implicit final val pureconfigReader: ConfigReader[JsonObfuscatorConfig] = {
    ConfigReader.forProduct2("obfuscation-data", "obfuscation-mode")(JsonObfuscatorConfig.apply)
  }

  /** Load config from the given source.
   * With no argument the pureconfig default hocon source - Typesafe Config - is used,
   * which means application.conf, application.json,
   *  and application.properties from classpath (by default)
   *
   * Check [[https://github.com/lightbend/config/blob/master/HOCON.md]] to learn more about Hocon
   *
   * @return result of reading desired config case class
   */
  def load(cfg: ConfigSource): ConfigReader.Result[JsonObfuscatorConfig] = cfg.load[JsonObfuscatorConfig]
  /**
   * Delegates to the ConfigSource overload, so read failures come back in the Result.
   */
  def load(cfg: Config): ConfigReader.Result[JsonObfuscatorConfig] = load(ConfigSource.fromConfig(cfg))
  def load(): ConfigReader.Result[JsonObfuscatorConfig] = load(ConfigSource.default)
}
