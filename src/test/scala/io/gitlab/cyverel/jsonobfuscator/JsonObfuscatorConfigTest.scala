package io.gitlab.cyverel.jsonobfuscator

import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test

class JsonObfuscatorConfigTest {
  private def load(hocon: String) = JsonObfuscatorConfig.load(ConfigFactory.parseString(hocon))

  @Test def readsDataAndModeInAnyCase(): Unit = {
    // The mode is matched without regard to case, so "STRICT" gives Strict.
    val config = load("obfuscation-data { a = keep }, obfuscation-mode = STRICT").toOption.get
    assertEquals(Strict, config.obfuscationMode)
    assertEquals("keep", config.obfuscationData.getString("a"))
  }

  @Test def unknownModeOrMissingDataFails(): Unit = {
    // swap.toOption.get takes the Left side, and the pretty-printed failure is expected to name
    // both allowed modes.
    val failure = load("obfuscation-data {}, obfuscation-mode = lenient").swap.toOption.get.prettyPrint()
    assertTrue(failure, failure.contains("strict") && failure.contains("loose"))
    assertTrue(load("obfuscation-mode = loose").isLeft)
  }

  @Test def loadReadsApplicationConfFromClasspath(): Unit = {
    // Expects the test application.conf on the classpath to set strict mode and a first3letters
    // rule at user.email.
    val config = JsonObfuscatorConfig.load().toOption.get
    assertEquals(Strict, config.obfuscationMode)
    assertEquals("first3letters", config.obfuscationData.getString("user.email"))
  }
}
