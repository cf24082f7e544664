package io.gitlab.cyverel.jsonobfuscator

import scala.io.Source

/**
 * Example: prints the JSON read from standard input, redacted by the rules of application.conf
 * (or of the file that -Dconfig.file names).
 */
object ObfuscateExample {
  def main(args: Array[String]): Unit =
    JsonObfuscatorConfig.load() match {
      case Right(config) => println(JsonObfuscator.enabled(config).obfuscate(Source.stdin.mkString))
      case Left(failures) =>
        System.err.println(failures.prettyPrint())
        sys.exit(1)
    }
}
