#!/bin/bash
# Abre cada AAR en target/aar/NOMBRE y junta las clases de su classes.jar y libs/*.jar:
# las de la app en target/classes, las que solo usan las pruebas en target/test-classes.
set -euo pipefail
t="$1"
rm -rf "$t/aar" "$t/classes" "$t/test-classes"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes"
abrir() { # aar destino
  local n; n=$(basename "$1" .aar)
  mkdir -p "$t/aar/$n"
  unzip -q -o "$1" -d "$t/aar/$n"
  for j in "$t/aar/$n/classes.jar" "$t/aar/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
for f in "$t"/aars/*.aar; do abrir "$f" "$t/classes"; done
for f in "$t"/aars-test/*.aar; do
  [ -f "$t/aars/$(basename "$f")" ] || abrir "$f" "$t/test-classes"
done
for d in "$t/classes" "$t/test-classes"; do
  rm -f "$d"/META-INF/MANIFEST.MF "$d"/META-INF/*.SF "$d"/META-INF/*.RSA "$d"/META-INF/*.DSA
done
