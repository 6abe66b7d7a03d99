#!/usr/bin/env bash
# Build step run by Maven: unpacks the AARs that Maven copied, puts their classes on the class path and makes
# the R classes (app and libraries) and the resource package with Debian's aapt.
set -euo pipefail
x() { unzip -qo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
T=$1
rm -rf "$T/aar" "$T/generated-sources/r" && mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for a in "$T"/test-aars/*.aar; do
  unzip -qo "$a" classes.jar -d "$T/aar/t" && x "$T/aar/t/classes.jar" "$T/test-classes"
done
res=(); pk=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then x "$j" "$T/classes"; fi; done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g; s#(<attr) format="[^"]*" (name="android:)#\1 \2#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/odrex.ap_" \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
