package com.example

import org.junit.Assert.assertEquals
import org.junit.Test

// Fixtures that the tests copy into a project's test classes: one JUnit4 test class and one plain
// class. Surefire does not run them by these names.
class Adding {
  @Test fun addsTwo() = assertEquals(4, Plain().add(2, 2))

  @Test fun addsZero() = assertEquals(3, Plain().add(3, 0))
}

class Plain {
  fun add(a: Int, b: Int) = a + b
}
