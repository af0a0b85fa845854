#!/usr/bin/env bash
# Puts each AAR's classes on the class path, links the app's res/ and every AAR's res/ with
# Debian's aapt into R classes and a resources apk that Robolectric reads, and builds the native
# stand-ins of stubs/native/ into target/native.
# Arguments: the project's top folder, the module's build folder, the JDK home (for jni.h).
set -euo pipefail
top=$1; out=$2; jdk=$3
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes" "$out/native"

# R classes of the app's own packages other than the manifest's (one R per package that imports it)
app_r_pkgs=(com.bytedance.privacy.debug.tool com.jalnemex.debug)
res_args=(); pkgs=("${app_r_pkgs[@]}")
for aar in "$out"/aar-files/*.aar; do
  d=$out/aars/$(basename "$aar" .aar)/
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && (cd "$out/classes" && unzip -qo "$jar" -x "META-INF/*" || [ $? -eq 11 ])
  done
  if [ -d "$d"res ]; then
    # aapt 1 wants <item type="id" name="x"/> where newer tools write <id name="x"/>
    find "$d"res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d"res)
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done

app_res=(); [ -d "$top/src/main/res" ] && app_res=(-S "$top/src/main/res")
assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -F "$out/resources.ap_"

mkdir -p "$out/classes/com/android/tools"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.bytedance.lvpro
PROPS

for c in "$top"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/lib$name.so" "$c"
done
