#!/usr/bin/env bash
# Unpacks every AAR that the aars module copied to target/aar: merges their classes into
# target/aar-classes.jar (the app compiles and tests against it), and prepares their res folders
# for Debian's aapt (target/aapt-res.txt: one -S folder a line; target/aapt-packages.txt: their
# packages, joined by ':', for --extra-packages).
set -euo pipefail
target=$1
rm -rf "$target/unpacked" "$target/merged" "$target/aar-classes.jar"
mkdir -p "$target/unpacked" "$target/merged"
: > "$target/aapt-res.txt"
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -n "$jar" -d "$target/merged" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt (API 29) refuses some values that newer AARs use.
    find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' \
      -e '/<attr name="android:lStar"\s*\/>/d'
    echo "$dir/res" >> "$target/aapt-res.txt"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
(IFS=:; echo "${packages[*]}") > "$target/aapt-packages.txt"
(cd "$target/merged" && jar cf "$target/aar-classes.jar" .)
echo "aars: $(ls "$target"/aar/*.aar | wc -l) unpacked, $(wc -l < "$target/aapt-res.txt") res folders"
