#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes on the class paths and runs Debian's aapt
# over the app's and the libraries' resources: R sources in target/generated-sources/r, target/resources.apk.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$(tr ':' '\n' < "$target/aars.txt")
test_aars=$(tr ':' '\n' < "$target/test-aars.txt" | grep -vxF -f <(echo "$aars") || true)
stamp=$( (echo "$aars$test_aars"; cat "$0" "$base/src/main/AndroidManifest.xml"; (find "$base/src/main/res" "$base/src/main/assets" -type f -print0 2>/dev/null || true) | sort -z | xargs -0 cat) | md5sum | cut -d' ' -f1)
if [ -f "$target/resources.stamp" ] && [ "$(cat "$target/resources.stamp")" = "$stamp" ] && [ -f "$target/resources.apk" ] && [ -d "$target/classes/androidx" ]; then
  exit 0
fi
rm -rf "$target/aar" "$target/generated-sources/r" "$target/test-aar-classes" "$target/ids"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-aar-classes" "$target/ids/values"

unpack() { # aar, folder for its classes
  local dir="$target/aar/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  if [ -d "$dir/res" ]; then
    # aapt2-only forms that aapt 1 rejects
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  fi
}
res_args=(-S "$base/src/main/res")
packages=()
while read -r aar; do
  [ -n "$aar" ] || continue
  unpack "$aar" "$target/classes"
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done <<< "$aars"
while read -r aar; do
  [ -n "$aar" ] && unpack "$aar" "$target/test-aar-classes"
done <<< "$test_aars"

# every @+id declared up front, so that a layout may name an id before the layout that adds it
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$target"/aar/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$target/ids/values/ids.xml"
res_args+=(-S "$target/ids")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.apk"
# the photo editor library's R: pom.xml's exclude of src/main/java's older copy (see README) matches this one too
javac -nowarn -d "$target/classes" "$target/generated-sources/r/ja/burhanrashid52/photoeditor/R.java"
echo "$stamp" > "$target/resources.stamp"
