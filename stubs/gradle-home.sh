#!/bin/sh
# Stand-in for a Gradle 8.10 installation, for the tests' ProjectBuilder. Gradle finds its modules
# by jar name in the home whose lib holds the jar with its classes, so this lays out <home>/lib from
# Gradle's API jar: that jar, a jar per module holding just its gradle-<module>-classpath.properties,
# an empty jar for each jar those files name, and an empty lib/plugins.
# Usage: gradle-home.sh <gradle-api jar> <home>
set -e
api=$1
lib=$2/lib
work=$2/modules
mkdir -p "$lib/plugins" "$work/empty"
ln -sf "$api" "$lib/"
cd "$work"
modules=$(jar tf "$api" | grep '^gradle-.*-classpath\.properties$')
jar xf "$api" $modules
jar cfM empty.jar -C empty .
for file in $modules; do
  # A module jar replaces an empty one of its name, and is kept by the runtime names.
  jar cfM "$lib/${file%-classpath.properties}-8.10.jar" "$file"
  for name in $(sed -n 's/^runtime=//p' "$file" | tr ',' ' '); do
    [ -e "$lib/$name" ] || cp empty.jar "$lib/$name"
  done
done
