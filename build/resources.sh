#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and makes R and the
# resource APK from src/main/res and each AAR's res with Debian's aapt. Run by pom.xml.
set -euo pipefail
base="$1"
aar="$base/target/aar"
gen="$base/target/generated-sources/r"
out="$base/target/classes"
testout="$base/target/test-classes"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$out" "$testout/com/android/tools"
res_args=()
pkgs=()
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  d="$aar/$name"
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -o -q "$f" -d "$d"
    dest="$out"
    case "$name" in monitor*) dest="$testout" ;; esac
    [ -f "$d/classes.jar" ] && unzip -o -q "$d/classes.jar" -x "META-INF/*" -d "$dest" 2>/dev/null
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -o -q "$j" -x "META-INF/*" -d "$dest" 2>/dev/null; done
    if [ -d "$d/res" ]; then
      # Debian's aapt (Android 10) rejects <id name=".."/> and a format on android: attrs,
      # and knows no android:lStar.
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="lStar" format="float"/>#g' \
        -e 's#<item name="android:lStar">#<item name="lStar">#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      # Nor does it take an @id/ that the layout defines further down.
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.unpacked"
  fi
  case "$name" in monitor*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "com.jalbebex.framework:com.jalbebex${pkgs[*]:+:${pkgs[*]}}")
# The app's assets (fonts) go into the resource APK, where Robolectric reads them.
assets_args=()
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets_args[@]}" -I "$framework" \
  --extra-packages "$extra" -F "$base/target/resources.ap_"
# Library code reads both R.styleable.ColorStateListItem_android_lStar and ColorStateListItem_lStar,
# which the rewrite above made one attribute: keep both names.
find "$gen" -name R.java -exec sed -i -E 's/^(\s*public static final int )ColorStateListItem_lStar( = [0-9]+;)/\1ColorStateListItem_lStar\2 \1ColorStateListItem_android_lStar\2/' {} +
cat > "$testout/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.syvalia
PROPS
