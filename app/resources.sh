#!/usr/bin/env bash
# Packages the app's resources with the AARs' ones through Debian's aapt (packages aapt and
# android-framework-res), writes the R classes of the AARs' packages, and tells Robolectric where
# the packaged resources and the manifest are (com/android/tools/test_config.properties).
# The app's own R classes are the ones in src/main/java: aapt's R for them is left out.
# com.torvinor.ui (the maker's UI library, compiled with the app) gets its R from the same resources.
set -euo pipefail
root=$(cd "$1" && pwd)
target=$2
aars="$root/aars/target"
rdir="$target/generated-sources/r"
rm -rf "$rdir"
mkdir -p "$rdir" "$target/test-classes/com/android/tools"
python3 "$root/app/public_xml.py" "$root"
res_args=()
while IFS= read -r dir; do res_args+=(-S "$dir"); done < "$aars/aapt-res.txt"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(cat "$aars/aapt-packages.txt"):com.torvinor.ui" \
  -J "$rdir" -F "$target/resources.ap_"
rm -rf "$rdir/com/pelvovel"
# lStar (API 31) was dropped for aapt; ContextCompat still reads its styleable index.
grep -rl 'ColorStateListItem_lStar' "$rdir" | xargs -r sed -i -E \
  's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#'
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.pelvovel.remember.bookkeeping
PROPS
