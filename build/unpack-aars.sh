#!/bin/sh
# Puts the classes of the AARs that dependency:copy-dependencies left in $1/aars on the class paths:
# compile-scope ones into $1/classes, test-scope ones into $1/test-classes.
set -e
target=$1
for scope in compile runtime provided test; do
  [ -d "$target/aars/$scope" ] || continue
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    stamp=$target/aars/$(basename "$aar").$scope.done
    [ "$stamp" -nt "$aar" ] && continue
    tmp=$target/aars/tmp
    rm -rf "$tmp" && mkdir -p "$tmp"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$out" || [ $? -eq 11 ]; }
    done
    rm -rf "$tmp"
    touch "$stamp"
  done
done
