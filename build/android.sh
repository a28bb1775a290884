#!/usr/bin/env bash
# Android side of the Maven build: merges the AARs' classes into one jar, compiles the project's
# res/ with the libraries' res by Debian's aapt into R.java and a resource apk, and writes the
# test_config.properties through which Robolectric loads that apk.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
out=$here/target/android
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $fw ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p "$out/libs" "$out/gen" "$out/test-config/com/android/tools"

# 1. unpack each AAR once; fix the library res that aapt 1 can't read
packages=()
res_args=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/libs/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<attr name="android:lStar"/>##g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$pkg")
done

# 2. one jar of all classes.jar (keeping each META-INF/*.kotlin_module)
jar=$out/android-libs.jar
if [ ! -f "$jar" ] || [ -n "$(find "$out/libs" -name .done -newer "$jar")" ]; then
  rm -rf "$out/classes" && mkdir -p "$out/classes"
  for dir in "$out"/libs/*/; do
    for j in "$dir"classes.jar "$dir"libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"
    done
  done
  rm -f "$out/classes/META-INF/MANIFEST.MF"
  (cd "$out/classes" && zip -q -r "$jar.tmp" .) && mv "$jar.tmp" "$jar"
fi

# 3. R for the app, the SDK's packages and every library package, and the resource apk
own=(-S "$here/src/main/res")
[ -d "$here/stubs/res" ] && own+=(-S "$here/stubs/res")
extra=$(printf '%s\n' "${packages[@]}" io.mimi.sdk.profile io.mimi.sdk.testflow io.mimi.sdk.authflow \
  io.mimi.sdk.ux | sort -u | grep -v '^io.mimi.ht$' | paste -sd: -)
rm -rf "$out/gen" && mkdir -p "$out/gen"
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M "$here/src/main/AndroidManifest.xml" "${own[@]}" "${res_args[@]}" \
  -I $fw -J "$out/gen" -F "$out/res.apk"

# androidx.core reads ColorStateListItem_android_lStar (API 31), which this framework lacks
corer=$out/gen/androidx/core/R.java
if [ -f "$corer" ] && ! grep -q ColorStateListItem_android_lStar "$corer"; then
  idx=$(grep -oE 'ColorStateListItem_lStar *= *[0-9]+' "$corer" | grep -oE '[0-9]+$')
  sed -i "0,/public static int ColorStateListItem_lStar/s//public static int ColorStateListItem_android_lStar = $idx;\n        public static int ColorStateListItem_lStar/" "$corer"
fi

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/res.apk
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_custom_package=io.mimi.ht
PROPS
