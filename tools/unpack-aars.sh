#!/usr/bin/env bash
# unpack-aars.sh AAR_FILES_DIR AARS_DIR CLASSES_DIR
set -euo pipefail
src=$1; dst=$2; classes=$3
mkdir -p "$dst" "$classes"
for f in "$src"/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar); d="$dst/$n"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 vs aapt2-built libraries:
      #  - <id name="x"/> shorthand -> <item type="id" name="x"/>   (lifecycle 2.3.1, savedstate 1.1.0: "Found tag id where item is expected")
      #  - format= on an android: attr inside a declare-styleable counts as a redefinition
      #    (constraintlayout 2.0.1: 'Attribute "android:alpha" has already been defined')
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      #  - a forward @id/x (declared by a later @+id/x in the same file) is unknown to aapt v1
      #    (material 1.4.0 material_clock_period_toggle.xml, material_timepicker_dialog.xml)
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
  done
done
